/*
 * Loads the interest catalogue and hands it to the hosting Activity. start runs a
 * ChooseYourInterestGetTask that sends a GET with no body, then parses data.interests on the
 * background thread into Interest objects, each with its InterestChildren. onPostExecute delivers
 * either the built list or the WebResponse through ChooseYourInterestGetCallbacks. The fragment is
 * retained, and the callback reference is rebound on each onAttach and cleared on onDetach, so a
 * result that arrives while no Activity is attached is dropped.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Interest;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseYourInterestGetFragment extends Fragment {
    /**
     * Non-null only between onAttach and onDetach; onPostExecute checks it before reporting.
     */
    private ChooseYourInterestGetCallbacks mChooseYourInterestGetCallbacks;

    public interface ChooseYourInterestGetCallbacks {

        void onChooseYourInterestGetSuccess(ArrayList<Interest> interestArrayList);

        void onChooseYourInterestGetFailed(WebResponse response);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This ensures that the Activity containing this fragment has implemented the callback
        // interface. If not, it throws an IllegalStateException.
        if (!(context instanceof ChooseYourInterestGetCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's results.
        mChooseYourInterestGetCallbacks = (ChooseYourInterestGetCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this instance so it isn't destroyed when Activity and/or View gets destroyed
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the callback to avoid memory leaks.
        mChooseYourInterestGetCallbacks = null;
    }

    /**
     * Each call starts a new, independent task, so two calls send two requests and produce two
     * callbacks.
     */
    public void start() {
        new ChooseYourInterestGetTask().execute();
    }

    private class ChooseYourInterestGetTask extends AsyncTask<JSONObject, Void, Boolean> {
        private WebResponse mWebResponse;
        /**
         * Filled only by parseInterestsGetResponse; on failure only the WebResponse is passed on,
         * so this list is not read then.
         */
        private ArrayList<Interest> mInterestArrayList;

        @Override
        protected Boolean doInBackground(JSONObject... postParamsArrays) {

            String url = "https://api.app-backend.example/mobileapi/v1/interests";
            WebService webService = new WebService(url, "GET");
            mWebResponse = webService.sendHttpRequest(null);

            // The && short-circuits, so parsing runs only after a success code, and parsing can
            // still turn that success into a failure by returning false.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseInterestsGetResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mChooseYourInterestGetCallbacks != null) {
                if (result) {
                    mChooseYourInterestGetCallbacks.onChooseYourInterestGetSuccess(mInterestArrayList);
                } else {
                    mChooseYourInterestGetCallbacks.onChooseYourInterestGetFailed(mWebResponse);
                }
            }
        }

        /**
         * Returns false only when the top-level data.interests array can't be read; errors inside
         * single entries skip that entry and still return true.
         */
        private boolean parseInterestsGetResponse(String responseString) {
            JSONArray jsonArray;
            try {
                JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                jsonArray = jsonObject.getJSONArray("interests");
            } catch (JSONException e) {
                e.printStackTrace();
                // Overwrites the code and message on the same WebResponse that the failure
                // callback receives, so the Activity gets the invalid-response text instead of a
                // success code.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mInterestArrayList = new ArrayList<>();
            // A malformed entry throws inside the inner try, which skips only that interest: its
            // partly built object is discarded and the loop moves on.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject interestObj = jsonArray.getJSONObject(i);
                    Interest interest = new Interest();
                    // isNull is true both for a missing key and for JSON null, so either case
                    // gives an empty title.
                    interest.setTitle(interestObj.isNull("title") ? "" : interestObj.getString("title"));

                    // A missing or non-array "children" throws here and skips the whole interest.
                    JSONArray interestChildrenJSONA = interestObj.getJSONArray("children");
                    for (int j = 0; j < interestChildrenJSONA.length(); j++) {
                        JSONObject interestChildrenJSONO = interestChildrenJSONA.getJSONObject(j);
                        Interest.InterestChildren interestChildren = new Interest.InterestChildren();
                        interestChildren.setID(interestChildrenJSONO.isNull("id") ? 0 : interestChildrenJSONO.getInt("id"));
                        interestChildren.setTitle(interestChildrenJSONO.isNull("title") ? "" : interestChildrenJSONO.getString("title"));
                        // A missing or null user_selected counts as not selected.
                        interestChildren.setSelected(!interestChildrenJSONO.isNull("user_selected") && interestChildrenJSONO.getBoolean("user_selected"));
                        interest.getChildren().add(interestChildren);
                    }
                    // Interests without children are left out, e.g. three entries where the second
                    // has "children": [] yield a list of two.
                    if (!interest.getChildren().isEmpty()) {
                        mInterestArrayList.add(interest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Marks the first kept interest as expanded; an empty list skips this and still
            // returns true, so the success callback may receive an empty list.
            if (mInterestArrayList.size() > 0) {
                mInterestArrayList.get(0).setExpanded(true);
            }
            return true;
        }
    }
}
