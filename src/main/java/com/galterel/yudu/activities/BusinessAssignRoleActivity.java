/*
 * Screen for searching people, selecting one from the results, choosing a page role from a popup,
 * and sending that assignment for the timeline id passed in the intent. Every change to the search
 * text starts a search, and the results replace the adapter's list. Tapping a result marks that
 * user as selected in the adapter, shows the role row and clears any earlier role choice. The
 * assign button sends the selected user id and role id through the view model. A success sets a
 * flag that back navigation turns into RESULT_OK, and RESULT_CANCELED otherwise.
 */
package com.galterel.yudu.activities;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.Repo.Repo;
import com.galterel.yudu.adapters.BusinessAssignRoleAdapter;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Page.PageRole;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.viewmodel.business.BusinessAssignRoleViewModel;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class BusinessAssignRoleActivity extends BaseActivity {

    private CustomEditText mSearchText;
    private BusinessAssignRoleViewModel mViewModel;
    private BusinessAssignRoleAdapter mAdapter;
    private RelativeLayout mRoleLayout;
    private CustomTextView mRoleText;
    /**
     * Stays at the field default 0 when the intent has no extras, and becomes -1 when extras exist
     * but lack the key.
     */
    private long mTimelineId;
    /**
     * Read once from Repo at creation; a null or empty list makes the role popup do nothing.
     */
    private ArrayList<PageRole> mPageRolesList;

    /**
     * Null until a role is picked from the popup, and reset to null when another user is tapped,
     * so assigning is blocked until a role is chosen for the current user.
     */
    private PageRole mSelectedRole;

    /**
     * Set only after a successful assignment and never cleared, so one success during the visit is
     * enough for RESULT_OK.
     */
    private boolean hasUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_assign_role);

        mSearchText = findViewById(R.id.id_search_user_text);
        RecyclerView recyclerView = findViewById(R.id.id_role_recyclerview);
        mRoleLayout = findViewById(R.id.id_role_set_layout);
        RelativeLayout roleLayout = findViewById(R.id.id_role_layout);
        mRoleText = findViewById(R.id.id_role_text);
        CustomTextView assignText = findViewById(R.id.id_assign_text);

        setupToolbar(getResources().getString(R.string.page_role_title), false, false);

        mViewModel = ViewModelProviders.of(this).get(BusinessAssignRoleViewModel.class);

        if(getIntent() != null && getIntent().getExtras() != null){
            mTimelineId = getIntent().getExtras().getLong("intent_timeline_id", -1L);
        }

        mPageRolesList = Repo.getInstance().getPageRoles();
        mAdapter = new BusinessAssignRoleAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemDecorator());

        // Hidden until a search result is tapped, so a role cannot be chosen before a user is
        // selected.
        mRoleLayout.setVisibility(View.GONE);

        mAdapter.setAdapterListener(mAdapterListener);

        mSearchText.addTextChangedListener(mTextWatcher);
        mSearchText.setOnEditorActionListener(actionListener);
        roleLayout.setOnClickListener(roleListener);
        assignText.setOnClickListener(assignListener);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        if(hasUpdated){
            setResult(Activity.RESULT_OK);
        }else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            hideKeyboard(mSearchText);
            // Returning false lets the editor's default action still run after the keyboard is
            // hidden.
            return false;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Runs on every edit, including clearing the box to an empty string, so each keystroke
            // starts its own request.
            sendSearchRequest(text);
        }
    };

    BusinessAssignRoleAdapter.AdapterListener mAdapterListener = new BusinessAssignRoleAdapter.AdapterListener() {

        @Override
        public void onClick(int position) {
            // The tapped row's user id, not its position, is what updatePageRoleAPI later sends as
            // the member to assign.
            mAdapter.setSelectedId(mAdapter.getUserRolesList().get(position).getUserID());
            mAdapter.notifyDataSetChanged();
            mRoleLayout.setVisibility(View.VISIBLE);
            // Clearing the role forces a fresh pick for each newly chosen user.
            mSelectedRole = null;
            mRoleText.setText("");
        }
    };

    private void sendSearchRequest(String query){
        if (!isConnected(true)) {
            return;
        }

        // A new observation is made for each query, with this activity as lifecycle owner; on
        // success, the adapter's list is replaced only when the payload is an ArrayList, and any
        // other payload is ignored.
        mViewModel.searchFriends(query).observe(this, response -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if(response.getResponseObject() instanceof  ArrayList){
                    mAdapter.getUserRolesList().clear();
                    mAdapter.getUserRolesList().addAll((ArrayList)response.getResponseObject());
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                hideProgressDialog();
                handleError(response);
            }
        });
    }

    private void handleError(WebResponse response){
        // A null code shows nothing, and codes other than error and sessionOut are ignored as
        // well.
        if(response.getResponseCode() == null) return;
        if(response.getResponseCode() == WebResponse.ResponseCode.error) {
            showDismissiveAlerts(response.getMessage());
        }else if(response.getResponseCode() == WebResponse.ResponseCode.sessionOut){
            showSessionOutError(response.getMessage());
        }
    }

    private View.OnClickListener roleListener = this::showRolesPopup;

    private void showRolesPopup(View view){
        if(mPageRolesList == null || mPageRolesList.isEmpty()) return;

        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        for(PageRole pageRole : mPageRolesList){
            // Each long role id is cast to int to serve as the menu item id, and the click handler
            // matches it back against the long id; for example, role id 3 becomes item id 3, and
            // 3L == 3 matches.
            popupMenu.getMenu().add(Menu.NONE, (int)pageRole.getRoleId(), Menu.NONE, pageRole.getMemberRole().toString());
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            for(PageRole pageRole : mPageRolesList){
                if(pageRole.getRoleId() == menuItem.getItemId()){
                    mRoleText.setText(pageRole.getMemberRole().toString());
                    mSelectedRole = pageRole;
                    break;
                }
            }
            // Returning true marks the click as handled, even when no role matched.
            return true;
        });
        popupMenu.show();
    }

    private View.OnClickListener assignListener = view -> {
        updatePageRoleAPI();
    };

    private void updatePageRoleAPI(){
        // Nothing is sent without a connection or a chosen role; the user id is taken from the
        // adapter as it stands.
        if (!isConnected(true) || mSelectedRole == null) {
            return;
        }
        showProgressDialog();
        mViewModel.addPageRoles(mTimelineId, mAdapter.getSelectedId(), mSelectedRole.getRoleId()).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                // The progress dialog shown before the request is hidden on both branches, so it
                // never stays on screen after a response.
                hasUpdated = true;
                hideProgressDialog();
                showDismissiveAlerts(webResponse.getMessage());
            } else {
                hideProgressDialog();
                handleError(webResponse);
            }
        });
    }

    // Adds 16dp spacing below every item, and above the first one.
    private class ItemDecorator extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);

            // A view being removed reports RecyclerView.NO_POSITION (-1) and takes the else
            // branch; at a density of 2, each 16dp gap becomes 32 pixels.
            if(position == 0){
                outRect.set(0, (int)AppUtils.dp2px(getResources(), 16), 0, (int)AppUtils.dp2px(getResources(), 16));
            }else {
                outRect.set(0, 0, 0, (int)AppUtils.dp2px(getResources(), 16));
            }
        }
    }
}
