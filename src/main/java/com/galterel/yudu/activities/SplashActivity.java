package com.galterel.yudu.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.GetLoginDetailsTaskFragment;
import com.galterel.yudu.utils.SessionUtils;
import com.galterel.yudu.webservice.WebResponse;

/**
 * Splash screen that runs a progress animation while trying to log in again with saved details. It
 * navigates only when the final animation ends, and mLoginStatus picks the target.
 */
public class SplashActivity extends BaseActivity implements
        GetLoginDetailsTaskFragment.GetLoginDetailsTaskCallbacks {

    private static final String GET_LOGIN_DETAILS_TASK_FRAGMENT = "login_task_fragment_tag";

    // Constants to depict the various states of login.
    private static final int STATUS_NO_LOGIN = 1;
    private static final int STATUS_REQUEST_SEND = 2;
    private static final int STATUS_LOGGED_IN = 3;

    // Current state of the login.
    private int mLoginStatus;

    // Reference to the progress bar.
    private ProgressBar mProgress;

    // To hold the error, if one occurs while retrieving user details.
    private String mLoginError = "";

    // An object of GetLoginDetailsTaskFragment that would run the network calls in another
    // thread avoiding janking of screen.
    private GetLoginDetailsTaskFragment mGetLoginDetailsTaskFragment;

    // Object of ObjectAnimator to progressively increment the progress to give an
    // impression of loading and then complete the progress.
    private ObjectAnimator mInitProgressAnimator;

    // The animator that completes the progress and then navigates.
    private ObjectAnimator mFinalProgressAnimator;


    /* ===================================================================================
                                  ACTIVITY LIFECYCLE EVENTS - STARTS
       =================================================================================== */

    //=== Activity Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // If the application is launched from background, then the context will be null by default.
        // When any activity is launched at that point, the parent activity is launched. This flag will
        // be set to true when any activity is launched so that if it stays null then that means the app
        // is launched from background. This code should be placed in every activity.
        AppContext.get().mFlagSetFromActivity = true;

        mProgress = (ProgressBar) findViewById(R.id.id_splash_progress);

        // Order matters here. The fragment must exist before checkForAutoLogin may start it, and
        // the first animator must exist before checkForAutoLogin may cancel it.
        initializeTaskFragments();
        // The first stage fills 0 to 85 over 5000 ms, 17 per second, and leaves the rest to
        // continueProgressAnimation.
        startProgressBarAnimation();
        checkForAutoLogin();
    }

    @Override
    protected void onDestroy() {
        // Listeners go first because cancel() also fires onAnimationEnd.
        mInitProgressAnimator.removeAllListeners();
        mInitProgressAnimator.cancel();
        if (mFinalProgressAnimator != null) {
            mFinalProgressAnimator.removeAllListeners();
            mFinalProgressAnimator.cancel();
        }
        super.onDestroy();
    }

    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mGetLoginDetailsTaskFragment = (GetLoginDetailsTaskFragment)
                fragmentManager.findFragmentByTag(GET_LOGIN_DETAILS_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being retained across a configuration change.
        if (mGetLoginDetailsTaskFragment == null) {
            mGetLoginDetailsTaskFragment = new GetLoginDetailsTaskFragment();
            fragmentManager.beginTransaction()
                    .add(mGetLoginDetailsTaskFragment, GET_LOGIN_DETAILS_TASK_FRAGMENT)
                    .commit();
        }
    }

    /**
     * A method to start the progress bar animation.
     * This is for showing the progress bar gradually filling
     * giving the impression of loading.
     */
    private void startProgressBarAnimation() {

        // Set the animator and make it animate progress from zero to 85.
        mInitProgressAnimator = ObjectAnimator.ofInt(mProgress, "progress", 0, 85);

        // Set the duration of the animation as 5 seconds.
        mInitProgressAnimator.setDuration(5000);

        // Set the interpolator
        mInitProgressAnimator.setInterpolator(new LinearInterpolator());

        // Add the listener to the animator so that when the animation in this step
        // completes, navigation to next step can be triggered.
        mInitProgressAnimator.addListener(progressListener);

        // Finally set the animation movement.
        mInitProgressAnimator.start();

    }

    /**
     * Fills from wherever the bar stopped up to 100 in 1000 ms, so a bar stopped at 40 moves 60
     * steps in that second. Its end listener navigates, so calling this twice would navigate
     * twice.
     */
    private void continueProgressAnimation() {

        // Set the animator and make it animate progress from the current value to 100.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mProgress, "progress",
                mProgress.getProgress(), 100);

        // Set the duration of the animation as 1 second.
        progressAnimator.setDuration(1000);

        // Set the interpolator
        progressAnimator.setInterpolator(new LinearInterpolator());

        // Add the listener to the animator so that when the animation in this step
        // completes, navigation to next step can be triggered.
        progressAnimator.addListener(progressAnimListener);
        mFinalProgressAnimator = progressAnimator;

        // Finally set the animation movement.
        progressAnimator.start();

    }

    /**
     * A method to check if the user could be automatically logged into
     * the app by checking for existence of user details in preference
     * file.
     */
    private void checkForAutoLogin() {

        // Check if there is a previous login happened for this user.
        boolean isPreviousLogin = mPreferences.getBoolean("has_previous_login", false);

        // If there is no previous login done, then dont try to do auto login.
        // Instead directly navigate to login screen.
        if (!isPreviousLogin) {
            // With no previous login the first stage runs its full 5 seconds before the bar
            // completes and the login screen opens.
            mLoginStatus = STATUS_NO_LOGIN;
            return;
        }

        // Get the login session token from preference file
        String username = SessionUtils.getInstance().getLoginToken(AppContext.get());

        // A null value means there is no saved session, and the first stage ends normally before
        // moving on.
        if (username == null) {
            // Stop the progress bar and navigate to the login screen.
            mLoginStatus = STATUS_NO_LOGIN;
        } else {

            // If connection is available, then send request for user detail.
            if (isConnected(false)) {

                sendRequestForAutoLogin();
            } else {
                // This text is passed to the login screen as its error.
                mLoginError = getResources().getString(R.string.network_error_text);

                // Stop the progress bar and navigate to the login screen.
                mInitProgressAnimator.cancel();
                // Cancel comes before the status change because cancel() also fires
                // onAnimationEnd. With the status not yet NO_LOGIN, that listener starts no second
                // finishing animation, and the call below starts exactly one.
                mLoginStatus = STATUS_NO_LOGIN;
                continueProgressAnimation();
            }
        }

    }

    /**
     * A method to send request to retrieve user details for
     * auto login.
     */
    private void sendRequestForAutoLogin() {

        // Get the user name from preference. If token is available then username should be available too.
        String username = SessionUtils.getInstance().getUserNameFromPreference(AppContext.get());

        // Set before start so that if the first stage ends first, it waits for the callback
        // instead of completing.
        mLoginStatus = STATUS_REQUEST_SEND;

        // Call the fragments method for get auto user login details.
        mGetLoginDetailsTaskFragment.start(username);
    }

    /**
     * A method to navigate to choose interest page.
     */
    private void navigateToInterests() {
        navigateToChooseInterest(false);
        // finish() keeps the splash out of the back stack, and the two methods below do the same.
        finish();
    }

    /**
     * A method to navigate to home page.
     */
    private void navigateToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A method to navigate to login screen.
     */
    private void navigateToLoginScreen() {
        // The extra is empty unless an auto-login failure or a missing network set the error.
        Intent intent = new Intent(this, LoginActivity.class);
        // Pass the error message, if any, to the login screen.
        intent.putExtra("intent_login_error", mLoginError);
        startActivity(intent);
        finish();
    }

    /* ===================================================================================
                                   ACTIVITY LIFECYCLE EVENTS - ENDS
       =================================================================================== */


    /* ===================================================================================
                                 LISTENER METHODS - STARTS
       =================================================================================== */

    // Animator listener to find when first progress animation ends.
    Animator.AnimatorListener progressListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Complete the progress only when the login result is already known.
            if (mLoginStatus == STATUS_NO_LOGIN || mLoginStatus == STATUS_LOGGED_IN) {
                continueProgressAnimation();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    // Animator listener to find when final progress bar
    // completion animation ends.
    Animator.AnimatorListener progressAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Only a non-null getUser_2() with no interests leads to the interest screen; a null
            // user goes home.
            mProgress.clearAnimation();

            // Check if the login process has been successful or not. If not successful, then
            // navigate to login screen. Or if successful, then check if the user has chosen interest
            // that means that we need to navigate to the interest screen. If user has already chosen
            // the interest then navigate to the main screen of the app.
            if (mLoginStatus == STATUS_LOGGED_IN) {

                // Check if user has selected any interest
                if (AppContext.get().getUser_2() != null && AppContext.get().getUser_2().getInterests().isEmpty()) {
                    // If user has not selected any interest, then navigate
                    // to the interest screen.
                    navigateToInterests();
                } else {
                    // If user has selected interest, then navigate to home screen.
                    navigateToHome();
                }
            } else {
                // If the login fails or not done for the first time
                // then navigate to the login screen. Check if any
                // error message occurred while retrieving user data.
                // If this is the case, then pass the message to login
                // screen for displaying.
                navigateToLoginScreen();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /* ===================================================================================
                                 LISTENER METHODS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                 FRAGMENT CALL BACK METHODS - STARTS
       =================================================================================== */

    @Override
    public void onGetLoginDetailsSuccess(User user) {

        // Cancel the progress animator.
        mInitProgressAnimator.cancel();

        // Update the login status.
        mLoginStatus = STATUS_LOGGED_IN;

        // Continue the progress during navigation.
        continueProgressAnimation();

        // Store the retrieved user data in AppContext for future use.
        AppContext.get().setUser(user);
    }

    /**
     * A method to handle when auto log in fails.
     * @param response Containing failure reason.
     */
    @Override
    public void onGetLoginDetailsFailed(WebResponse response) {

        // Retrieve the error message.
        mLoginError = response.getMessage();

        // Cancel the progress animator.
        mInitProgressAnimator.cancel();

        // Update the login status.
        mLoginStatus = STATUS_NO_LOGIN;

        // Continue the progress during navigation.
        continueProgressAnimation();
    }

    /* ===================================================================================
                                 FRAGMENT CALL BACK METHODS - ENDS
       =================================================================================== */
}
