/*
 * Holds process-wide state for the app as the Application instance. onCreate stores a static
 * reference to itself, initializes the font and device helpers and analytics, and registers a
 * process-lifecycle observer. Screens share session data (user, post, solunar and interest lists,
 * friends, unread chat counts, notification settings) through the getters and setters here. The
 * static current activity and coordinates are shared the same way. get() returns null until
 * onCreate has run.
 */
package com.galterel.yudu.core;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.datastructures.Interest;
import com.galterel.yudu.datastructures.NotificationSetting;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.utils.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppContext extends Application implements LifecycleObserver {
    /**
     * Static self reference, assigned only in onCreate, so calls to get() before that return null.
     */
    private static AppContext mAppContext;
    private User mUser;
    private Post mPost;
    private ArrayList<Solunar> mSolunarList;
    private ActivityLocation mActivityLocation;
    /**
     * Starts as an empty list in onCreate, but setInterestArrayList can replace it with any list,
     * including null.
     */
    private ArrayList<Interest> mInterestArrayList;
    private ArrayList<User> mFriendsList;
    /**
     * Unread counts keyed by a Long id; created once in onCreate and has no setter, so callers
     * update it through the map returned by getUnreadChatCount.
     */
    private HashMap<Long, Integer> mUnreadChatCount;
    private NotificationSetting mNotificationSetting;
    public static String mLatitude;
    public static String mLongitude;
    public boolean mFlagSetFromActivity = false;
    /**
     * Static handle read by the foreground callback; it changes only through setCurrentActivity.
     */
    public static Activity mCurrentActivity;


    @Override
    public void onCreate() {
        super.onCreate();
        // Allocated before the other setup so the interest list and unread map are never null once
        // the app is running.
        mInterestArrayList = new ArrayList<>();
        mUnreadChatCount = new HashMap<>();
        // Inside an Application, getApplicationContext returns this same instance, so the cast
        // yields the singleton served by get().
        mAppContext = (AppContext) getApplicationContext();
        FontUtils.initialize(this);
        DeviceUtils.initialize(this);
        FirebaseAnalytics.getInstance(this);
        // The anonymous subclass keeps the parent's log calls via super and adds the foreground
        // action.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(
                new AppLifecycleListener() {

                    @Override
                    public void onMoveToForeground() {
                        super.onMoveToForeground();
                        // instanceof is false for null too, so if no activity has been recorded,
                        // returning to the foreground does nothing beyond logging.
                        if(mCurrentActivity instanceof BaseActivity){
                            ((BaseActivity) mCurrentActivity).sendLatestAppVersionRequest();
                        }

                    }

                    @Override
                    public void onMoveToBackground() {
                        super.onMoveToBackground();
                    }
                });

    }
    public static void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }
    public static AppContext get() {
        return mAppContext;
    }
    /**
     * Returns null until setUser has been called.
     */
    public User getUser_2() {
        return mUser;
    }
    public void setUser(User user) {
        this.mUser = user;
    }
    public void setPost(Post post) { this.mPost = post; }
    public Post getPost() { return mPost; }
    public ArrayList<Solunar> getSolunarList() {
        return mSolunarList;
    }
    public void setSolunarList(ArrayList<Solunar> mSolunarList) {
        this.mSolunarList = mSolunarList;
    }
    public ActivityLocation getActivityLocation() {
        return mActivityLocation;
    }
    public void setActivityLocation(ActivityLocation mActivityLocation) {
        this.mActivityLocation = mActivityLocation;
    }
    public ArrayList<Interest> getInterestArrayList() {
        return mInterestArrayList;
    }
    public void setInterestArrayList(ArrayList<Interest> mInterestArrayList) {
        this.mInterestArrayList = mInterestArrayList;
    }
    public ArrayList<User> getFriendsList() {
        return mFriendsList;
    }
    public void setFriendsList(ArrayList<User> mFriendsList) {
        this.mFriendsList = mFriendsList;
    }
    /**
     * Returns the live map, not a copy, so changes made by callers are seen everywhere.
     */
    public HashMap<Long, Integer> getUnreadChatCount() {
        return mUnreadChatCount;
    }
    public NotificationSetting getNotificationSetting() {
        return mNotificationSetting;
    }
    public void setNotificationSetting(NotificationSetting mNotificationSetting) {
        this.mNotificationSetting = mNotificationSetting;
    }
}
