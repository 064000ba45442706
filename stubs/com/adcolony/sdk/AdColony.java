// Stand-in for the AdColony SDK, which no reachable registry serves: it keeps the configured
// zones and fills a request for one of them at once. No ad network is reached.
package com.adcolony.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

public class AdColony {
    private static List<String> sZoneIds;
    static AdColonyRewardListener sRewardListener;
    static boolean sCloseNextEarly = false;

    /**
     * Test control: the player closes the next ad shown before its reward.
     */
    public static void closeNextAdEarly() {
        sCloseNextEarly = true;
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        sZoneIds = Arrays.asList(zoneIds);
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (sZoneIds == null) {
            return false;
        }
        if (sZoneIds.contains(zoneId)) {
            listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        } else {
            listener.onRequestNotFilled(new AdColonyZone());
        }
        return true;
    }
}
