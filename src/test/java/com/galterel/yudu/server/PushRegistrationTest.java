package com.galterel.yudu.server;

import static org.junit.Assert.assertEquals;

import com.galterel.yudu.AppTestBase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

/**
 * Opening the home screen registers the device's push token with the backend.
 */
public class PushRegistrationTest extends AppTestBase {
    @Test
    public void homeRegistersThePushToken() throws Exception {
        signIn("ann");
        launchApp();
        Db.U user = mServer.mDb.mUsers.get(0);
        waitUntil(10, () -> !user.mPushToken.isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.mPushToken);
    }
}
