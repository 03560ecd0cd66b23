package com.galterel.yudu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.activities.SplashActivity;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.server.ReplacementServer;
import com.galterel.yudu.services.PostUploadService;
import com.galterel.yudu.services.PusherChatService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the app from its launcher against the replacement server, as the host would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected ReplacementServer mServer;
    private final java.util.List<Service> mServices = new java.util.ArrayList<>();

    @Before
    public void startServer() throws Exception {
        mServer = ReplacementServer.start(8080);
        // FileProvider keeps the first test's data directory as its root; each test has a new one.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Robolectric hands bindService a null binder: register the service's own, as Android would.
        for (Class<? extends Service> cls : Arrays.asList(PusherChatService.class, PostUploadService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            mServices.add(service);
            shadowOf(AppContext.get()).setComponentNameAndServiceForBindServiceForIntent(new Intent(AppContext.get(), cls),
                    new ComponentName(AppContext.get(), cls), service.onBind(null));
        }
    }

    @After
    public void stopServer() throws Exception {
        // Ends the services' connections, so that a later test's server gets none of them.
        for (Service service : mServices) service.onDestroy();
        mServer.stop();
    }

    /** Runs the splash to its end and returns the screen it opens. */
    protected Activity launchApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, 10);
    }

    /** Waits (idling the main looper) up to the given seconds for the activity to start another one, and starts it. */
    protected Activity next(Activity from, int seconds) {
        Intent[] intent = new Intent[1];
        // Permission requests show up as started activities too; the screen is the next other one.
        waitUntil(seconds, () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent[0].getAction()));
        return start(intent[0]);
    }

    protected Activity start(Intent intent) {
        if (intent.getComponent() == null) throw new AssertionError("implicit: " + intent);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void waitUntil(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a user on the server; returns the envelope's data (token, user). */
    protected static JSONObject register(String username, String password) throws Exception {
        JSONObject body = new JSONObject().put("first_name", "Ann").put("last_name", username).put("email", username + "@example.com")
                .put("username", username).put("password", password).put("gender", "female").put("birthday", "1990-04-02");
        return call("POST", "register", null, body).getJSONObject("data");
    }

    /** Leaves a saved session in the app's preferences, as a login would. */
    protected static void saveSession(String email, String token) {
        AppContext.get().getSharedPreferences("yudu_preference", 0).edit().putBoolean("has_previous_login", true)
                .putString("preference_login_email", email).putString("preference_login_token", token).commit();
    }

    /** The message of the dialog on screen. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Calls the server as another client; returns the envelope. */
    protected static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/mobileapi/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Registers a user with interests and saves its session, so that launchApp() reaches HomeActivity; returns data. */
    protected static JSONObject signIn(String username) throws Exception {
        JSONObject data = register(username, "secret1");
        call("POST", "interests", data.getString("token"), new JSONObject().put("interests", "1,2"));
        saveSession(username + "@example.com", data.getString("token"));
        return data;
    }

    /** The other user asks the user for friendship, and the user confirms: they are friends on the server. */
    protected static void befriend(String token, long timelineId, String otherToken, long otherTimelineId) throws Exception {
        call("POST", "friend/" + timelineId, otherToken, null);
        call("POST", "friend-requests/" + otherTimelineId, token, null);
    }

    /** Writes a real JPEG image into the file (making its folder) and returns the file. */
    protected static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /**
     * Waits until the screen shows the first page of its feed (the paging moves before the rows
     * arrive), so the list no longer redraws its rows under a tap.
     */
    protected static void loaded(Activity screen, Pagination paging) {
        View progress = screen.findViewById(R.id.id_progressbar_container);
        waitUntil(10, () -> paging.getCurrentPage() > 0 && progress.getVisibility() == View.GONE);
    }

    /** The row at the adapter position of the list, scrolled into view; null while the list has no such row. */
    protected static View row(RecyclerView list, int position) {
        idle();
        if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return null;
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of the TextView with the id inside the view; null without the view. */
    protected static String text(View parent, int id) {
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the screen's field and types the text into it, as a user would. */
    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** Taps the field with the id inside the view (a screen or a list row) and types the text into it. */
    protected static void type(View parent, int id, String text) {
        EditText field = parent.findViewById(id);
        tap(field);
        field.setText(text);
    }

    /**
     * Taps the view as a finger would, at its centre: scrolled into view first, it must be shown,
     * have a size and lie on its window; the touch goes to whatever is on top there. It is scrolled
     * again for up to two seconds while the screen settles (a late image can move a row down).
     */
    protected static void tap(View view) {
        Rect r = new Rect();
        View root = view.getRootView();
        try {
            waitUntil(2, () -> {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                idle();
                return view.isShown() && view.getGlobalVisibleRect(r) && r.intersect(0, 0, root.getWidth(), root.getHeight());
            });
        } catch (AssertionError timedOut) {
            throw new AssertionError("can't be tapped: " + view + " at " + r);
        }
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps the home screen's tab at the index: newsfeed 0, search 1, notifications 2, groups 3, more 4. */
    protected static void tapTab(Activity home, int index) {
        tap(((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index));
    }

    /** Waits until the server has confirmed the app's Pusher subscription to the channel. */
    protected void waitSubscribed(String channel) {
        com.pusher.client.Pusher pusher = org.robolectric.util.ReflectionHelpers.getField(mServices.get(0), "mPusher");
        waitUntil(5, () -> pusher.getChannel(channel) != null && pusher.getChannel(channel).isSubscribed());
    }

    /** Taps the item of the popup menu on screen whose title contains the text. */
    protected static void clickMenuItem(String text) {
        android.widget.ListView list = listIn(shadowOf(AppContext.get()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle().toString().contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static android.widget.ListView listIn(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
