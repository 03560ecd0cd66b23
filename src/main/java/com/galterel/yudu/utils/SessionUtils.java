/*
 * Keeps login state in the private "yudu_preference" SharedPreferences file and holds the push
 * token in memory on a lazily created singleton. saveLoginCredentials writes the email, a
 * previous-login flag and the login token. cleanupSession removes only the token, and also clears
 * the unread chat counts and the current user in AppContext. Context overloads return null or ""
 * for a null Context. The SharedPreferences overloads do nothing for null preferences.
 */
package com.galterel.yudu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galterel.yudu.core.AppContext;

/**
 * Helper class for session details across multiple modules.
 */
public class SessionUtils {
  private static SessionUtils mInstance;
  /**
   * Null until setFcmToken is called; cleanupSession resets it to "", not null.
   */
  private String mFcmToken;

  public static SessionUtils getInstance() {
    if (mInstance == null) {
      mInstance = new SessionUtils();
    }
    return mInstance;
  }

  public void saveLoginCredentials(Context context, String email, String token) {
    setLoginCredentials(context, email);
    setLoginToken(context, token);
  }

  public void cleanupSession(Context context) {
    // The saved email and has_previous_login flag are kept, so the previous user name stays
    // readable after logout.
    removeLoginCredentials(context);
    AppContext.get().getUnreadChatCount().clear();
    AppContext.get().setUser(null);
    mFcmToken = "";
  }

  private void removeLoginCredentials(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "yudu_preference", context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove("preference_login_token");
    editor.apply();
  }

  public String getLoginToken(Context context) {
    if (context == null) {
      return null;
    }
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "yudu_preference", context.MODE_PRIVATE);
    return getLoginToken(sharedPreferences);
  }

  public String getLoginToken(SharedPreferences sharedPreferences) {
    if (sharedPreferences != null) {
      // Null means no token is stored, either never saved or removed by logout.
      return sharedPreferences.getString("preference_login_token", null);
    }
    return null;
  }

  /**
   * Get the user name from shared preference as String
   *
   * @return the user name as a string
   */
  public String getUserNameFromPreference(Context context) {
    if (context == null) {
      return "";
    }
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "yudu_preference", context.MODE_PRIVATE);
    return getUserNameFromPreference(sharedPreferences);
  }

  /**
   * Get the user name from shared preference as String
   *
   * @return the user name as a string
   */
  public String getUserNameFromPreference(SharedPreferences sharedPreferences) {
    if (sharedPreferences != null) {
      Log.e("DEBUG", "UserName : " + sharedPreferences.getString(
          "preference_login_email", ""));
      return sharedPreferences.getString("preference_login_email", "");
    }
    return "";
  }

  public void setLoginToken(Context context, String loginToken) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "yudu_preference", context.MODE_PRIVATE);
    setLoginToken(sharedPreferences, loginToken);
  }

  public void setLoginToken(SharedPreferences sharedPreferences, String loginToken) {
    if (sharedPreferences != null) {
      // Passing null removes the key instead of storing null.
      if (loginToken == null) {
        sharedPreferences.edit().remove("preference_login_token").apply();
      } else {
        sharedPreferences.edit()
            .putString("preference_login_token", loginToken)
            .apply();
      }
    }
  }

  public void setLoginCredentials(Context context, String email) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "yudu_preference", Context.MODE_PRIVATE);
    setLoginCredentials(sharedPreferences, email);
  }

  public void setLoginCredentials(SharedPreferences sharedPreferences, String email) {
    if (sharedPreferences != null) {
      // Two separate edits are applied one after the other. The flag is set true on every save and
      // is never cleared by the shown code.
      sharedPreferences.edit()
          .putBoolean("has_previous_login", true)
          .apply();
      sharedPreferences.edit()
          .putString("preference_login_email", email)
          .apply();
    }
  }

  public String getFcmToken() {
    return mFcmToken;
  }

  public void setFcmToken(String fcmToken) {
    mFcmToken = fcmToken;
  }
}
