/*
 * A service that starts from string parameters and an activity, and reports an int status.
 */
package com.elrozo.android.kr.service;

import android.app.Activity;

import java.util.Hashtable;

public interface IKRService {
    boolean initService(Hashtable<String, String> serviceParams, Activity activity);
    int getServiceStatus();
}
