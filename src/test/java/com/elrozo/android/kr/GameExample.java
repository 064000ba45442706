/*
 * Runs the services end to end on a Robolectric MainActivity. It starts AdColony, Chartboost,
 * Firebase Analytics and Play Billing services from one shared parameter table. It then shows a
 * video ad from each ad service, logs an analytics event and prints the log lines it produced, and
 * finally syncs two offered products and tries one unpaid purchase. Each request id is polled
 * through KRRequestsManager, with the main looper idled between polls so that posted answers get
 * delivered, and the request is deleted after it is read. Results go to standard output; nothing
 * is asserted.
 */
package com.elrozo.android.kr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.elrozo.android.kr.service.IKRServiceAd;
import com.elrozo.android.kr.service.KRRequestsManager;
import com.elrozo.android.kr.service.impl.adcolony.KRAdColony;
import com.elrozo.android.kr.service.impl.chartboost.KRChartboost;
import com.elrozo.android.kr.service.impl.firebase_a.KRFirebaseAnalytics;
import com.elrozo.android.kr.service.impl.gpiab.KRGpiab;
import com.mitanor.authentication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;

/**
 * The start: Android (Robolectric) launches MainActivity, then this does the game's part with the
 * services on that activity. Run with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** Polls a request as the game does, letting the main thread run between polls. */
    private static void poll(String what, int id) {
        int status = KRRequestsManager.getInstance().getRequestStatus(id);
        // KRRequestsManagerTest shows that 1 means pending, 0 done, an error code failed and -1
        // unknown. The loop idles at most ten times, so a request that is never answered is
        // printed with status 1.
        for (int i = 0; status == 1 && i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            status = KRRequestsManager.getInstance().getRequestStatus(id);
        }
        System.out.println(what + ": request " + id + " status " + status);
        // Removes the request from the shared singleton once its status has been read.
        KRRequestsManager.getInstance().deleteRequest(id);
    }

    private static void showAd(String name, IKRServiceAd ad) {
        // The ad is cached first because RewardedVideoTest shows that AdColony returns -1 and
        // makes no request when no fresh ad is cached.
        ad.cacheVideoAd();
        System.out.println(name + " hasVideoAd: " + ad.hasVideoAd());
        poll(name + " createRequestShowVideoAd", ad.createRequestShowVideoAd());
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("launched " + activity.getClass().getSimpleName());
        // Every service gets the whole table, and each one reads its own keys from it.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("adcolony_appid", "app1");
        params.put("adcolony_zoneids", "zone1");
        params.put("chartboost_appid", "app2");
        params.put("chartboost_signature", "signature2");

        KRAdColony adColony = new KRAdColony();
        KRChartboost chartboost = new KRChartboost();
        KRFirebaseAnalytics analytics = new KRFirebaseAnalytics();
        KRGpiab gpiab = new KRGpiab();
        System.out.println("AdColony initService: " + adColony.initService(params, activity));
        System.out.println("Chartboost initService: " + chartboost.initService(params, activity));
        System.out.println("Firebase Analytics initService: " + analytics.initService(params, activity));
        System.out.println("GPIAB initService: " + gpiab.initService(params, activity));
        // Delivers the posted billing setup answer; KRGpiabTest shows GPIAB reports 0 before this
        // idle and 1 after it.
        shadowOf(Looper.getMainLooper()).idle();

        showAd("AdColony", adColony);
        showAd("Chartboost", chartboost);

        analytics.logAnalyticsEvent("level_start", "level", "3");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            System.out.println("analytics log: " + item.msg);
        }

        System.out.println("GPIAB getServiceStatus: " + gpiab.getServiceStatus());
        // The billing stub offers only products added this way. Prices are in micros, so 990000
        // matches the $0.99 shown.
        BillingClient.offerProduct("gems_small", "Small gems", "100 gems", "$0.99", 990000, "USD");
        BillingClient.offerProduct("gems_large", "Large gems", "1000 gems", "$4.99", 4990000, "USD");
        // The skus are passed as one comma-separated string.
        poll("GPIAB createRequestSyncProducts", gpiab.createRequestSyncProducts("gems_small,gems_large"));
        System.out.print("GPIAB getCachedProducts:\n" + gpiab.getCachedProducts());
        // payNextPurchase was not called, so the stub answers USER_CANCELED; KRGpiabTest shows
        // such a request still ends with status 0 and nothing owned.
        poll("GPIAB createRequestPurchaseProduct (unpaid)", gpiab.createRequestPurchaseProduct("gems_small"));
        System.out.println("GPIAB queryPurchases: [" + gpiab.queryPurchases() + "]");
        // KRGpiabTest shows getServiceStatus drops back to 0 after this call.
        gpiab.onDestroy();
        chartboost.onDestroy();
    }
}
