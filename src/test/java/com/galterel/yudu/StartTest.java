package com.galterel.yudu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galterel.yudu.activities.LoginActivity;

import org.junit.Test;

/**
 * The start command: the launcher on a fresh install reaches the login screen.
 */
public class StartTest extends AppTestBase {
    @Test
    public void freshInstallReachesLogin() {
        Activity screen = launchApp();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        assertTrue(screen instanceof LoginActivity);
    }
}
