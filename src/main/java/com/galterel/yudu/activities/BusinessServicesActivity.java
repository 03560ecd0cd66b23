/*
 * Shows a business page's services as a paged, refreshable list and lets the user act on the page
 * and its services. onCreate sets up the views, the adapter, scroll-driven load-more, swipe
 * refresh and observers on the view model's mPage and mPageServices. sendRequestForServiceList
 * fetches one page of results and posts the Page and its services back to the view model, whose
 * observers then call updatePageHeader and updateServicesList. The isLoadingMore flag is shared
 * along this path: it picks the next page number and decides whether results are appended or
 * replace the list. The adapter's callbacks start the like, report, invite, add, edit, delete and
 * show/hide requests, and each of these passes failed responses to handleError.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.Repo.Repo;
import com.galterel.yudu.adapters.BusinessServicesAdapter;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.PageServices;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.viewmodel.business.BusinessServicesViewModel;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class BusinessServicesActivity extends BaseActivity {


    private ImageView mBackButton;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private FrameLayout mLoadMoreLayout;
    private LinearLayoutManager mManager;

    public Pagination mServicePagination = new Pagination();
    private BusinessServicesAdapter mAdapter;
    private BusinessServicesViewModel viewModel;
    private EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Read from the "intent_timeline_id" extra, defaulting to -1 when the extra is absent; it
     * stays 0 when the intent has no extras at all. It is sent with every services request.
     */
    private long mTimeLineId;
    /**
     * True only from a load-more scroll until its response has been handled; while set, requests
     * ask for the next page and results are appended.
     */
    private boolean isLoadingMore = false;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_services);

        mBackButton = findViewById(R.id.id_page_back_icon);
        mRefreshLayout = findViewById(R.id.id_refresh_layout);
        mRecyclerView = findViewById(R.id.id_business_services_recyclerview);
        mLoadMoreLayout = findViewById(R.id.id_load_more_layout);
        // Declared in BaseActivity and assigned here, before the hideProgressBar call below.
        mProgressBarContainer = findViewById(R.id.id_service_progress_bar);
        viewModel = ViewModelProviders.of(this).get(BusinessServicesViewModel.class);

        mBackButton.setOnClickListener((View v) -> {
            setResult(RESULT_OK);
            finish();
        });

        // The adapter starts with an empty PageServices and a null header page, and its empty
        // state stays hidden until updateServicesList turns it on after the first result.
        mAdapter = new BusinessServicesAdapter(new PageServices(), null);
        mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mManager);
        mAdapter.setShouldShowEmpty(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setServiceAdapterListerner(mServiceAdapterListener);
        mLoadMoreLayout.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
        hideProgressBar();

        // Gives up when the pagination reports no more pages or when isConnected(true) fails.
        // Otherwise it shows the footer spinner and sets isLoadingMore before requesting, so the
        // request asks for the current page plus one.
        mScrollListener = new EndlessRecyclerViewScrollListener(mManager) {
            @Override public void onLoadMore(final int page, int totalItemsCount, RecyclerView view) {
                if (!mAdapter.getPagination().hasMore() || !isConnected(true)) {
                    return;
                }
                if (!mAdapter.getPagination().hasMore()) {
                    return;
                }
                mLoadMoreLayout.setVisibility(View.VISIBLE);
                isLoadingMore = true;
                sendRequestForServiceList();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
        mRefreshLayout.setOnRefreshListener(refreshListener);

        // Without extras, mTimeLineId keeps its default of 0 rather than -1.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mTimeLineId = getIntent().getExtras().getLong("intent_timeline_id", -1);
        }

        // Values posted in sendRequestForServiceList, and the like/report updates, reach the
        // adapter through these two observers.
        viewModel.mPage.observe(this, (Page page) -> {
            updatePageHeader(page);
        });

        viewModel.mPageServices.observe(this, (PageServices pageServices) -> {
            updateServicesList(pageServices);
        });

        // Loads page 1 on creation. onResume repeats this request each time the screen comes back,
        // which also reloads the list after returning from the add and edit screens started here.
        isLoadingMore = false;
        mRefreshLayout.setRefreshing(false);
        showProgressBar();
        sendRequestForServiceList();
    }

    @Override public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * The page header is adapter position 0, so only that item is redrawn.
     */
    private void updatePageHeader(Page page) {

        if (mAdapter == null) {
            return;
        }
        mAdapter.setShouldShowEmpty(false);
        mAdapter.setBusinessPage(page);
        mAdapter.notifyItemChanged(0);
    }


    @Override protected void onResume() {
        super.onResume();
        isLoadingMore = false;
        mRefreshLayout.setRefreshing(false);
        showProgressBar();
        sendRequestForServiceList();
    }

    /**
     * A pull-to-refresh always reloads from page 1 because it clears isLoadingMore first; when
     * offline it simply stops the spinner.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isLoadingMore = false;
            if (isConnected(true)) {
                sendRequestForServiceList();
                mRefreshLayout.setRefreshing(true);
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        }
    };


    /**
     * Computes the page number and observes a fresh LiveData for each call. For example, if the
     * adapter's current page is 2 and isLoadingMore is set, page 3 is requested; otherwise page 1
     * is. Because postValue delivers on a later main-thread pass, the adapter updates after this
     * callback returns.
     */
    private void sendRequestForServiceList() {

        if (!isConnected(true)) {
            return;
        }

        // The full progress bar appears only for a refresh made before any page has loaded, that
        // is, while the current page is below 1.
        if (mRefreshLayout.isRefreshing() && mAdapter.getPagination().getCurrentPage() < 1) {
            showProgressBar();
        }

        int currentPage = 1;
        if (isLoadingMore && mAdapter.getPagination() != null) {
            currentPage = mAdapter.getPagination().getCurrentPage() + 1;
        }
        viewModel.getBusinessServices(mTimeLineId, currentPage).observe(this, (WebResponse response) -> {
            mRefreshLayout.setRefreshing(false);
            mLoadMoreLayout.setVisibility(View.GONE);
            // A success whose payload is not a Page falls through to the error path. handleError
            // then does nothing, because the success code matches neither error nor sessionOut.
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (response.getResponseObject() instanceof Page) {
                    Page page = (Page) response.getResponseObject();
                    viewModel.mPage.postValue(page);
                    viewModel.mPageServices.postValue(page.getServices());
                    hideProgressBar();
                    return;
                }
            }
            // Clearing the flag means a failed load-more does not leave the next refresh asking
            // for page current+1.
            isLoadingMore = false;
            hideProgressBar();
            handleError(response);
        });
    }


    /**
     * A null response code is ignored silently. Only error and sessionOut produce UI, as a
     * dismissable alert or a session-out message; any other code is dropped.
     */
    void handleError(WebResponse response) {

        if (response.getResponseCode() == null) {
            return;
        }
        if (response.getResponseCode() == WebResponse.ResponseCode.error) {
            showDismissiveAlerts(response.getMessage());
        } else if (response.getResponseCode() == WebResponse.ResponseCode.sessionOut) {
            showSessionOutError(response.getMessage());
        }
    }

    /**
     * Turns the empty view on now that real data has arrived and clears both spinners before
     * deciding between append mode and replace mode.
     */
    private void updateServicesList(PageServices pageServices) {

        mAdapter.setShouldShowEmpty(true);
        mLoadMoreLayout.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);

        if (isLoadingMore) {
            // An empty or missing next page ends load-more but keeps the rows already shown and
            // their pagination.
            if (pageServices == null || pageServices.getServicesArrayList() == null ||
                    pageServices.getServicesArrayList().isEmpty()) {
                isLoadingMore = false;
                return;
            }

            // Appends to the list returned by the adapter and adopts the new page's pagination, so
            // the following load-more asks for the page after this one.
            mAdapter.getServices().addAll(pageServices.getServicesArrayList());
            mAdapter.setPagination(pageServices.getPagination());
            mAdapter.notifyDataSetChanged();
            isLoadingMore = false;
            return;

        } else {

            if (pageServices == null || pageServices.getServicesArrayList() == null ||
                    pageServices.getServicesArrayList().isEmpty()) {
                // In replace mode an empty result clears the rows, resets pagination to a new
                // Pagination and re-applies the header page, so the header still shows over an
                // empty list.
                PageServices services = new PageServices();
                mAdapter.setServices(services.getServicesArrayList());
                mAdapter.setPagination(new Pagination());
                mAdapter.setBusinessPage(viewModel.mPage.getValue());
                mAdapter.notifyDataSetChanged();
                return;
            }
        }

        mAdapter.setServices(pageServices.getServicesArrayList());
        mAdapter.setPagination(pageServices.getPagination());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Routes the adapter's row and header buttons to this activity's request and navigation
     * methods.
     */
    BusinessServicesAdapter.ServiceAdapterListener mServiceAdapterListener = new BusinessServicesAdapter.ServiceAdapterListener() {
        @Override
        public void onPageLikeClicked() {
            sendPageLikeRequest();
        }

        @Override
        public void onPageAddClicked() {
            if (!isConnected(true)) {
                return;
            }
            // Passes -1 as the group id together with the current page's id; nothing happens
            // before the page has loaded.
            if (viewModel.mPage != null && viewModel.mPage.getValue() != null) {
                Page page = viewModel.mPage.getValue();
                navigateToInviteFriends(1004, -1, page.getPageID());
            }
        }

        @Override
        public void onPageReportClicked() {
            handelReportButtonCLicked();
        }

        @Override
        public void onMoreClicked(View view) {
            showMoreDetails(view);
        }

        @Override
        public void onAddServiceClicked() {

            // Adding and editing require a loaded, editable page. The page (and for editing, the
            // service) is handed over through the Repo singleton rather than through extras, and
            // the extra selects add mode or edit mode.
            if (viewModel.mPage.getValue() != null && viewModel.mPage.getValue().isEditable()) {
                Repo.getInstance().setCurrentPage(viewModel.mPage.getValue());
                Intent i = new Intent(BusinessServicesActivity.this, BusinessAddServiceActivity.class);
                i.putExtra("intent_more_data_type", Constants.ServiceAddType.addService.getValue());
                startActivity(i);
            }
        }

        @Override
        public void onShowServiceCheckChanged(int position, Services service, boolean active) {
            changeServiceStatus(position, service, active);
        }

        @Override
        public void onServiceEditClicked(Services services) {

            if (viewModel.mPage.getValue() != null && viewModel.mPage.getValue().isEditable()) {
                Repo.getInstance().setCurrentPage(viewModel.mPage.getValue());
                Repo.getInstance().setCurrentService(services);
                Intent i = new Intent(BusinessServicesActivity.this, BusinessAddServiceActivity.class);
                i.putExtra("intent_more_data_type", Constants.ServiceAddType.editService.getValue());
                startActivity(i);
            }
        }

        @Override
        public void onServiceDeleteClicked(Services services) {
            handleDeleteServiceClicked(services);
        }
    };


    /**
     * On success the list is fetched again, using whatever page number isLoadingMore implies at
     * that moment, and the server message is shown; on failure only the dialog is hidden before
     * handleError runs.
     */
    private void changeServiceStatus(final int position, Services service, boolean active) {

        showProgressDialog();
        viewModel.changeShowService(service, active).observe(this, (WebResponse response) -> {

            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                sendRequestForServiceList();
                hideProgressDialog();
                showDismissiveAlerts(response.getMessage());
                return;
            }
            hideProgressDialog();
            handleError(response);
        });

    }

    /**
     * Asks for confirmation first; only the positive button sends the delete, and the negative
     * button just lets the dialog close.
     */
    private void handleDeleteServiceClicked(final Services services) {

        Resources resources = getResources();

        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setTitle(getResources().getString(R.string.app_name));
        ad.setMessage(resources.getString(R.string.service_delete_alert));
        ad.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.yes), (dialog, which) -> {
            deleteServicenRequest(services);
        });

        ad.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.no), (dialog, which) -> {
        });

        ad.show();
    }


    /**
     * Shows the refresh spinner while the delete runs. On success it removes that Services object
     * from the adapter's list locally instead of fetching again, so the pagination is left
     * unchanged.
     */
    private void deleteServicenRequest(final Services services) {

        if (!isConnected(true)) {
            return;
        }

        if (services.getServiceId() == -1) {
            showProgressBar();
        }
        mRefreshLayout.setRefreshing(true);
        viewModel.deleteService(services.getServiceId()).observe(this, (WebResponse response) -> {
            mRefreshLayout.setRefreshing(false);
            mLoadMoreLayout.setVisibility(View.GONE);
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                showDismissiveAlerts(response.getMessage());
                mAdapter.getServices().remove(services);
                mAdapter.notifyDataSetChanged();
                hideProgressBar();
                return;
            }

            hideProgressBar();
            handleError(response);
        });
    }


    /**
     * Ignored when offline, before the page has loaded, or once the page is reported. On success
     * it flips the local like status and re-posts the same Page, so the mPage observer redraws the
     * header; no new fetch is made.
     */
    private void sendPageLikeRequest() {

        Page page = viewModel.mPage.getValue();
        if (!isConnected(true) || page == null || page.isReported()) {
            return;
        }

        showProgressBar();
        viewModel.sendPageLikeRequest(page.getTimeLineID()).observe(this, (WebResponse response) -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (viewModel.mPage.getValue() != null) {
                    viewModel.mPage.getValue().setLikeStatus(!viewModel.mPage.getValue().isLikeStatus());
                    viewModel.mPage.postValue(viewModel.mPage.getValue());
                }
            } else {
                handleError(response);
            }
            hideProgressBar();
        });
    }

    /**
     * Once reported is set here, later like and report taps return early through the isReported
     * check.
     */
    private void handelReportButtonCLicked() {

        Page page = viewModel.mPage.getValue();
        if (!isConnected(true) || page == null || page.isReported()) {
            return;
        }
        showProgressBar();
        viewModel.sendPageReportRequest(page.getTimeLineID()).observe(this, (WebResponse response) -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (viewModel.mPage.getValue() != null) {
                    viewModel.mPage.getValue().setReported(true);
                    viewModel.mPage.postValue(viewModel.mPage.getValue());
                }
            } else {
                handleError(response);
            }
            hideProgressBar();
        });
    }

    /**
     * Builds a popup from the page's "more" entries and does nothing when there are none. Each
     * item's id is its index in moreDetail, which is how the click listener finds the entry again.
     */
    private void showMoreDetails(View view) {

        ArrayList<Profile.ProfileMore> moreDetail = null;
        if (viewModel.mPage.getValue() != null) {
            moreDetail = viewModel.mPage.getValue().getMoreDetails();
        }
        if (moreDetail == null || moreDetail.isEmpty()) {
            return;
        }
        ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(context, view);
        for (int i = 0; i < moreDetail.size(); i++) {
            Profile.ProfileMore profileMore = moreDetail.get(i);
            // Block entries show only their display name, while report entries show the reported
            // or report label based on the current page.
            if (profileMore.getMoreName().equals(Profile.MoreName.block_status)) {
                popup.getMenu().add(0, i, 0,
                        profileMore.getDisplayName());
            } else if (profileMore.getMoreName().equals(Profile.MoreName.report_status)) {
                String reportTitle;
                if (viewModel.mPage.getValue().isReported()) {
                    reportTitle = getString(R.string.profile_reported);
                } else {
                    reportTitle = getString(R.string.profile_report);
                }
                popup.getMenu().add(0, i, 0,
                        reportTitle);
            } else {
                // Other entries are prefixed with their count; for example, a count of 12 with the
                // display name "Followers" reads "12 Followers".
                popup.getMenu().add(0, i, 0,
                        profileMore.getCount() + " " + profileMore.getDisplayName());
            }
        }

        // A final copy lets the lambda capture the list, since moreDetail is reassigned above.
        ArrayList<Profile.ProfileMore> finalMoreDetail = moreDetail;
        popup.setOnMenuItemClickListener((item) -> {
            Profile.ProfileMore profileMore = finalMoreDetail.get(item.getItemId());
            // The four count entries open the list screen, report runs the report request, and any
            // other entry, such as block, does nothing beyond closing the menu.
            if (profileMore.getMoreName().equals(Profile.MoreName.followers_count) ||
                    profileMore.getMoreName().equals(Profile.MoreName.following_count) ||
                    profileMore.getMoreName().equals(Profile.MoreName.admins_count) ||
                    profileMore.getMoreName().equals(Profile.MoreName.members_count)) {
                navigateToMoreList(profileMore.getMoreName());
            } else if (profileMore.getMoreName().equals(Profile.MoreName.report_status)) {
                handelReportButtonCLicked();
            }
            return true;
        });

        popup.show();//showing popup menu

    }

    private void navigateToInviteFriends(int screenType, long groupId, long pageId) {

        Intent intent = new Intent(this, GroupPageInviteActivity.class);
        intent.putExtra("intent_screen_type", screenType);
        intent.putExtra("intent_group_id", groupId);
        intent.putExtra("intent_page_id", pageId);
        startActivity(intent);
    }

    /**
     * The profile type and timeline id are added only for a loaded page of page type, and the
     * timeline id only when it is not -1. The data type is always added, as the enum's toString.
     */
    private void navigateToMoreList(Profile.MoreName dataType) {

        Intent intent = new Intent(this, ProfileMoreListActivity.class);
        if (viewModel.mPage.getValue() != null && viewModel.mPage.getValue().getProfileType().equals(Profile.ProfileType.page)) {
            intent.putExtra("intent_profile_type", Profile.ProfileType.page.toString());
            if (viewModel.mPage.getValue().getTimeLineID() != -1) {
                intent.putExtra("intent_timeline_id", viewModel.mPage.getValue().getTimeLineID());
            }
        }

        intent.putExtra("intent_more_data_type", dataType.toString());
        startActivity(intent);
    }

}
