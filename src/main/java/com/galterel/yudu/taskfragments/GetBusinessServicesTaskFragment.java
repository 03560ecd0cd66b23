/*
 * Fetches the services listed for a page timeline and hands them to the host activity as Services
 * objects. start creates a task for the timeline id. doInBackground GETs the page_service endpoint
 * and, after a success code, parseResponse walks data.profile.page_services.page_services using
 * opt lookups. A missing level fails with the invalid-response message, while bad entries inside
 * the array are skipped. onPostExecute delivers the list or the WebResponse to the callbacks if an
 * activity is attached.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBusinessServicesTaskFragment extends Fragment {

    private GetBusinessServicesCallbacks mTaskCallbacks;

    public interface GetBusinessServicesCallbacks {
        void onGetServicesSuccess(ArrayList<Services> servicesList);
        void onGetServicesFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof GetBusinessServicesCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (GetBusinessServicesCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mTaskCallbacks = null;
    }

    public void start(long timelineID){
        ServicesTask mTask = new ServicesTask(timelineID);
        mTask.execute();
    }

    private class ServicesTask extends AsyncTask<JSONObject, Void, Boolean>{

        private long mTimelineId;
        /**
         * Null until parseResponse succeeds. On failure the host receives the WebResponse instead.
         */
        private ArrayList<Services> mServicesList;
        private WebResponse mWebResponse;

        ServicesTask(long timelineId){
            mTimelineId = timelineId;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            // The timeline id is appended as the last path segment.
            String reqUrl = "https://social-api.example/mobileapi/v1/page_service/" + mTimelineId;

            WebService request = new WebService(reqUrl, "GET");
            mWebResponse = request.sendHttpRequest(null);

            // Parsing happens only after a success response code.
            return (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (mTaskCallbacks != null){
                if (aBoolean){
                    mTaskCallbacks.onGetServicesSuccess(mServicesList);
                }
                else {
                    mTaskCallbacks.onGetServicesFailed(mWebResponse);
                }
            }
        }

        /**
         * Uses opt lookups, so a missing key yields null instead of throwing, and every missing
         * level ends at the same error exit.
         */
        private boolean parseResponse(String response){
            JSONObject jResponse = null;
            try {
                // A body that is not JSON leaves jResponse null, and the check below handles that
                // case.
                jResponse = new JSONObject(response);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            if (jResponse == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            JSONArray jServicesArr = null;
            JSONObject jData = jResponse.optJSONObject("data");
            if (jData != null){
                JSONObject jProfile = jData.optJSONObject("profile");
                if (jProfile != null){
                    JSONObject jPageServices = jProfile.optJSONObject("page_services");
                    if (jPageServices != null) {
                        // The key page_services appears twice: once as the nested object and once
                        // as the array inside it.
                        jServicesArr = jPageServices.optJSONArray("page_services");
                    }

                }
            }

            // A present but empty array counts as success and delivers an empty list.
            if (jServicesArr != null) {
                mServicesList = new ArrayList<Services>();
                for (int i = 0; i < jServicesArr.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, such as a bare
                    // number. Those entries, and entries Services.parseMainServiceObject rejects
                    // with null, are left out.
                    JSONObject jObj = jServicesArr.optJSONObject(i);
                    if (jObj != null) {
                        Services item = Services.parseMainServiceObject(jObj);
                        if (item != null) {
                            mServicesList.add(item);
                        }
                    }
                }

                return true;
            }
            // Reached only when data, profile, the page_services object or its inner array is
            // missing.
            mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
            mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
            return false;

        }
    }
}
