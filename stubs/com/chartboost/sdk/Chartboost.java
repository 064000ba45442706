// Stand-in for the Chartboost SDK, which no reachable registry serves: once started it caches a
// rewarded video for any location and plays a cached one once, to the end unless the back press
// dismisses it. No ad network is reached. The delegate is called on the main looper.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static boolean sStarted = false;
    private static ChartboostDelegate sDelegate;
    private static final Set<String> sCached = new HashSet<>();
    private static boolean sOnScreen = false;

    public static void startWithAppId(Context context, String appId, String appSignature) {
        sStarted = true;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static boolean hasRewardedVideo(String location) {
        return sCached.contains(location);
    }

    public static void cacheRewardedVideo(final String location) {
        if (!sStarted) {
            fail(location, CBImpressionError.SESSION_NOT_STARTED);
            return;
        }
        sCached.add(location);
        post(new Runnable() {
            @Override
            public void run() {
                sDelegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        if (!sCached.remove(location)) {
            fail(location, CBImpressionError.NO_AD_FOUND);
            return;
        }
        sOnScreen = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (sOnScreen) {
                    sOnScreen = false;
                    sDelegate.didCompleteRewardedVideo(location, 1);
                }
                sDelegate.didDismissRewardedVideo(location);
            }
        });
    }

    /**
     * True when a video on screen took the back press; that video is dismissed unwatched.
     */
    public static boolean onBackPressed() {
        boolean onScreen = sOnScreen;
        sOnScreen = false;
        return onScreen;
    }

    private static void fail(final String location, final CBImpressionError error) {
        post(new Runnable() {
            @Override
            public void run() {
                sDelegate.didFailToLoadRewardedVideo(location, error);
            }
        });
    }

    private static void post(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sDelegate != null) {
                    callback.run();
                }
            }
        });
    }
}
