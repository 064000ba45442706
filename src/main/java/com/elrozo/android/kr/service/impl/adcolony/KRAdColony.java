/*
 * Connects AdColony rewarded interstitials to the request tracker. initService validates the app
 * id and zone ids, then posts configuration and the reward listener to the main looper.
 * cacheVideoAd must follow initService, since it reads the stored params; it requests an ad whose
 * fill callback keeps it for createRequestShowVideoAd. Both the reward and close callbacks act on
 * every AdColony show request by service and type, not by id, so overlapping show requests resolve
 * together.
 */
package com.elrozo.android.kr.service.impl.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elrozo.android.kr.service.IKRService;
import com.elrozo.android.kr.service.IKRServiceAd;
import com.elrozo.android.kr.service.KRRequest;
import com.elrozo.android.kr.service.KRRequestsManager;

import java.util.Hashtable;

/**
 * Rewarded video through AdColony. A show request completes in onReward; one still pending when
 * the ad closes fails as closed early.
 */
public class KRAdColony implements IKRService, IKRServiceAd {

    private static final String TAG = "services.KRAdColony";

    /**
     * Set once the params check out; AdColony.configure may not have run yet, because it is only
     * posted to the main thread.
     */
    public boolean mActive = false;
    /**
     * Filled asynchronously by onRequestFilled and cleared at the start of each cacheVideoAd, so
     * hasVideoAd reads false while a load is in flight.
     */
    private AdColonyInterstitial mAdColonyCachedAd = null;
    private Hashtable<String, String> mServiceParams;

    public KRAdColony() {

    }

    @Override
    public boolean initService(final Hashtable<String, String> serviceParams, final Activity activity) {
        // Save service params
        mServiceParams = serviceParams;

        // Get app id
        final String appId = serviceParams.get("adcolony_appid");
        if(appId == null ) {
            Log.e(TAG, "service params missing: adcolony_appid or adcolony_zoneids");
            return false;
        }

        // Get zone ids
        final String zoneIds = serviceParams.get("adcolony_zoneids");
        if(zoneIds == null ) {
            Log.e(TAG, "service params missing: adcolony_appid or adcolony_zoneids");
            return false;
        }

        // Create listeners
        final AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                Log.d(TAG, "AdColonyRewardListener.onReward:" + reward);
                // setDone zeroes pending but keeps any error code, so a request already failed by
                // onClosed still reports the closed-early error.
                KRRequestsManager.getInstance().markRequestsDoneByType(KRRequest.SRV_ADCOLONY, KRRequest.REQ_TYPE_AD_REWARD_SHOW);
            }
        };

        // Configure AdColony
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdColony.configure (activity, appId, zoneIds);
                AdColony.setRewardListener (rewardListener);
            }
        });


        mActive = true;
        return true;
    }

    @Override
    public boolean hasVideoAd() {
        // An expired ad counts as missing, so the caller must call cacheVideoAd again before
        // showing.
        if ((null == mAdColonyCachedAd) ||(mAdColonyCachedAd.isExpired())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void cacheVideoAd() {


        // Create listener
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener () {
            // Ad has loaded...
            public void onRequestFilled (AdColonyInterstitial ad){
                Log.d(TAG, "AdColonyInterstitialListener.onRequestFilled " + ad);
                mAdColonyCachedAd = ad;
            }

            // Ad has failed to load...
            public void onRequestNotFilled (AdColonyZone zone){
                Log.d(TAG, "AdColonyInterstitialListener.onRequestNotFilled");
            }

            // Ad was closed...
            public void onClosed (AdColonyInterstitial ad){
                Log.d(TAG, "AdColonyInterstitialListener.onClosed "  + ad);
                // Only requests still pending are failed, so a close that follows the reward
                // leaves the completed request as success.
                KRRequestsManager.getInstance().markRequestsErrorByType(KRRequest.SRV_ADCOLONY, KRRequest.REQ_TYPE_AD_REWARD_SHOW,
                        KRRequest.REQ_ERR_AD_REWARD_CLOSED_EARLY, "AdColony ad closed before the reward");
            }
        };

        // Request an interstitial ad from AdColony
        mAdColonyCachedAd = null;
        // The whole adcolony_zoneids value is passed as the zone. mServiceParams is only set in
        // initService, so this call needs initService to have run first.
        boolean ok = AdColony.requestInterstitial(mServiceParams.get("adcolony_zoneids"), listener);
        if(!ok) {
            Log.e(TAG, "AdColony.requestInterstitial falied");
        }

    }

    @Override
    public int createRequestShowVideoAd() {
        // Returns -1 without creating a request when no ad is cached or show() fails, so no
        // request is left pending with nothing to resolve it.
        if (!hasVideoAd()) {
            return -1;
        }

        if (!mAdColonyCachedAd.show()) {
            return -1;
        }
        KRRequest req = KRRequestsManager.getInstance().createRequest(KRRequest.SRV_ADCOLONY, KRRequest.REQ_TYPE_AD_REWARD_SHOW);
        return req.mId;
    }

    @Override
    public void launchMediationTest() {
        return;
    }

    /**
     * Fixed at 1 whether or not initService succeeded.
     */
    @Override public int getServiceStatus() {
        return 1;
    }
}
