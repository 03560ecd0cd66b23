package com.galterel.yudu.core;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Observer whose callbacks run when the application moves between the
 * foreground and the background state.
 *
 * An instance is created in {@link AppContext} and registered with the process lifecycle.
 */

public class AppLifecycleListener implements  LifecycleObserver{

    /**
     * Subclasses that override these should call super to keep the log lines, as AppContext does.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.e("Yudu App", "ON Foreground");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.e("Yudu App", "ON Background");
    }



}
