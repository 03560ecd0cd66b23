/*
 * Reports a profile timeline and tells the host activity the report status the server returns.
 * start(timelineId, position, profileType) launches a task that POSTs with no body to the report
 * endpoint for that timeline, then reads the boolean "data.report_status" from the reply. Position
 * and profile type are not sent; they are only echoed back through ReportTaskCallbacks. The host
 * must implement that interface or onAttach throws, it is cleared in onDetach so late results are
 * dropped, and the fragment is retained across configuration changes.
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

public class ReportTaskFragment extends Fragment {
    private ReportTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof ReportTaskCallbacks) {
            mTaskCallbacks = (ReportTaskCallbacks) context;
        } else {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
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
        mTaskCallbacks = null;
    }


    private class ReportTask extends AsyncTask<JSONObject, Void, Boolean> {

        private long mTimelineId;
        private WebResponse mWebResponse;
        /**
         * Position and profile type are echoed to both callbacks unchanged and never used in the
         * request.
         */
        private int mPosition;
        private Profile.ProfileType mProfileType;
        /**
         * Set only by a successful parse; onReportSuccess fires only after that, so the field's
         * default false is never reported as a real status.
         */
        private boolean mReportStatus;


        ReportTask(long timelineId, int position, Profile.ProfileType profileType) {
            mTimelineId = timelineId;
            mPosition = position;
            mProfileType = profileType;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://social-app.example/mobileapi/v1/report/" + mTimelineId;
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(null);

            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                // A success code alone is not enough: the body must also hold data.report_status
                // as a boolean, or the task fails.
                return parseResponse(mWebResponse.getResponse());
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mTaskCallbacks != null) {
                if (aBoolean) {
                    mTaskCallbacks.onReportSuccess(mReportStatus, mPosition, mWebResponse.getMessage(), mProfileType);
                } else {
                    mTaskCallbacks.onReportFailed(mWebResponse, mPosition, mProfileType);
                }
            }
        }

        private boolean parseResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                JSONObject data = object.getJSONObject("data");
                mReportStatus = data.getBoolean("report_status");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed success reply is turned into an error carrying the invalid-response
                // string, so onReportFailed gets a readable message and not a success code.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
        }
    }

    public void start(long timelineId, int position, Profile.ProfileType profileType) {
        ReportTask reportTask = new ReportTask(timelineId, position, profileType);
        reportTask.execute();
    }

    public interface ReportTaskCallbacks{
        void onReportSuccess(boolean reportStatus, int position, String successMessage, Profile.ProfileType profileType);
        void onReportFailed(WebResponse response, int position, Profile.ProfileType profileType);
    }
}
