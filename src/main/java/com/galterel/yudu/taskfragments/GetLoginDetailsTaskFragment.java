/*
 * Fetches the signed-in user's profile from the mobile API on a background thread, builds a User
 * from it and reports either the User or the failing WebResponse to the attached Activity. start()
 * passes the email to GetLoginDetailsTask. Once data.user is found, the stored login token is
 * saved again together with that email through SessionUtils, before the User fields are read. The
 * fragment is retained across configuration changes, so the callback reaches the Activity that is
 * attached when the task ends.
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
 * This Fragment manages a single background task and retains itself across
 * configuration changes.
 */
public class GetLoginDetailsTaskFragment extends Fragment {
	/**
	 * Null while no Activity is attached, so onPostExecute checks it before calling.
	 */
	private GetLoginDetailsTaskCallbacks mGetLoginDetailsTaskCallbacks;
	
	/**
	 * Callback interface through which the fragment can report the task's
	 * progress and results back to the Activity.
	 */
	public interface GetLoginDetailsTaskCallbacks {
		void onGetLoginDetailsSuccess(User user);
		void onGetLoginDetailsFailed(WebResponse webResponse);
	}

	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);

	    if (!(context instanceof GetLoginDetailsTaskCallbacks)) {
	        throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
	    }

	    mGetLoginDetailsTaskCallbacks = (GetLoginDetailsTaskCallbacks) context;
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
	    mGetLoginDetailsTaskCallbacks = null;
	}

	
	/**
	 * create an asynchronous task.
	 */
	public void start(String email){
		// The email is passed as the AsyncTask parameter and read back as args[0].
		new GetLoginDetailsTask().execute(email);
	}
	
	private class GetLoginDetailsTask extends AsyncTask<String, Void, Boolean>{
        private String mEmail;
        private User mUser;
        private WebResponse mWebResponse;
		
		@Override
		protected Boolean doInBackground(String... args) {
			mEmail = args[0];
			
			WebService ws = new WebService("https://social-api.example/mobileapi/v1/me","GET");
			// mEmail is not part of this URL or request argument; it is only saved with the token
			// after a successful parse.
			mWebResponse = ws.sendHttpRequest(null);
			
			// Parsing runs only when the service reported success; if parsing fails, the
			// WebResponse becomes an error with the api_invalid_response message.
			return ((mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) && 
					(parseLoginDetailsResponse(mWebResponse.getResponse()))) ? true : false;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
            super.onPostExecute(result);

            if (mGetLoginDetailsTaskCallbacks != null) {
                if(result){
                    mGetLoginDetailsTaskCallbacks.onGetLoginDetailsSuccess(mUser);
                } else {	// if failed
                    mGetLoginDetailsTaskCallbacks.onGetLoginDetailsFailed(mWebResponse);
                } 
            }
        }
		
		/**
		 * Fails only when the body is not JSON or lacks data.user, and returns true from then on.
		 * A missing field in the later block stops filling the User at that point but keeps what
		 * was already set.
		 */
		private boolean parseLoginDetailsResponse(String responseStr){
			JSONObject responseFullObj = null;
			try {
				responseFullObj = new JSONObject(responseStr);
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			}
			
			JSONObject dataInnerObj = null;
			JSONObject userObj = null;
			try {
				dataInnerObj = responseFullObj.getJSONObject("data");
				userObj = dataInnerObj.getJSONObject("user");
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			}
			
			// save email and login token
			String loginToken = SessionUtils.getInstance().getLoginToken(AppContext.get());
			// Runs before the profile fields are read, so the credentials are saved even if the
			// parse below stops early.
			SessionUtils.getInstance().saveLoginCredentials(AppContext.get(), mEmail, loginToken);
			
			// create user from user and user_interests data
			User logedInUser = new User();
			try {
				// A JSON null id becomes 0; getLong also accepts numeric strings.
				logedInUser.setUserID( userObj.isNull("id") ? 0 : userObj.getLong("id"));
				logedInUser.setTimeLineID( userObj.isNull("timeline_id") ? 0 : userObj.getLong("timeline_id"));
				String genderStr = userObj.isNull("gender") ? User.Gender.male.toString() : userObj.getString("gender");
				// A null or empty gender is replaced with the male constant's name before valueOf.
				genderStr = genderStr.isEmpty() ? User.Gender.male.toString() : genderStr;
				// The text must match a User.Gender constant name exactly. Any other value
				// defaults to male.
				try {
					logedInUser.setGender(User.Gender.valueOf(genderStr));
				} catch (IllegalArgumentException e) {
					logedInUser.setGender(User.Gender.male);
				}
				logedInUser.setUsername( userObj.isNull("username") ? "" : userObj.getString("username"));
				logedInUser.setFirstName( userObj.isNull("first_name") ? "" : userObj.getString("first_name"));
				logedInUser.setLastName( userObj.isNull("last_name") ? "" : userObj.getString("last_name"));
				logedInUser.setAbout( userObj.isNull("about") ? "" : userObj.getString("about"));
				logedInUser.setAvatarURL( userObj.isNull("avatar") ? "" : userObj.getString("avatar"));
				logedInUser.setCoverURL( userObj.isNull("cover_url") ? "" : userObj.getString("cover_url"));
				
				// contact_details is required here; if it is absent, the JSONException skips both
				// the address fields and the interests.
				JSONObject contactDetailsObj = userObj.getJSONObject("contact_details");
				logedInUser.setStreetAddress( contactDetailsObj.isNull("street_address") ? "" : contactDetailsObj.getString("street_address") );
				logedInUser.setCity( contactDetailsObj.isNull("city") ? "" : contactDetailsObj.getString("city") );
				logedInUser.setZip( contactDetailsObj.isNull("zip") ? "" : contactDetailsObj.getString("zip"));
				logedInUser.setCountry( contactDetailsObj.isNull("country") ? "" : contactDetailsObj.getString("country"));
				logedInUser.setPhone( contactDetailsObj.isNull("phone") ? "" : contactDetailsObj.getString("phone"));
				
				JSONArray userInterestsObjsArr = dataInnerObj.getJSONArray("user_interests");
				for(int i = 0; i < userInterestsObjsArr.length(); i++){
					// Each interest is stored as a long id; a non-numeric entry throws and ends
					// the loop, keeping the ids added so far.
					logedInUser.getInterests().add(userInterestsObjsArr.getLong(i));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mUser = logedInUser;	// make user available for onPostExecute()
			
			return true;
		}
		
	}
	
}
