/*
 * Sends analytics events to Firebase Analytics. initService gets the FirebaseAnalytics instance
 * for the activity and turns collection on. logAnalyticsEvent wraps one string key/value pair in a
 * Bundle and logs it under the event name. initService must run first, because logAnalyticsEvent
 * dereferences mFirebaseA, which stays null until then. getServiceStatus returns 1 in every case.
 */
package com.elrozo.android.kr.service.impl.firebase_a;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.elrozo.android.kr.service.IKRService;
import com.elrozo.android.kr.service.IKRServiceAnalytics;

import java.util.Hashtable;

public class KRFirebaseAnalytics implements IKRService, IKRServiceAnalytics
{
    private static final String TAG = "KRFirebaseAnalytics";
    private FirebaseAnalytics mFirebaseA = null;

    @Override
    public boolean initService(Hashtable<String, String> serviceParams, Activity activity) {
        mFirebaseA = FirebaseAnalytics.getInstance(activity);
        mFirebaseA.setAnalyticsCollectionEnabled(true);

        return true;
    }

    @Override
    public void logAnalyticsEvent(String event,String customdataname,String customdata) {
        Log.d(TAG,"Logging Firebase event " + event);
        Bundle extra = new Bundle();
        extra.putString(customdataname, customdata);
        mFirebaseA.logEvent(event, extra);
    }

    @Override
    public int getServiceStatus()
    {
        return 1;
    }
}
