package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.core.AppContext;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Account jobs from the app's start against the replacement server.
 */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void savedSessionOpensHomeOrInterests() throws Exception {
        JSONObject data = register("ann", "secret1");
        saveSession("ann@example.com", data.getString("token"));
        Activity screen = launchApp();
        assertTrue(screen instanceof ChooseInterestActivity);
        assertEquals("ann", AppContext.get().getUser_2().getUsername());

        call("POST", "interests", data.getString("token"), new JSONObject().put("interests", "1,2"));
        assertTrue(launchApp() instanceof HomeActivity);
    }
}
