/*
 * Fetches one page of the groups-and-pages listing on a background AsyncTask and hands the parsed
 * PageGroups to the hosting activity, which must implement PageGroupsListTaskCallbacks. The
 * fragment is retained across activity recreation, and onDetach drops the callback so late results
 * are discarded rather than delivered to a dead activity. start builds a ListTask that chooses the
 * page, sends a GET, reads the nested "data" then "groups_pages" object, updates the shared
 * Pagination from it and turns each entry of its "posts" array into a PageGroups. onPostExecute
 * reports the outcome on the main thread.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.PageGroups;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageGroupsListTaskFragment extends Fragment {

    private PageGroupsListTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every result is delivered through the cast below, so a host without the interface is
        // rejected at once.
        if(!(context instanceof PageGroupsListTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PageGroupsListTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance lets a running ListTask survive rotation; the next onAttach
        // supplies the new activity as the target.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onPostExecute checks this field, so clearing it stops delivery while no activity is
        // attached.
        mTaskCallbacks = null;
    }

    /**
     * Tasks are not tracked or cancelled here; two quick calls run side by side and each reports
     * independently.
     */
    public void start(boolean isRefresh, Pagination pagination) {
        ListTask task = new ListTask(isRefresh, pagination);
        task.execute();
    }

    /**
     * isRefresh is passed back so the host knows whether to replace its list or append the new
     * page to it.
     */
    public interface PageGroupsListTaskCallbacks {
        void onPageGroupsListSuccess(ArrayList<PageGroups> pm, boolean isRefresh);
        void onPageGroupsListFailed(WebResponse wr);
    }

    private class ListTask extends AsyncTask<JSONObject, Void, Boolean> {

        private int mPage;
        private boolean mIsRefresh;
        private WebResponse mWebResponse;
        private Pagination mPagination;
        private ArrayList<PageGroups> mPageGroupsList;


        ListTask(boolean isRefresh, Pagination pagination) {

            // A non-refresh call reads the current page from the Pagination, so it needs one; e.g.
            // current page 2 requests page 3, and a refresh always requests page 1.
            if (!isRefresh) mPage = pagination.getCurrentPage() + 1;
            else mPage = 1;

            mIsRefresh = isRefresh;
            mPagination = pagination;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            String url = "https://social-app.example/mobileapi/v1/groups-pages" + "?page=" + mPage;
            WebService service = new WebService(url, "GET");
            mWebResponse = service.sendHttpRequest(null);

            // The body is parsed only after a transport success; a malformed body also ends in
            // false, with the response rewritten as an error.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // A null callback means the activity is detached, and the result is dropped.
            if(mTaskCallbacks != null) {
                if (isSuccess) {
                    mTaskCallbacks.onPageGroupsListSuccess(mPageGroupsList, mIsRefresh);
                } else {
                    mTaskCallbacks.onPageGroupsListFailed(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String response) {

            JSONObject dataObject;
            JSONArray interestsArray;

            try {
                JSONObject tempObject = new JSONObject(response);
                dataObject = tempObject.getJSONObject("data");
                // The pagination fields and the "posts" array both live one level down, inside
                // "groups_pages", so Pagination is updated from that inner object.
                dataObject = dataObject.getJSONObject("groups_pages");
                interestsArray = dataObject.getJSONArray("posts");

                if (mPagination != null) mPagination.updateForJSONObject(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing key or non-JSON body is reported through onPageGroupsListFailed as
                // an error carrying a localized invalid-response message.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mPageGroupsList = new ArrayList<>();

            // Unreadable entries and those PageGroups.parseMainObject returns as null are skipped
            // without failing the page; an empty array yields an empty list and success.
            for(int i = 0; i < interestsArray.length(); i++) {
                JSONObject object = null;
                try {
                    object = interestsArray.getJSONObject(i);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if(object != null) {
                    PageGroups interest = PageGroups.parseMainObject(object);
                    if(interest != null)
                        mPageGroupsList.add(interest);
                }
            }

            return true;
        }

    }
}
