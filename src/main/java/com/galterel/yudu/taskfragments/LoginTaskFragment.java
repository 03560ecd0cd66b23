/*
 * Posts the login form on a background thread. On a successful reply it saves the credentials and
 * builds a User that it reports to the host activity. The reply must carry data.token and
 * data.user, or the response is marked as an error. The email and token are saved through
 * SessionUtils before any user field is read, so they persist even when later fields fail to
 * parse. The User is then filled field by field, and onPostExecute delivers it or the WebResponse.
 * The host must implement the callbacks; the fragment is retained and drops results while
 * detached.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.SessionUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained headless fragment that posts the login form and, on success, stores the login
 * credentials and returns a User built from the reply.
 */
public class LoginTaskFragment extends Fragment {

    private LoginCallbacks mTaskCallbacks;

    public interface LoginCallbacks {
        void onLoginSuccess(User user);
        void onLoginFailure(WebResponse webResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that cannot receive the login result is rejected at attach time.
        if (!(context instanceof LoginCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (LoginCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host means a login finishing while detached is not reported, though its
        // credentials were already saved.
        mTaskCallbacks = null;
    }

    /**
     * params is sent as the request body; email is only stored alongside the returned token.
     */
    public void start(JSONObject params, String email) {
        // The fragment does not check either argument before starting the task.
        new LoginTask(params, email).execute();
    }

    private class LoginTask extends AsyncTask<JSONObject, Void, Boolean> {

        private JSONObject mParams;
        private String mEmail;
        private User mUser;
        private WebResponse mWebResponse;

        LoginTask(JSONObject params, String email) {
            mParams = params;
            mEmail = email;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            WebService ws = new WebService("https://social-api.example/mobileapi/v1/login", "POST");
            mWebResponse = ws.sendHttpRequest(mParams);
            // parseLoginResponse runs only after a successful response, so credentials are never
            // saved from a failed one.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseLoginResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onLoginSuccess(mUser);
                } else {
                    mTaskCallbacks.onLoginFailure(mWebResponse);
                }
            }
        }

        /**
         * Needs data.token and data.user; data.user_interests is read next to user. A field that
         * fails to parse leaves the rest at User's defaults, as for sign-up.
         */
        private boolean parseLoginResponse(String response) {
            JSONObject data;
            JSONObject userObj;
            String token;
            try {
                // All three values are required; if any one is missing, the response becomes an
                // error with the invalid-response text, and nothing is saved.
                data = new JSONObject(response).getJSONObject("data");
                token = data.getString("token");
                userObj = data.getJSONObject("user");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            // This runs on the background thread and is not undone if a later user field fails.
            SessionUtils.getInstance().saveLoginCredentials(AppContext.get(), mEmail, token);

            User user = new User();
            try {
                // isNull is also true for a missing key, so an absent or null id becomes 0.
                user.setUserID(userObj.isNull("id") ? 0 : userObj.getLong("id"));
                user.setTimeLineID(userObj.isNull("timeline_id") ? 0 : userObj.getLong("timeline_id"));
                String gender = userObj.isNull("gender") ? "" : userObj.getString("gender");
                // A gender that names no User.Gender constant defaults to male.
                try {
                    // The value is lower-cased before lookup, so "FEMALE" maps to the female
                    // constant if there is one, and an empty value takes male.
                    user.setGender(User.Gender.valueOf(gender.isEmpty() ? User.Gender.male.toString() : gender.toLowerCase()));
                } catch (IllegalArgumentException e) {
                    user.setGender(User.Gender.male);
                }
                user.setUsername(userObj.isNull("username") ? "" : userObj.getString("username"));
                user.setFirstName(userObj.isNull("first_name") ? "" : userObj.getString("first_name"));
                user.setLastName(userObj.isNull("last_name") ? "" : userObj.getString("last_name"));
                user.setAbout(userObj.isNull("about") ? "" : userObj.getString("about"));
                user.setAvatarURL(userObj.isNull("avatar") ? "" : userObj.getString("avatar"));
                user.setCoverURL(userObj.isNull("cover_url") ? "" : userObj.getString("cover_url"));

                // contact_details is required within this block: if it is missing, the address
                // fields and the interests are skipped, while the fields already set are kept.
                JSONObject contactObj = userObj.getJSONObject("contact_details");
                user.setStreetAddress(contactObj.isNull("street_address") ? "" : contactObj.getString("street_address"));
                user.setCity(contactObj.isNull("city") ? "" : contactObj.getString("city"));
                user.setZip(contactObj.isNull("zip") ? "" : contactObj.getString("zip"));
                user.setCountry(contactObj.isNull("country") ? "" : contactObj.getString("country"));
                user.setPhone(contactObj.isNull("phone") ? "" : contactObj.getString("phone"));

                // Interests are read from data, not from the user object. A non-numeric entry
                // throws and stops the loop, keeping the IDs added before it.
                JSONArray interests = data.getJSONArray("user_interests");
                for (int i = 0; i < interests.length(); i++) {
                    user.getInterests().add(interests.getLong(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set only here, so mUser is non-null whenever the task reports success.
            mUser = user;
            return true;
        }
    }
}
