/*
 * Resolves a link through the server into a profile type and a numeric id on a background thread,
 * then reports them to the attached activity. start creates a LinkTask, which builds {"url": link}
 * itself, POSTs it, and on a success code parses data.type and data.id from the body. A body that
 * cannot be parsed is turned into an error with a localized message, so the failure callback
 * receives a response even when the HTTP exchange succeeded. The original link is returned in both
 * callbacks, so the activity can match results to requests.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class YuduLinkTaskFragment extends Fragment {
    public interface YuduLinkTaskCallbacks {
        void onYuduLinkSuccess(String link, Profile.ProfileType type, long id);
        void onYuduLinkFailed(String link, WebResponse error);
    }

    //Callbacks
    private YuduLinkTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof YuduLinkTaskCallbacks)) {
            // Attaching to an activity without YuduLinkTaskCallbacks throws here.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mTaskCallbacks = (YuduLinkTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that finish while the fragment is detached are dropped, not delivered on the
        // next attach.
        mTaskCallbacks = null;
    }

    /**
     * The link is sent unchanged and is not validated here. Call from the main thread, as
     * AsyncTask.execute requires.
     */
    public void start(String link) {
        new LinkTask(link).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Link Request
    private class LinkTask extends AsyncTask<JSONObject, Void, Boolean> {

        //WebService
        private WebResponse mWebResponse;

        //Result
        private String mLink;

        /**
         * These stay null and 0 unless parseResponse reads both fields, and they are passed on
         * only in the success callback.
         */
        private Profile.ProfileType mType = null;
        private long mId = 0;

        LinkTask(String link) {
            mLink = link;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            //Setup params
            JSONObject params = new JSONObject();
            try {
                // Unlike the other task fragments, this one builds its body on the background
                // thread. For a link L the body is {"url": L}.
                params.put("url", mLink);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //WebService
            WebService webService = new WebService("https://social.example/mobileapi/v1/yudu-link", "POST");
            mWebResponse = webService.sendHttpRequest(params);
            //Parse if success
            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                // Parsing also decides success: a success code with a malformed body still reports
                // failure.
                return parseResponse(mWebResponse.getResponse());
            }
            //Return default
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //All checks done
            if (mTaskCallbacks != null) {
                if (success) {
                    mTaskCallbacks.onYuduLinkSuccess(mLink, mType, mId);
                } else {
                    mTaskCallbacks.onYuduLinkFailed(mLink, mWebResponse);
                }
            }
        }

        /**
         * Expects {"data":{...}}. A missing or null type becomes an empty string passed to
         * Profile.ProfileType.from, and a missing or null id becomes 0. For {"data":{"id":"17"}}
         * the type is "" and the id is 17, since getLong accepts a numeric string. An id of "abc"
         * would throw and take the error path.
         */
        private boolean parseResponse(String response) {
            //JSON
            try {
                JSONObject jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("data");
                //Extract data
                String type = jsonObject.isNull("type")? "" : jsonObject.getString("type");
                // Both values are read before either field is assigned, so a parse failure leaves
                // mType and mId at their defaults.
                long id = jsonObject.isNull("id")? 0 : jsonObject.getLong("id");
                //Process data
                mType = Profile.ProfileType.from(type);
                mId = id;
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON error rewrites the response as an error with the localized
                // invalid-response text, so onYuduLinkFailed receives that message instead of the
                // server's.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            //OK
            return true;
        }
    }
}
