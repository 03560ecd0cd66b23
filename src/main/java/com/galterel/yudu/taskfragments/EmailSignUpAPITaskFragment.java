/*
 * Registers a new account by POSTing the caller's JSON to the register endpoint off the main
 * thread. It then turns the reply into a User and saves the login token. start builds a task
 * holding the username and the request body. doInBackground sends the request and calls
 * parseSignUpResponse only when the response code is success. onPostExecute hands the User or the
 * WebResponse to the host's callbacks if an activity is attached. The fragment is retained, so a
 * running task still reaches it after a configuration change, and onAttach/onDetach switch the
 * callback target.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class EmailSignUpAPITaskFragment extends Fragment{

    private EmailSignUpAPITaskCallbacks mEmailSignUpAPITaskCallbacks;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof EmailSignUpAPITaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mEmailSignUpAPITaskCallbacks = (EmailSignUpAPITaskCallbacks) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEmailSignUpAPITaskCallbacks = null;
    }

    public interface EmailSignUpAPITaskCallbacks {
        void onEmailSignupSuccess(User user);
        void onEmailSignupFailure(WebResponse webResponse);
    }

    /**
     * The parameter order here (params, username) is the reverse of the task constructor's
     * (username, params).
     */
    public void start(JSONObject params,String username){
        EmailSignUPAPITask mEmailSignUpAPITaskObj = new EmailSignUPAPITask(username,params);
        mEmailSignUpAPITaskObj.execute();
    }

    private class EmailSignUPAPITask extends AsyncTask<JSONObject,Void,Boolean>{

        /**
         * Assigned only at the end of parseSignUpResponse, so it stays null whenever the failure
         * callback is used.
         */
        private User mUser;
        private WebResponse mWebResponse;
        private String mUsername;
        /**
         * The request body. execute() is called with no arguments, so the jsonObjects varargs are
         * empty and this field is what gets sent.
         */
        private JSONObject mObject;

        EmailSignUPAPITask(String username,JSONObject object) {
            mUsername = username;
            mObject = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            WebService request = new WebService("https://social-api.example/mobileapi/v1/register", "POST");
            mWebResponse = request.sendHttpRequest(mObject);

            // Because of short-circuit evaluation, the body is parsed, and credentials saved, only
            // after a success response code.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseSignUpResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                if (mEmailSignUpAPITaskCallbacks != null) {
                    mEmailSignUpAPITaskCallbacks.onEmailSignupSuccess(mUser);
                }
            }
            else {
                if (mEmailSignUpAPITaskCallbacks != null) {
                    mEmailSignUpAPITaskCallbacks.onEmailSignupFailure(mWebResponse);
                }
            }
        }

        /**
         * Returns false only when the reply is not JSON or lacks data, data.token or data.user. In
         * that case it marks the response as an error with the invalid-response message. Once
         * those three are read, it always returns true.
         */
        private boolean parseSignUpResponse(String response){

            String token;
            JSONObject userObject;
            JSONObject data;

            try {
                JSONObject jResponse = new JSONObject(response);
                data = jResponse.getJSONObject("data");
                token = data.getString("token");
                userObject = data.getJSONObject("user");
            }
            catch (JSONException e){
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            // Credentials are saved before any user field is parsed, so a later parse error still
            // leaves the session stored.
            SessionUtils.getInstance().saveLoginCredentials(AppContext.get(),mUsername,token);


            User user = new User();
            try {
                // A null or absent-but-null id becomes 0 instead of failing.
                user.setUserID(userObject.isNull("id") ? 0 : userObject.getLong("id"));
                user.setTimeLineID(userObject.isNull("timeline_id") ? 0 : userObject.getLong("timeline_id"));

                // A null or empty gender falls back to male, and the value is lowercased to match
                // the enum constant names. For example, "MALE" becomes "male" and matches.
                String gender = userObject.isNull("gender") ? User.Gender.male.toString() : userObject.getString("gender");
                gender = gender.isEmpty() ? User.Gender.male.toString() : gender;
                gender = gender.toLowerCase();

                try {
                    user.setGender(User.Gender.valueOf(gender));
                } catch (IllegalArgumentException e) {
                    user.setGender(User.Gender.male);
                }


                user.setUsername(userObject.isNull("username") ? "" : userObject.getString("username"));
                user.setFirstName(userObject.isNull("first_name") ? "" : userObject.getString("first_name"));
                user.setLastName(userObject.isNull("last_name") ? "" : userObject.getString("last_name"));
                user.setAbout(userObject.isNull("about") ? "" : userObject.getString("about"));
                user.setAvatarURL(userObject.isNull("avatar") ? "" : userObject.getString("avatar"));
                user.setCoverURL(userObject.isNull("cover_url") ? "" : userObject.getString("cover_url"));
                // getJSONObject throws if contact_details is missing. Control then jumps to the
                // catch below, skipping the address fields and interests while keeping the fields
                // already set.
                JSONObject contactDetailsObj = userObject.getJSONObject("contact_details");
                user.setStreetAddress(contactDetailsObj.isNull("street_address") ? "" : contactDetailsObj.getString("street_address"));
                user.setCity(contactDetailsObj.isNull("city") ? "" : contactDetailsObj.getString("city"));
                user.setZip(contactDetailsObj.isNull("zip") ? "" : contactDetailsObj.getString("zip"));
                user.setCountry(contactDetailsObj.isNull("country") ? "" : contactDetailsObj.getString("country"));
                user.setPhone(contactDetailsObj.isNull("phone") ? "" : contactDetailsObj.getString("phone"));

                JSONArray userInterests;
                // Interests are read from the data object, next to user, not from inside the user
                // object.
                userInterests = data.getJSONArray("user_interests");

                for (int i = 0; i < userInterests.length(); i++) {
                    // Each entry must be numeric. A non-numeric entry throws, and the ids added
                    // before it are kept.
                    user.getInterests().add(userInterests.getLong(i));
                }

            }
            catch (JSONException e){
                // The error is only logged: mUser is still assigned with whatever fields were
                // filled, and success is reported.
                e.printStackTrace();
            }

            mUser = user;
            return true;

        }
    }
}
