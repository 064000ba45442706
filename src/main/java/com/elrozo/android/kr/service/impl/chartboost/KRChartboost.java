/*
 * Connects Chartboost rewarded video, at one fixed location, to the request tracker and forwards
 * back presses to the SDK. initService checks the app id and signature, builds a delegate and
 * posts the SDK start to the main looper; mReady turns true only once that runnable runs. Delegate
 * callbacks resolve every Chartboost show request at once: completion marks them done, while a
 * load failure or dismissal fails those still pending. The other activity lifecycle hooks do
 * nothing.
 */
package com.elrozo.android.kr.service.impl.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.elrozo.android.kr.service.IKRService;
import com.elrozo.android.kr.service.IKRServiceActivityEvents;
import com.elrozo.android.kr.service.IKRServiceAd;
import com.elrozo.android.kr.service.KRRequest;
import com.elrozo.android.kr.service.KRRequestsManager;

import java.util.Hashtable;

public class KRChartboost implements IKRService, IKRServiceActivityEvents, IKRServiceAd {

    private static final String TAG = "services.KRChartboost";

    /**
     * Written inside the posted runnable on the main thread and read by onBackPressed.
     */
    public boolean mReady = false;
    private Activity mActivity;

    public KRChartboost() {

    }

    @Override
    public boolean initService(final Hashtable<String, String> serviceParams, final Activity activity) {
        // Save activity
        mActivity = activity;

        // Get app id
        final String appId = serviceParams.get("chartboost_appid");
        if(appId == null ) {
            Log.e(TAG,"service params missing: chartboost_appid or chartboost_signature");
            return false;
        }

        // Get app signature
        final String appSignature = serviceParams.get("chartboost_signature");
        if(appSignature == null ) {
            Log.e(TAG,"service params missing: chartboost_appid or chartboost_signature");
            return false;
        }

        // Create listeners
        final ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                Log.d(TAG,"Chartboost didCompleteRewardedVideo");
                KRRequestsManager.getInstance().markRequestsDoneByType(KRRequest.SRV_CHARTBOOST, KRRequest.REQ_TYPE_AD_REWARD_SHOW);
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                Log.d(TAG,"Chartboost didFailToLoadRewardedVideo " + error);
                // A load failure fails every pending Chartboost show request, including those
                // created before the failed load began.
                KRRequestsManager.getInstance().markRequestsErrorByType(KRRequest.SRV_CHARTBOOST, KRRequest.REQ_TYPE_AD_REWARD_SHOW,
                        KRRequest.REQ_ERR_AD_REWARD_SHOW,"Chartboost reward video failed to load " +error);
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                Log.d(TAG,"Chartboost didDismissRewardedVideo");
                // A dismissal after completion finds the request no longer pending and leaves it
                // as success. A dismissal first makes it an error, and a later completion's
                // setDone keeps that error code.
                KRRequestsManager.getInstance().markRequestsErrorByType(KRRequest.SRV_CHARTBOOST, KRRequest.REQ_TYPE_AD_REWARD_SHOW,
                        KRRequest.REQ_ERR_AD_REWARD_CLOSED_EARLY,"Chartboost reward video dismissed before completion");
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                Log.d(TAG,"Chartboost didCacheRewardedVideo");
            }
        };

        // Configure Chartboost
        Handler h = new Handler(activity.getMainLooper());
        // initService returns true as soon as this is posted, before the SDK start or setDelegate
        // has run.
        h.post(new Runnable() {
            @Override
            public void run() {
                Context context = activity.getApplicationContext();
                Chartboost.startWithAppId(context, appId, appSignature);
                Chartboost.setDelegate(chartboostDelegate);
                mReady = true;
            }
        });

        return true;
    }

    @Override
    public boolean hasVideoAd() {
        // The same "Main Menu" location is used for has, cache and show, so a change here must be
        // made in all three.
        return Chartboost.hasRewardedVideo("Main Menu");
    }

    @Override
    public void cacheVideoAd() {
        Chartboost.cacheRewardedVideo("Main Menu");
    }

    @Override
    public int createRequestShowVideoAd() {
        // Unlike the AdColony path, there is no availability check, so a fresh id is always
        // returned. The outcome rests entirely on the delegate callbacks, and with none the
        // request stays pending.
        KRRequest req = KRRequestsManager.getInstance().createRequest(KRRequest.SRV_CHARTBOOST, KRRequest.REQ_TYPE_AD_REWARD_SHOW);
        Chartboost.showRewardedVideo("Main Menu");
        return req.mId;
    }

    @Override
    public void launchMediationTest() {
        return;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        // Before the SDK start has run, this returns false so the caller handles the back press
        // itself.
        if(mReady) {
            return Chartboost.onBackPressed();
        }
        return false;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Fixed at 1, independent of mReady or whether initService succeeded.
     */
    @Override public int getServiceStatus() {
        return 1;
    }
}
