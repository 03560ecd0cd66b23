package com.galterel.yudu;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a device: each tab's indicator goes into the TabWidget
 * at the bottom of the home screen, where a user taps it. (Robolectric's own shadow of TabHost
 * puts the indicators on top of the screen's content instead.)
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {
    /** The tab's own spec, which TabHost asks for its indicator. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
