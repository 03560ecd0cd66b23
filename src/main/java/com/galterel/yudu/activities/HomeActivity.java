/*
 * Runs the app's main five-tab screen and the background work tied to it. onCreate creates three
 * headless task fragments, builds the tab indicators, starts the upload and Pusher chat services,
 * binds to the chat service, asks for location permission, fires the notification-count,
 * app-version, chat-count and device-token requests, and registers two local broadcast receivers.
 * Taps on tab indicators go to tabClicked, which either puts a fragment into the shared content
 * frame through pushFragments or opens another screen. Results from many task fragments come back
 * to this activity, which keeps them in its public lists and passes them to the fragment found by
 * its tag, but only while the matching tab is current. onBackPressed and onDestroy undo the
 * service binding, the channel events and the receivers.
 */
package com.galterel.yudu.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.datastructures.ActivityMap;
import com.galterel.yudu.datastructures.Notification;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.ScentZone;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.fragments.ChatFragment;
import com.galterel.yudu.fragments.MoreFragment;
import com.galterel.yudu.fragments.NewsFeedFragment;
import com.galterel.yudu.fragments.NotificationsFragment;
import com.galterel.yudu.fragments.ToolsFragment;
import com.galterel.yudu.services.PostUploadService;
import com.galterel.yudu.services.PusherChatService;
import com.galterel.yudu.taskfragments.GetChatCountTaskFragment;
import com.galterel.yudu.taskfragments.GetLocationForecastTaskFragment;
import com.galterel.yudu.taskfragments.GetWeatherLayerValidTimesTaskFragment;
import com.galterel.yudu.taskfragments.LogoutTaskFragment;
import com.galterel.yudu.taskfragments.MyTimelineTaskFragment;
import com.galterel.yudu.taskfragments.NotificationDeleteTaskFragment;
import com.galterel.yudu.taskfragments.NotificationsGetCountTaskFragment;
import com.galterel.yudu.taskfragments.NotificationsGetTaskFragment;
import com.galterel.yudu.taskfragments.NotificationsMarkReadTaskFragment;
import com.galterel.yudu.taskfragments.PostDeleteTaskFragment;
import com.galterel.yudu.taskfragments.PostLikeTaskFragment;
import com.galterel.yudu.taskfragments.PostNotifyTaskFragment;
import com.galterel.yudu.taskfragments.PostReportTaskFragment;
import com.galterel.yudu.taskfragments.PushStatusTaskFragment;
import com.galterel.yudu.taskfragments.UnsharePostTaskFragment;
import com.galterel.yudu.taskfragments.YuduLinkTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.NotificationBadgeUtils;
import com.galterel.yudu.utils.SessionUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

/**
 * The activity is the callback target for every task fragment listed here. Each success or failure
 * handler below either stores data in the public fields or forwards the result to the tab fragment
 * looked up by its tag.
 */
