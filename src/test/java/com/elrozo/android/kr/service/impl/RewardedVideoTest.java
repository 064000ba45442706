/*
 * Drives the AdColony and Chartboost rewarded-video services against the ad SDK stubs on a
 * Robolectric MainActivity, and checks the final status of each show request through
 * KRRequestsManager. The helpers build a parameter table, start a service and idle the main looper
 * so posted SDK answers run, then read and delete a request's status. The cases cover a reward
 * completing the request, failure when the ad is closed early or nothing is cached, init needing
 * both keys, no AdColony request without a fresh ad, and back presses reaching Chartboost only
 * once it has started.
 */
package com.elrozo.android.kr.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.elrozo.android.kr.service.KRRequest;
import com.elrozo.android.kr.service.KRRequestsManager;
import com.elrozo.android.kr.service.impl.adcolony.KRAdColony;
import com.elrozo.android.kr.service.impl.chartboost.KRChartboost;
import com.mitanor.authentication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    /**
     * JUnit makes a fresh instance for each test method, so each test runs its services on its own
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final KRRequestsManager requests = KRRequestsManager.getInstance();

    /**
     * Even positions hold keys and odd positions hold their values, so params("a","1","b","2")
     * gives a=1 and b=2. An odd count throws ArrayIndexOutOfBoundsException at keysAndValues[i +
     * 1].
     */
    private static Hashtable<String, String> params(String... keysAndValues) {
        Hashtable<String, String> params = new Hashtable<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles before reading so that answers posted on the main looper have arrived, then deletes
     * the request so the shared manager does not keep it.
     */
    private int finalStatus(int id) {
        idle();
        int status = requests.getRequestStatus(id);
        requests.deleteRequest(id);
        return status;
    }

    private KRAdColony startedAdColony() {
        KRAdColony adColony = new KRAdColony();
        assertTrue(adColony.initService(params("adcolony_appid", "app", "adcolony_zoneids", "zone"), activity));
        // Delivers anything that was posted during initService before the test uses the service.
        idle();
        return adColony;
    }

    private KRChartboost startedChartboost() {
        KRChartboost chartboost = new KRChartboost();
        assertTrue(chartboost.initService(params("chartboost_appid", "app", "chartboost_signature", "sig"), activity));
        idle();
        return chartboost;
    }

    @Test
    public void adColonyRewardCompletesTheShowRequest() {
        KRAdColony adColony = startedAdColony();
        adColony.cacheVideoAd();
        assertTrue(adColony.hasVideoAd());
        int id = adColony.createRequestShowVideoAd();
        // The status is still 1 here because the stub posts the reward and the close; they run
        // only when finalStatus idles.
        assertEquals(1, requests.getRequestStatus(id));
        assertEquals(0, finalStatus(id));
    }

    @Test
    public void adColonyAdClosedBeforeTheRewardFailsTheShowRequest() {
        KRAdColony adColony = startedAdColony();
        adColony.cacheVideoAd();
        // The stub skips the reward for the next ad shown, so only the close arrives.
        AdColony.closeNextAdEarly();
        assertEquals(KRRequest.REQ_ERR_AD_REWARD_CLOSED_EARLY, finalStatus(adColony.createRequestShowVideoAd()));
    }

    @Test
    public void chartboostCompletedVideoCompletesTheShowRequest() {
        KRChartboost chartboost = startedChartboost();
        chartboost.cacheVideoAd();
        assertTrue(chartboost.hasVideoAd());
        assertEquals(0, finalStatus(chartboost.createRequestShowVideoAd()));
    }

    @Test
    public void initNeedsBothParams() {
        // For both services, either key on its own is refused.
        assertFalse(new KRAdColony().initService(params("adcolony_appid", "app"), activity));
        assertFalse(new KRAdColony().initService(params("adcolony_zoneids", "zone"), activity));
        assertFalse(new KRChartboost().initService(params("chartboost_appid", "app"), activity));
        assertFalse(new KRChartboost().initService(params("chartboost_signature", "sig"), activity));
    }

    @Test
    public void adColonyShowWithoutAFreshAdMakesNoRequest() {
        KRAdColony adColony = startedAdColony();
        int before = requests.getRequestsByType(KRRequest.REQ_TYPE_AD_REWARD_SHOW).size();
        // Nothing has been cached yet, so no request is made and -1 is returned.
        assertEquals(-1, adColony.createRequestShowVideoAd());
        adColony.cacheVideoAd();
        // The one real request is deleted at once, so the counts before and after match only if
        // neither -1 call added a request. Showing the ad expired it, which is why hasVideoAd is
        // false afterwards.
        requests.deleteRequest(adColony.createRequestShowVideoAd());
        assertFalse(adColony.hasVideoAd());
        assertEquals(-1, adColony.createRequestShowVideoAd());
        assertEquals(before, requests.getRequestsByType(KRRequest.REQ_TYPE_AD_REWARD_SHOW).size());
        // Runs the posted reward and close of the ad that was shown above.
        idle();
    }

    @Test
    public void chartboostShowWithNothingCachedFails() {
        KRChartboost chartboost = startedChartboost();
        // cacheVideoAd was never called, yet a request is still made, and it ends in
        // REQ_ERR_AD_REWARD_SHOW.
        assertEquals(KRRequest.REQ_ERR_AD_REWARD_SHOW, finalStatus(chartboost.createRequestShowVideoAd()));
    }

    @Test
    public void backPressReachesChartboostOnlyOnceStartedAndDismissesTheVideo() {
        KRChartboost started = startedChartboost();
        started.cacheVideoAd();
        int id = started.createRequestShowVideoAd();
        // The looper is never idled after this service's initService, and its back press is not
        // taken.
        KRChartboost starting = new KRChartboost();
        starting.initService(params("chartboost_appid", "app", "chartboost_signature", "sig"), activity);
        assertFalse(starting.onBackPressed());
        // The started service takes the back press while its video shows, which ends the request
        // as closed early. A second press has nothing left to dismiss.
        assertTrue(started.onBackPressed());
        assertEquals(KRRequest.REQ_ERR_AD_REWARD_CLOSED_EARLY, finalStatus(id));
        assertFalse(started.onBackPressed());
    }
}
