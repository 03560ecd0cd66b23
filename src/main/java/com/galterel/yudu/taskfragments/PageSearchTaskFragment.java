/*
 * Runs a keyword page search on the backend in a background AsyncTask and hands the parsed pages
 * to the hosting activity. The activity must implement PagesSearchTaskCallbacks; onAttach stores
 * it and onDetach clears it. setRetainInstance keeps the fragment and its running task across
 * configuration changes, so a result goes to whichever activity is attached when the task ends.
 * start cancels the previous search before launching a new one, so a superseded search does not
 * report. Empty search text skips the network and reports an empty list at once.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSearchTaskFragment extends Fragment
{
    /**
     * Host activity set in onAttach; null while detached, and every delivery path checks for that.
     */
    private PagesSearchTaskCallbacks mTaskCallbacks;
    /**
     * Weak reference to the latest search, kept only so cleanupTasks can cancel it; the fragment
     * does not keep a finished task reachable.
     */
    private WeakReference<PagesTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on a host that cannot receive results, so the later cast cannot throw
        // ClassCastException.
        if (!(context instanceof PagesSearchTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PagesSearchTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A task that finishes while no activity is attached drops its result, because
        // onPostExecute sees a null callback.
        mTaskCallbacks = null;
    }

    public void start(final String searchText)
    {
        // Cancelling first means a cancelled task gets onCancelled instead of onPostExecute, so
        // only the newest search reports. searchText must not be null, since isEmpty is called on
        // it.
        cleanupTasks();
        if(!searchText.isEmpty())
        {
            PagesTask fragTask = new PagesTask(searchText);
            mTaskReference = new WeakReference<>(fragTask);
            fragTask.execute();
        }
        else
        {
            // The empty result is delivered right away on the caller's thread, and only if an
            // activity is attached.
            if(mTaskCallbacks != null)
                mTaskCallbacks.onPagesSearchSuccess(new ArrayList<Page>());
        }
    }

    public void cleanupTasks()
    {
        if(mTaskReference != null)
        {
            if(mTaskReference.get() != null)
            {
                // cancel(true) also interrupts the worker thread if the request is already
                // running.
                mTaskReference.get().cancel(true);
                mTaskReference = null;
            }
        }
    }

    public interface PagesSearchTaskCallbacks
    {
        void onPagesSearchSuccess(ArrayList<Page> pagesList);
        void onPagesSearchFailed(WebResponse webResponse);
    }

    /**
     * The JSONObject params are unused; the search text comes from the constructor. mPagesList is
     * set only by a parse that gets past the JSON checks.
     */
    private class PagesTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;
        private String mSearchText;
        private ArrayList<Page> mPagesList;

        PagesTask(String searchText)
        {
            mSearchText = searchText;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // Skips the network call when the search was cancelled before the worker started.
            if (isCancelled()) {
                return false;
            }
            // The keyword goes into a query parameter, so it has to be URL-encoded
            String keyword;
            try {
                // For example "cats & dogs" becomes "cats+%26+dogs".
                keyword = URLEncoder.encode(mSearchText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                keyword = mSearchText;
            }
            String endPointUrl = "https://backend.example/mobileapi/v1/pages?keyword=" + keyword;
            mWebResponse = new WebService(endPointUrl, "GET").sendHttpRequest(null);
            // On a non-success code, mWebResponse is kept as is and passed to onPagesSearchFailed.
            if (!mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                return false;
            }

            if (!parseResponse(mWebResponse.getResponse())) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if (isCancelled())
            {
                return;
            }

            if(mTaskCallbacks != null)
            {
                if(result)
                {
                    mTaskCallbacks.onPagesSearchSuccess(mPagesList);
                }
                else
                {
                    mTaskCallbacks.onPagesSearchFailed(mWebResponse);
                }
            }
        }

        /**
         * Expects a body shaped like {"data":{"pages":[...]}}. A missing or mistyped key throws
         * JSONException, which rewrites mWebResponse into an error with a localized
         * invalid-response message for the failure callback.
         */
        private boolean parseResponse(String responseStr)
        {
            if (isCancelled())
            {
                return false;
            }

            JSONArray responsePageArray;
            try
            {
                JSONObject rootObject = new JSONObject(responseStr);
                JSONObject dataObject = rootObject.getJSONObject("data");
                responsePageArray = dataObject.getJSONArray("pages");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if(responsePageArray == null)
            {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            // Entries that are not objects, or that Page.parseMainPageObject rejects, are skipped
            // instead of failing the search. For example, three entries with one bad one give a
            // list of two.
            mPagesList = new ArrayList<>();
            for(int i= 0; i<responsePageArray.length(); i++)
            {
                JSONObject pageObject = null;
                try
                {
                    pageObject = responsePageArray.getJSONObject(i);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if(pageObject != null)
                {
                    Page page = Page.parseMainPageObject(pageObject);
                    if(page != null)
                        mPagesList.add(page);
                }
            }
            // Succeeds even when no pages were kept, so an empty array reaches
            // onPagesSearchSuccess as an empty list.
            return true;
        }
    }
}