public class HomeActivity extends BaseActivity implements MyTimelineTaskFragment.MyTimelineCallbacks
        , PostNotifyTaskFragment.PostNotifyTaskCallbacks, PostLikeTaskFragment.PostLikeCallbacks
        , PostDeleteTaskFragment.DeletePostTaskCallbacks, PostReportTaskFragment.PostReportTaskCallbacks
        , UnsharePostTaskFragment.UnSharePostTaskCallbacks, YuduLinkTaskFragment.YuduLinkTaskCallbacks
        , NotificationsGetTaskFragment.NotificationsGetTaskCallback
        , NotificationsMarkReadTaskFragment.NotificationsMarkReadTaskCallbacks
        , NotificationDeleteTaskFragment.NotificationDeleteTaskCallbacks
        , GetWeatherLayerValidTimesTaskFragment.GetWeatherLayerValidTimesTaskCallback
        , GetLocationForecastTaskFragment.GetLocationForecastTaskCallbacks
        , NotificationsGetCountTaskFragment.GetNotificationsCountTaskCallbacks
        , GetChatCountTaskFragment.GetChatCountTaskCallbacks
        , LogoutTaskFragment.LogoutTaskCallbacks{

    /**
     * Paging state lives on the activity, not in the tab fragments, so it survives pushFragments
     * replacing the fragment in the content frame.
     */
    public Pagination mPostsPagination = new Pagination();
    public Pagination mNotificationPagination = new Pagination();
    public Pagination mChatListPagination = new Pagination();

    /**
     * These lists are created in onCreate and are null before then. onMyTimelineSuccess fills
     * mPostList and onNotificationsGetSuccess fills mNotificationsList. PusherChatUnreadReceiver
     * empties the two chat lists whenever the chat fragment is not the one showing.
     */
    public ArrayList<Post> mPostList;
    public ArrayList<Notification> mNotificationsList;
    public ArrayList<User> mChatFriendsList;
    public ArrayList<User> mChatSearchList;
    /**
     * Created in onCreate; nothing else in this class reads or writes it.
     */
    public ActivityMap mActivityMap;

    /**
     * Each of the five tabs uses the same content frame. The current tab index is what the result
     * handlers test before they forward anything to a fragment.
     */
    private TabHost mTabHost;
    private TabWidget mTabWidget;
    /**
     * createTabView stores these indicator views. tabClicked uses them to reset and set the
     * selected state and to attach click listeners. They stay null until initializeTabs has run.
     */
    private View mNewsFeedView;
    private View mSearchView;
    private View mNotifView;
    private View mActivityView;
    private View mMoreView;
    /**
     * The count label inside the notifications indicator. onNotificationMarkSuccess parses its
     * text as the number of unread notifications being cleared.
     */
    private CustomTextView mNotifCountText;
    /**
     * Passed as the filter argument when tabClicked builds the news feed fragment.
     */
    private String mFilter;
    /**
     * Keeps the default 0 when the intent has no extras, and becomes -1 when extras exist but lack
     * the tab key. initializeTabs passes it to setCurrentTab.
     */
    private int mSelectedTab;
    /**
     * Handed to navigationToNewPost when the notifications indicator is tapped.
     */
    public Profile mNewsFeedProfile;

    /**
     * The headless task fragments are looked up by these tags before a new one is created. A
     * recreated activity therefore reuses the existing instance instead of adding a duplicate.
     */
    private PushStatusTaskFragment mPushStatusTaskFragment;
    private static final String PUSH_STATUS_FRAGMENT_TAG = "push_status_fragment_tag";

    private NotificationsGetCountTaskFragment mNotifCountTaskFragment;
    private static final String NOTIFICATION_COUNT_GET_TASK_FRAGMENT = "notification_count_get_task_fragment";

    private GetChatCountTaskFragment mGetChatCountTaskFragment;
    private static final String GET_CHAT_COUNT_FRAGMENT_TAG = "chat_count_fragment_tag";

    /**
     * Set in onServiceConnected and cleared to null during teardown. Every use checks for null
     * first, because the binding completes some time after onCreate.
     */
    public PusherChatService mPusherChatService;
    /**
     * Holds the result of bindService. Teardown calls unbindService only while this is true,
     * because unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private boolean mChatServiceBound;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in both onBackPressed and
     * onDestroy.
     */
    public PusherNotificationReceiver mPusherNotificationReceiver = new PusherNotificationReceiver();
    public PusherChatUnreadReceiver mPusherChatUnreadReceiver = new PusherChatUnreadReceiver();

    /**
     * Built lazily by initializeLocationService. The null check there stops a second client from
     * being created.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Location updates are requested only after the client reports it is connected, because the
     * fused location call needs a connected client.
     */
    GoogleApiClient.ConnectionCallbacks googleConnetionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            requestLocationUpdate();
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    /**
     * Passed both to enableAutoManage and as the failure listener. It takes no action, so a failed
     * connection leaves the location fields in AppContext unchanged.
     */
    GoogleApiClient.OnConnectionFailedListener failedListener = connectionResult -> {

    };

    /**
     * Writes each fix into the static latitude and longitude strings on AppContext. On any tab
     * other than index 4, the first non-null fix also removes the listener and disconnects the
     * client. For example, on the feed tab one fix is stored and then updates stop, while on tab 4
     * updates keep coming until onStop.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                AppContext.mLatitude = String.valueOf(location.getLatitude());
                AppContext.mLongitude = String.valueOf(location.getLongitude());
                AppUtils.longInfo("Current Location " + AppContext.mLatitude + " " + AppContext.mLongitude);
                if (mTabHost.getCurrentTab() != 4)
                    stopLocationUpdates();
            }
        }
    };

    /**
     * The order of steps matters. The task fragments must exist before the count and token
     * requests call start() on them. The lists must exist before the first tab fragment is pushed.
     * mSelectedTab must be read before initializeTabs uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a TabHost and TabWidget with the framework ids used below,
        // because TabHost.setup looks for them.
        setContentView(R.layout.activity_home);

        // Must run before sendRequestToGetNotificationCount, sendChatCountRequest and
        // sendDeviceToken, which call start() on the fields this sets.
        initializeTaskFragments();

        // The framework ids are required: setup() finds the tab widget and content by these ids.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

        // Created before initializeTabs so that they exist when the feed fragment is pushed.
        mPostList = new ArrayList<>();
        mNotificationsList = new ArrayList<>();
        mChatFriendsList = new ArrayList<>();
        mChatSearchList = new ArrayList<>();
        mActivityMap = new ActivityMap();

        // Read only when extras exist. A missing key gives -1, which setCurrentTab ignores because
        // it is out of range.
        if (getIntent().getExtras() != null)
            mSelectedTab = getIntent().getExtras().getInt("intent_selected_tab", -1);

        // Set up tabs
        mTabHost.setup();
        // initializeTabs attaches the change listener once all five indicators are added, then
        // shows the feed tab. tabClicked runs again if mSelectedTab names a different tab.
        initializeTabs();

        //Start Upload Service
        startUploadService();

        // Request Permissions for Location
        checkForLocationPermissions();

        // Request Notification Count API
        sendRequestToGetNotificationCount();

        // Request App Version
        sendLatestAppVersionRequest();

        //Chat Unread Count
        sendChatCountRequest();

        // Start Pusher Chat Service
        startPusherChatService();

        // Bind Service
        doBindService();

        //Register Device Token
        sendDeviceToken();

        // Only broadcasts sent through LocalBroadcastManager with these exact action strings reach
        // the two receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPusherNotificationReceiver, new IntentFilter("intent_pusher_notif_receiver"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mPusherChatUnreadReceiver, new IntentFilter("intent_pusher_unread_receiver"));
    }

    /**
     * Pairs with onStop, which always stops updates. Location tracking resumes on return only when
     * tab index 4 is showing and permission is held.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mTabHost.getCurrentTab() == 4)
            startLocationServices();
    }

    /**
     * The chat badge on the feed fragment is refreshed on every return to the foreground, because
     * counts can change while the activity is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        chatTabUnreadCountNotification();
    }

    /**
     * Removes the listener and disconnects whenever the screen is hidden, no matter which tab is
     * current.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    /**
     * Runs the same teardown as onDestroy before finishing. The flag and the service field are
     * reset here, so the guards in onDestroy skip unbinding and unbinding events a second time.
     */
    @Override
    public void onBackPressed() {
        // Service cleanup
        if(mChatServiceBound) {
            unbindService(chatServiceConnection);
            mChatServiceBound = false;
        }
        if(null != mPusherChatService)
        {
            // The shared unread-chat map in AppContext is emptied before the channel events are
            // unbound, so no stale per-chat counts remain after this screen closes.
            AppContext.get().getUnreadChatCount().clear();
            mPusherChatService.unBindNotificationEvent();
            mPusherChatService.unbindGlobalMessageEvent();
            mPusherChatService = null;
        }

        // Unregistering here and again in onDestroy depends on LocalBroadcastManager returning
        // without effect for a receiver it no longer holds.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPusherNotificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPusherChatUnreadReceiver);
        // The service was both started and bound, so it can stop only after this stopService call
        // and the unbind above.
        stopPusherChatService();
        super.onBackPressed();
    }

    /**
     * Same cleanup as onBackPressed, for exits that bypass the back button. The bound flag and
     * null checks keep a second pass from unbinding twice.
     */
    @Override
    protected void onDestroy() {

        if(mChatServiceBound) {
            unbindService(chatServiceConnection);
            mChatServiceBound = false;
        }
        if(null != mPusherChatService)
        {
            AppContext.get().getUnreadChatCount().clear();
            mPusherChatService.unBindNotificationEvent();
            mPusherChatService.unbindGlobalMessageEvent();
            mPusherChatService = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPusherNotificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPusherChatUnreadReceiver);

        //Stop pusher chat service
        stopPusherChatService();

        super.onDestroy();
    }

    /**
     * Uses a find-or-create pattern for each tag. Each new fragment is added without a container,
     * so it has no UI and only runs requests.
     */
    private void initializeTaskFragments() {
        FragmentManager fm = getSupportFragmentManager();

        mPushStatusTaskFragment = (PushStatusTaskFragment) fm.findFragmentByTag(PUSH_STATUS_FRAGMENT_TAG);
        if (mPushStatusTaskFragment == null) {
            mPushStatusTaskFragment = new PushStatusTaskFragment();
            fm.beginTransaction().add(mPushStatusTaskFragment, PUSH_STATUS_FRAGMENT_TAG).commit();
        }

        mNotifCountTaskFragment = (NotificationsGetCountTaskFragment)
                fm.findFragmentByTag(NOTIFICATION_COUNT_GET_TASK_FRAGMENT);
        if (mNotifCountTaskFragment == null) {
            mNotifCountTaskFragment = new NotificationsGetCountTaskFragment();
            fm.beginTransaction().add(mNotifCountTaskFragment, NOTIFICATION_COUNT_GET_TASK_FRAGMENT).commit();
        }

        mGetChatCountTaskFragment = (GetChatCountTaskFragment)
                fm.findFragmentByTag(GET_CHAT_COUNT_FRAGMENT_TAG);
        if (mGetChatCountTaskFragment == null) {
            mGetChatCountTaskFragment = new GetChatCountTaskFragment();
            fm.beginTransaction().add(mGetChatCountTaskFragment, GET_CHAT_COUNT_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Results are ignored unless they are RESULT_OK. Every branch also does nothing when its
     * fragment is missing or its tab is not current, and in that case any data handed over through
     * AppContext stays there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        NewsFeedFragment newsFeedFragment;
        switch (requestCode)
        {
            // With the edit flag set, only the post at the returned position is refreshed, and a
            // missing position means 0. Without the flag, or with no intent at all, the whole
            // timeline reloads.
            case 703:
                // We're going to either refresh the entire newsfeed, or if we edited a post, we'll refresh just that post
                newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
                if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0) {
                    if (data != null) {
                        if (data.getBooleanExtra("intent_edit_post", false)) {
                            newsFeedFragment.refreshItem(data.getIntExtra("intent_post_position", 0));
                        } else {
                            newsFeedFragment.refreshTimeline();
                        }
                    } else
                        newsFeedFragment.refreshTimeline();
                }
                break;
            // A post stored in AppContext marks a deletion; it is cleared after use so a later
            // result does not delete it again. Otherwise a position of -1, the default for a
            // missing extra, refreshes nothing.
            case 701:
                // Check to see if we're supposed to delete the post or refresh it
                newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
                if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0) {
                    if (AppContext.get().getPost() != null) {
                        newsFeedFragment.deletePost(AppContext.get().getPost());
                        AppContext.get().setPost(null);
                    } else if (data != null) {
                        int index = data.getIntExtra("intent_post_position", -1);
                        if (index >= 0)
                            newsFeedFragment.refreshItem(index);
                    }
                }
                break;
            // Both request codes share this branch. The location is taken from AppContext and
            // cleared before the null check, so the handoff is used at most once.
            case 709:
            case 710:
                ToolsFragment toolsFragment = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_activity_tab");
                if (toolsFragment != null && mTabHost.getCurrentTab() == 4) {
                    ActivityLocation location = AppContext.get().getActivityLocation();
                    AppContext.get().setActivityLocation(null);
                    if (location != null) {
                        toolsFragment.addSearchLocationMarker(location);
                    }
                }
                break;
            // When no saved location came back, the popup resets to the current location instead
            // of adding a marker.
            case 711:
                ToolsFragment toolsFragment1 = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_activity_tab");
                if (toolsFragment1 != null && mTabHost.getCurrentTab() == 4) {
                    ActivityLocation savedLocation = AppContext.get().getActivityLocation();
                    AppContext.get().setActivityLocation(null);
                    if (savedLocation != null) {
                        toolsFragment1.addSavedLocation(savedLocation);
                    } else {
                        toolsFragment1.updateLocationPopupToCurrentLocation();
                    }
                }
                break;
        }

    }

    /**
     * This is the second way into initializeLocationService, after a grant that arrives later;
     * checkForLocationPermissions covers the case where permission is already held.
     */
    @Override
    public void onPermissionsGranted(String[] permissions, int requestCode) {
        super.onPermissionsGranted(permissions, requestCode);
        initializeLocationService();
    }

    @Override
    public void onPermissionsDenied(String[] permissions, int requestCode) {
        // A denial adds nothing beyond the base handler, so no client is built and the location
        // fields stay unset.
        super.onPermissionsDenied(permissions, requestCode);
    }

    /**
     * Asks for fine and coarse location under request code 503. When checkForPermissions returns
     * true the client is built at once; otherwise the build waits for onPermissionsGranted.
     */
    private void checkForLocationPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (checkForPermissions(permissions, 503))
            initializeLocationService();
    }

    /**
     * Only fine location is checked here, unlike the request in checkForLocationPermissions, which
     * asks for both.
     */
    private void startLocationServices() {
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            initializeLocationService();
    }

    /**
     * Does nothing once a client exists. enableAutoManage ties the client to this activity's
     * lifecycle, and the explicit connect() starts the first connection, which leads to
     * onConnected and then requestLocationUpdate.
     */
    private void initializeLocationService() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, failedListener)
                    .addConnectionCallbacks(googleConnetionCallbacks)
                    .addOnConnectionFailedListener(failedListener)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Returns quietly without fine-location permission, because the fused provider would refuse
     * the request. The fastest interval lets fixes requested by other apps arrive as often as
     * every five minutes. The displacement filter drops fixes less than 100 meters from the last
     * one.
     */
    private void requestLocationUpdate() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(3600000); // 60 min
        mLocationRequest.setFastestInterval(300000); // 5 min
        mLocationRequest.setSmallestDisplacement(100); //100 meters
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
    }

    /**
     * Safe to call before the client exists or while it is disconnected, which matters because
     * onStop and the location listener both call it.
     */
    protected void stopLocationUpdates() {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The token is stored in the session first. The push-status request starts only when the token
     * is non-null and non-empty. The log line records only whether the token was present, not its
     * value.
     */
    private void sendDeviceToken() {
        SessionUtils.getInstance().setFcmToken(FirebaseInstanceId.getInstance().getToken());
        AppUtils.longInfo("Device Token: " + (null != SessionUtils.getInstance().getFcmToken() ? "received" : "missing"));
        if(null != SessionUtils.getInstance().getFcmToken() && !SessionUtils.getInstance().getFcmToken().isEmpty()) {
            mPushStatusTaskFragment.start();
        }
    }

    /**
     * All five tabs return the same content frame, so TabHost only switches indicators. The
     * content itself is the fragment that tabClicked places through pushFragments. Tab indices
     * follow the order added: 0 feed, 1 search, 2 notifications, 3 activity, 4 more.
     */
    public void initializeTabs() {

        // Set up the tabs
        TabHost.TabSpec newsFeedTab = mTabHost.newTabSpec("home_tab_newsfeed");
        newsFeedTab.setContent(tag -> findViewById(R.id.id_content_frame));
        newsFeedTab.setIndicator(createTabView(R.drawable.home_tab_newsfeed_drawable, "home_tab_newsfeed"));
        mTabHost.addTab(newsFeedTab);

        TabHost.TabSpec searchTab = mTabHost.newTabSpec("home_tab_search");
        searchTab.setContent(tag -> findViewById(R.id.id_content_frame));
        searchTab.setIndicator(createTabView(R.drawable.search_tab_drawable, "home_tab_search"));
        mTabHost.addTab(searchTab);

        TabHost.TabSpec notificationsTab = mTabHost.newTabSpec("home_tab_notifications");
        notificationsTab.setContent(tag -> findViewById(R.id.id_content_frame));
        notificationsTab.setIndicator(createTabView(R.drawable.home_tab_notif_drawable, "home_tab_notifications"));
        mTabHost.addTab(notificationsTab);

        TabHost.TabSpec groupsTab = mTabHost.newTabSpec("home_tab_activity");
        groupsTab.setContent(tag -> findViewById(R.id.id_content_frame));
        groupsTab.setIndicator(createTabView(R.drawable.home_tab_groups_drawable, "home_tab_activity"));
        mTabHost.addTab(groupsTab);

        TabHost.TabSpec moreTab = mTabHost.newTabSpec("home_tab_more");
        moreTab.setContent(tag -> findViewById(R.id.id_content_frame));
        moreTab.setIndicator(createTabView(R.drawable.home_tab_more_drawable, "home_tab_more"));
        mTabHost.addTab(moreTab);

        // TabWidget gives each indicator its own click listener in addTab, so tabClicked, which
        // replaces them with its own, runs only after the last addTab.
        mTabHost.setOnTabChangedListener(tabListener);
        // The feed fragment is pushed first. setCurrentTab then fires tabListener only when
        // mSelectedTab names a valid tab other than 0; for example, 4 leads to
        // tabClicked("home_tab_more").
        tabClicked("home_tab_newsfeed");
        mTabHost.setCurrentTab(mSelectedTab);
    }

    /**
     * Inflates one shared indicator layout and stores it in the field for its tag. Only the
     * notifications indicator has no label, and its count text view is captured. An unknown tag
     * leaves view null, so null is returned.
     */
    private View createTabView(int tabIcon, String tag) {
        // Custom indicator layout
        View view = null;
        String tabName = "";
        Resources resources = getResources();
        switch (tag) {
            case "home_tab_newsfeed":
                mNewsFeedView = LayoutInflater.from(this).inflate(R.layout.home_tab_indicator, mTabWidget, false);
                view = mNewsFeedView;
                tabName = resources.getString(R.string.home_tab_newsfeed);
                break;
            case "home_tab_search":
                mSearchView = LayoutInflater.from(this).inflate(R.layout.home_tab_indicator, mTabWidget, false);
                view = mSearchView;
                tabName = resources.getString(R.string.home_tab_search);
                break;
            case "home_tab_notifications":
                view = LayoutInflater.from(this).inflate(R.layout.home_tab_indicator, mTabWidget, false);
                mNotifView = view;
                tabName = null;
                break;
            case "home_tab_activity":
                mActivityView = LayoutInflater.from(this).inflate(R.layout.home_tab_indicator, mTabWidget, false);
                view = mActivityView;
                tabName = resources.getString(R.string.home_tab_groups);
                break;
            case "home_tab_more":
                mMoreView = LayoutInflater.from(this).inflate(R.layout.home_tab_indicator, mTabWidget, false);
                view = mMoreView;
                tabName = resources.getString(R.string.home_tab_more);
                break;
        }
        if (view != null) {
            ImageView tabIconImageView = (ImageView) view.findViewById(R.id.id_tab_icon);
            TextView tabNameTextView = (TextView) view.findViewById(R.id.id_tab_text);
            if (tag.equals("home_tab_notifications")) mNotifCountText = (CustomTextView) view.findViewById(R.id.id_tab_count_text);
            tabIconImageView.setBackgroundResource(tabIcon);
            // A null name hides the label entirely, so the notifications indicator shows only its
            // icon and count.
            if (tabName == null)
                tabNameTextView.setVisibility(View.GONE);
            else
                tabNameTextView.setText(tabName);
        }

        return view;
    }

    /**
     * Returns without doing anything after the state has been saved, because committing a
     * transaction then throws IllegalStateException. The tag passed in is how every callback later
     * finds this fragment.
     */
    public void pushFragments(Fragment fragment, String tag) {
        if (mIsAfterSaveInstanceState)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.id_content_frame, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Handles tab changes made through setCurrentTab. Direct taps on the indicators go through the
     * listeners that tabClicked attaches.
     */
    TabHost.OnTabChangeListener tabListener = tag -> tabClicked(tag);

    /**
     * First clears the selection on every indicator and gives each one a listener that calls back
     * into tabClicked. Then it turns the tag into a case code. Only the feed and more cases put a
     * fragment in the frame. Search, notifications and activity open other screens and leave the
     * highlight on whichever of more or feed owns the current tab.
     */
    private void tabClicked(String tag) {

        AppUtils.longInfo("Tab Clicked");
        // Reset
        ImageView tabNewsFeedImageView = null;
        ImageView tabSearchImageView = null;
        ImageView tabNotificationsImageView = null;
        ImageView tabActivityImageView = null;
        ImageView tabMoreImageView = null;

        if (mNewsFeedView != null) {
            tabNewsFeedImageView = (ImageView) mNewsFeedView.findViewById(R.id.id_tab_icon);
            tabNewsFeedImageView.setSelected(false);
            mNewsFeedView.setSelected(false);
            // The selected state is set only by the feed case below. A tap while the feed is
            // already showing therefore scrolls it to the top instead of pushing a new fragment.
            mNewsFeedView.setOnClickListener((v) -> {

                if (mNewsFeedView.isSelected()) {
                    NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
                    if (newsFeedFragment != null)
                        newsFeedFragment.scrollToTop();
                } else {
                    mTabHost.setCurrentTab(0);
                    tabClicked("home_tab_newsfeed");
                }
            });
        }

        if (mSearchView != null) {
            tabSearchImageView = (ImageView) mSearchView.findViewById(R.id.id_tab_icon);
            tabSearchImageView.setSelected(false);
            mSearchView.setSelected(false);
            mSearchView.setOnClickListener((v) -> tabClicked("home_tab_search"));
        }

        if (mNotifView != null) {
            tabNotificationsImageView = (ImageView) mNotifView.findViewById(R.id.id_tab_icon);
            tabNotificationsImageView.setSelected(false);
            mNotifView.setSelected(false);
            mNotifView.setOnClickListener((v) -> tabClicked("home_tab_notifications"));
        }

        if (mActivityView != null) {
            tabActivityImageView = (ImageView) mActivityView.findViewById(R.id.id_tab_icon);
            tabActivityImageView.setSelected(false);
            mActivityView.setSelected(false);
            mActivityView.setOnClickListener(v -> tabClicked("home_tab_activity"));
        }

        if (mMoreView != null) {
            tabMoreImageView = (ImageView) mMoreView.findViewById(R.id.id_tab_icon);
            tabMoreImageView.setSelected(false);
            mMoreView.setSelected(false);
            // Switches TabHost to index 4 before building the fragment, because the location
            // listener and several callbacks test for index 4.
            mMoreView.setOnClickListener(v -> {
                mTabHost.setCurrentTab(4);
                tabClicked("home_tab_more");
            });
        }

        // pos is a case code, not a TabHost index. For example, home_tab_notifications is tab
        // index 2 but pos 4. An unknown tag gives -1, matches no case, and leaves every indicator
        // unselected.
        int pos;

        switch (tag) {
            case "home_tab_newsfeed":
                pos = 2;
                break;
            case "home_tab_notifications":
                pos = 4;
                break;
            case "home_tab_more":
                pos = 1;
                break;
            case "home_tab_activity":
                pos = 0;
                break;
            case "home_tab_search":
                pos = 3;
                break;
            default:
                pos = -1;
        }

        switch (pos)
        {
            // The activity indicator is never marked selected here. The highlight returns to more
            // when tab 4 is current and to the feed otherwise, because the content frame still
            // holds that tab's fragment.
            case 0: // Activity and GlobalSearch fragments are special
                if (mActivityView != null)
                {
                    int currentTab = mTabHost.getCurrentTab();
                    if (currentTab == 4) {
                        mMoreView.setSelected(true);
                        tabMoreImageView.setSelected(true);
                    }
                    else
                    {
                        mNewsFeedView.setSelected(true);
                        tabNewsFeedImageView.setSelected(true);
                    }
                }

                if (tabActivityImageView != null)
                {
                    navigateToGlobalGroupList();
                }
                break;
            // The only case that rebuilds the feed fragment, passing mFilter to returnFragment.
            case 2:     // Newsfeed selected
                if (mNewsFeedView != null) mNewsFeedView.setSelected(true);
                if (tabNewsFeedImageView != null) tabNewsFeedImageView.setSelected(true);
                Fragment newFragment = returnFragment("fragment_tag_newsfeed_tab", mFilter);
                pushFragments(newFragment, "fragment_tag_newsfeed_tab");
                break;
            // Highlights more or the feed in the same way, then opens navigationToNewPost with
            // mNewsFeedProfile.
            case 4:     // Notifications selected
                if (mNotifView != null)
                {
                    int currentTab = mTabHost.getCurrentTab();
                    if (currentTab == 4) {
                        mMoreView.setSelected(true);
                        tabMoreImageView.setSelected(true);
                    }
                    else
                    {
                        mNewsFeedView.setSelected(true);
                        tabNewsFeedImageView.setSelected(true);
                    }
                }

                if (tabNotificationsImageView != null)
                {
                    navigationToNewPost(mNewsFeedProfile);
                }

                break;
            // Highlights more or the feed, then opens global search without changing the fragment
            // in the frame.
            case 3:
                if (mSearchView != null)
                {
                    int currentTab = mTabHost.getCurrentTab();
                    if (currentTab == 4) {
                        mMoreView.setSelected(true);
                        tabMoreImageView.setSelected(true);
                    }
                    else
                    {
                        mNewsFeedView.setSelected(true);
                        tabNewsFeedImageView.setSelected(true);
                    }
                }

                if (tabSearchImageView != null)
                {
                    navigateToGlobalSearch();
                }
                break;
            // The more fragment is built with a null filter.
            case 1:		// More selected
                if (mMoreView != null) mMoreView.setSelected(true);
                if (tabMoreImageView != null) tabMoreImageView.setSelected(true);
                pushFragments(returnFragment("fragment_tag_more_tab", null), "fragment_tag_more_tab");
                break;
        }
    }

    /**
     * Started with the application context, so the intent is not tied to this activity instance.
     */
    private void startUploadService(){
        Intent intent = new Intent(getApplicationContext(), PostUploadService.class);
        startService(intent);
    }

    /**
     * Starting the service as well as binding it keeps it alive apart from this activity's
     * binding, until stopPusherChatService runs.
     */
    private void startPusherChatService(){
        Intent intent = new Intent(this, PusherChatService.class);
        startService(intent);
    }

    public void doBindService() {

        Intent intent = new Intent(this, PusherChatService.class);
        // BIND_AUTO_CREATE creates the service if needed. The returned flag is true only when the
        // bind request was accepted.
        mChatServiceBound = bindService(intent, chatServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * onServiceConnected casts the binder to ChatBinder, which works only while the service runs
     * in this process. It then subscribes both channels. onServiceDisconnected only logs, so
     * mPusherChatService keeps its old reference.
     */
    public ServiceConnection chatServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            AppUtils.longInfo("PUSHER HOME : Service Connected");
            PusherChatService.ChatBinder binder = (PusherChatService.ChatBinder) service;
            mPusherChatService = binder.getService();
            subscribeToNotificationChannel();
            subscribeToGlobalMessageChannel();
        }


        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            AppUtils.longInfo("PUSHER HOME : Service Disconnected");
        }
    };

    private void stopPusherChatService(){
        Intent intent = new Intent(this, PusherChatService.class);
        stopService(intent);
    }

    /**
     * The channel name is the username plus a suffix; for a user "alex" it is
     * "alex-notification-created". If the channel is already subscribed, only the event is bound
     * again. If Pusher is not connected nothing happens, and this class does not try again.
     */
    private void subscribeToNotificationChannel() {

        String NotificationChannel = AppContext.get().getUser_2().getUsername() + "-notification-created";

        if(null != mPusherChatService && mPusherChatService.isPusherConnected())
        {
            if(mPusherChatService.isChannelSubscribed(NotificationChannel))
            {
                mPusherChatService.bindNotificationEventForChannel();
            }
            else{
                mPusherChatService.subscribeToNotificationChannel(NotificationChannel);
            }
        }
    }

    /**
     * Uses the same pattern as the notification channel with the "-message-created" suffix: bind
     * the event again when already subscribed, otherwise subscribe.
     */
    private void subscribeToGlobalMessageChannel() {

        String GlobalMessageChannel = AppContext.get().getUser_2().getUsername() + "-message-created";
        if(null != mPusherChatService && mPusherChatService.isPusherConnected())
        {
            if(mPusherChatService.isChannelSubscribed(GlobalMessageChannel))
            {
                mPusherChatService.bindGlobalMessageEventForChannel();
            }
            else{
                mPusherChatService.subscribeToGlobalMessageChannel(GlobalMessageChannel);
            }
        }
    }

    /**
     * Skipped when offline. The chat count request below starts without that check.
     */
    private void sendRequestToGetNotificationCount() {
        if (isConnected(false))
            mNotifCountTaskFragment.start();
    }

    /**
     * The count goes to the feed fragment, not to the notifications indicator.
     */
    @Override
    public void onNotificationCountSuccess(int count) {
        notifyTabOnUnreadNotifications(count);
    }

    //Get Chat Unread Count
    private void sendChatCountRequest() {
        mGetChatCountTaskFragment.start();
    }

    /**
     * No count is passed; setChatCount on the feed fragment takes no argument.
     */
    @Override
    public void onGetChatCountSuccess() {
        chatTabUnreadCountNotification();
    }

    /**
     * Only a session-out is shown. Any other failure is ignored.
     */
    @Override
    public void onGetChatCountFailed(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        }
    }

    @Override
    public void onNotificationCountFailed (WebResponse response) {
    }

    /**
     * Nothing happens when the feed fragment is not in the fragment manager, so a count that
     * arrives on another tab is not kept.
     */
    public void notifyTabOnUnreadNotifications(int count) {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null)
            newsFeedFragment.setNotificationCount(count);
    }

    /**
     * Called from onResume, the chat-count callback and the chat broadcast receiver.
     */
    public void chatTabUnreadCountNotification() {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null) {
            newsFeedFragment.setChatCount();
        }
    }

    /**
     * The list is updated even when another tab is showing. For example, after 20 posts a page of
     * 10 makes 30, while a refresh page of 10 leaves 10. The fragment and the progress dialog are
     * touched only when tab 0 is current.
     */
    @Override
    public void onMyTimelineSuccess(ArrayList<Post> list, boolean isRefresh) {
        if (isRefresh)
            mPostList.clear();
        mPostList.addAll(list);
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onTimelineSuccess(isRefresh);
            hideProgressDialog();
        }
    }

    /**
     * This is the error pattern used by most failure handlers: a session-out shows the session
     * error, an error code shows a dismissible alert, and any other code shows nothing.
     */
    @Override
    public void onMyTimelineFailed(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0) {
            newsFeedFragment.onTimelineFailed();
            hideProgressDialog();
        }
    }

    /**
     * Like the other feed callbacks, this forwards and hides the progress dialog only while tab 0
     * is current, so on another tab the dialog stays up.
     */
    @Override
    public void onNotifyPostSuccess(Post post) {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onNotifyPostSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Only a session-out gets a message; the fragment still gets the post back so it can undo its
     * local change.
     */
    @Override
    public void onNotifyPostFailed(WebResponse response, Post post) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        }
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onNotifyPostFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Forwards the post returned by the like task to the feed fragment.
     */
    @Override
    public void onPostLikeSuccess(Post post) {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onPostLikeSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Shows a message only on session-out, then hands the post back to the feed fragment.
     */
    @Override
    public void onPostLikeFailed(Post post, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        }
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onPostLikeFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * The server message is dropped; only the post is forwarded.
     */
    @Override
    public void onReportPostSuccess(Post post, String message) {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onReportPostSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Uses the standard error pattern, then forwards the post to the feed fragment.
     */
    @Override
    public void onReportPostFailed(Post post, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onReportPostFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Forwards the deleted post; the message is not shown.
     */
    @Override
    public void onDeletePostSuccess(Post post, String message) {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onDeletePostSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Uses the standard error pattern, then hands the post back to the feed fragment.
     */
    @Override
    public void onDeletePostFailed(Post post, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onDeletePostFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Unlike the other success handlers, this one shows the server's message, and only while tab 0
     * is current.
     */
    @Override
    public void onUnShareSuccess(Post post, String message) {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            showDismissiveAlerts(message);
            newsFeedFragment.onUnShareSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Uses the standard error pattern, then hands the post back to the feed fragment.
     */
    @Override
    public void onUnShareFailed(Post post, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0)
        {
            newsFeedFragment.onUnShareFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * The progress dialog is hidden before forwarding here, in the opposite order to the other
     * feed callbacks.
     */
    @Override
    public void onYuduLinkSuccess(String yuduLink, Profile.ProfileType profileType, long itemId) {
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0) {
            hideProgressDialog();
            newsFeedFragment.onYuduLinkSuccess(yuduLink, profileType, itemId);
        }
    }

    /**
     * Uses the standard error pattern; the link is passed back so the fragment knows which request
     * failed.
     */
    @Override
    public void onYuduLinkFailed(String yuduLink, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_newsfeed_tab");
        if (newsFeedFragment != null && mTabHost.getCurrentTab() == 0) {
            hideProgressDialog();
            newsFeedFragment.onYuduLinkFailed(yuduLink);
        }
    }

    /**
     * Uses the same append or clear-then-append rule as the timeline, gated on tab index 2, the
     * notifications tab.
     */
    @Override
    public void onNotificationsGetSuccess(ArrayList<Notification> list, boolean isRefresh) {
        if (isRefresh)
            mNotificationsList.clear();
        mNotificationsList.addAll(list);
        NotificationsFragment notificationsFragment = (NotificationsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null && mTabHost.getCurrentTab() == 2) {
            notificationsFragment.onNotificationsGetSuccess(isRefresh);
        }
    }

    /**
     * Uses the standard error pattern, then tells the notifications fragment if tab 2 is current.
     */
    @Override
    public void onNotificationsGetFailed(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(response.getMessage());
        }

        NotificationsFragment notificationsFragment = (NotificationsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null && mTabHost.getCurrentTab() == 2) {
            notificationsFragment.onNotificationsGetFailed();
        }
    }

    /**
     * The stored badge total drops by the number shown in the notifications indicator, with 0 as
     * the floor. For example, stored 7 with "3" shown gives 4, and stored 2 with "5" shown gives
     * 0. An empty label counts as 0. The result is saved and the feed count is reset to 0.
     */
    @Override
    public void onNotificationMarkSuccess(String message) {
        int unreadCount;
        if (mNotifCountText.getText() == null || mNotifCountText.getText().toString().isEmpty()) {
            unreadCount = 0;
        } else {
            unreadCount = Integer.valueOf(mNotifCountText.getText().toString());
        }

        int notificationCount = mPreferences.getInt("notification_count",0);

        if (notificationCount > unreadCount) {
            notificationCount = notificationCount - unreadCount;
            NotificationBadgeUtils.setBadge(this, notificationCount);
        } else {
            notificationCount = 0;
            NotificationBadgeUtils.setBadge(this, notificationCount);
        }

        mPreferences.edit().putInt("notification_count", notificationCount).apply();
        notifyTabOnUnreadNotifications(0);
    }

    /**
     * Only a session-out is reported; the stored badge count is left unchanged.
     */
    @Override
    public void onNotificationMarkFailed(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        }
    }

    /**
     * The dialog is hidden whichever tab is current, unlike the feed callbacks.
     */
    @Override
    public void onNotificationDeleteSuccess(long notificationId) {
        NotificationsFragment notificationsFragment = (NotificationsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null && mTabHost.getCurrentTab() == 2) {
            notificationsFragment.onNotificationDeleteSuccess(notificationId);
        }
        hideProgressDialog();
    }

    /**
     * The dialog is hidden before any alert is shown.
     */
    @Override
    public void onNotificationDeleteFailed(WebResponse response) {
        hideProgressDialog();
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(response.getMessage());
        }

        NotificationsFragment notificationsFragment = (NotificationsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null && mTabHost.getCurrentTab() == 2) {
            notificationsFragment.onNotificationDeleteFailed();
        }
    }

    /**
     * Forwarded only while tab index 3 is current.
     */
    @Override
    public void onGetWeatherLayerValidTimesSuccess(ArrayList<String> validTimes) {
        ToolsFragment toolsFragment = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_activity_tab");
        if (toolsFragment != null && mTabHost.getCurrentTab() == 3) {
            toolsFragment.onGetWeatherLayerValidTimesSuccess(validTimes);
        }
    }

    /**
     * Shows the message directly, whichever tab is current.
     */
    @Override
    public void onGetWeatherAccountSettingsFailed(String errorMessage) {
        showDismissiveAlerts(errorMessage);
    }

    /**
     * Like the valid-times callback, forwarded only while tab 3 is current.
     */
    @Override
    public void onGetLocationForecastSuccess(Weather weather, ArrayList<ScentZone> zones) {
        ToolsFragment toolsFragment = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_activity_tab");
        if (toolsFragment != null && mTabHost.getCurrentTab() == 3) {
            toolsFragment.onGetLocationForecastSuccess(weather, zones);
        }
    }

    /**
     * A failed forecast shows nothing and forwards nothing.
     */
    @Override
    public void onGetLocationForecastFailed() {}

    /**
     * The session and badge are cleared before the login screen opens.
     */
    @Override
    public void onLogoutSuccess() {
        SessionUtils.getInstance().cleanupSession(AppContext.get());
        NotificationBadgeUtils.clearBadge(this);
        hideProgressDialog();
        navigateToLogin();
    }

    /**
     * Uses the standard error pattern; the more fragment is told only while tab 4 is current.
     */
    @Override
    public void onLogoutFailed(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(response.getMessage());
        }
        MoreFragment moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_more_tab");
        if (moreFragment != null && mTabHost.getCurrentTab() == 4) {
            moreFragment.onLogoutFailed();
        }

    }

    /**
     * The clear-task and new-task flags remove this task's activities, so back from login cannot
     * return here. finish() also ends this one.
     */
    public void navigateToLogin() {
        Intent logoutIntent = new Intent(HomeActivity.this, LoginActivity.class);
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(logoutIntent);
        finish();
    }

    /**
     * Receives counts broadcast on the notification action. The feed count is always updated, and
     * the list is refreshed as described below.
     */
    private class PusherNotificationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing count extra arrives as -1 and is passed on unchanged. The list refreshes
            // only when tab 2 is current and the notifications fragment exists.
            int notificationCount = intent.getIntExtra("intent_pusher_notif_data", -1);
            notifyTabOnUnreadNotifications(notificationCount);
            BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_notifications_tab");

            if (mTabHost.getCurrentTab() == 2 && baseFragment != null) {
                NotificationsFragment notfnFragment = (NotificationsFragment) baseFragment;
                notfnFragment.onNewNotificationReceived();
            }

            // Logs the raw extra, including -1 when it is missing.
            AppUtils.longInfo(notificationCount + " Notification Count");
        }
    }

    /**
     * Updates the feed's chat badge on every broadcast. The chat list refreshes in place only when
     * tab 3 is current and the chat fragment exists. Otherwise both cached chat lists are emptied,
     * so they no longer hold entries from before this update.
     */
    private class PusherChatUnreadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            chatTabUnreadCountNotification();
            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_chat_tab");
            if (mTabHost.getCurrentTab() == 3 && chatFragment != null) {
                chatFragment.refreshChatList();
            } else {
                mChatFriendsList.clear();
                mChatSearchList.clear();
            }
        }
    }
}
