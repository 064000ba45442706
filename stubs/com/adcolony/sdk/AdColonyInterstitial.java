// Stand-in for the AdColony SDK: an ad plays once, then it is expired. The reward (unless the ad
// is closed early) and the close arrive on the main looper after show returns.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mExpired = false;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
    }

    public boolean isExpired() {
        return mExpired;
    }

    public boolean show() {
        if (mExpired) {
            return false;
        }
        mExpired = true;
        final boolean rewarded = !AdColony.sCloseNextEarly;
        AdColony.sCloseNextEarly = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rewarded && AdColony.sRewardListener != null) {
                    AdColony.sRewardListener.onReward(new AdColonyReward(mZoneId));
                }
                mListener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    @Override
    public String toString() {
        return "AdColonyInterstitial(" + mZoneId + ")";
    }
}
