/*
 * Starts the analytics service on a Robolectric MainActivity with an empty parameter table, logs
 * an event, and checks that a log line under the FirebaseAnalytics tag carries both the event name
 * and its parameter, written as level=3.
 */
package com.elrozo.android.kr.service.impl.firebase_a;

import static org.junit.Assert.assertTrue;

import com.mitanor.authentication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class KRFirebaseAnalyticsTest {

    @Test
    public void loggedEventReachesTheLogWithItsParameter() {
        KRFirebaseAnalytics analytics = new KRFirebaseAnalytics();
        analytics.initService(new Hashtable<String, String>(), Robolectric.buildActivity(MainActivity.class).setup().get());
        analytics.logAnalyticsEvent("level_start", "level", "3");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The test passes if any single log line holds both the name and the pair.
            logged |= item.msg.contains("level_start") && item.msg.contains("level=3");
        }
        assertTrue(logged);
    }
}
