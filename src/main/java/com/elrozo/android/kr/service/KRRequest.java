/*
 * Tracks one asynchronous service call through an id, service and type codes, a pending counter
 * and error fields, which KRRequestsManager turns into a status. The status reads as pending while
 * the counter is above zero. Once the counter reaches zero, the status is the error code, or 0 if
 * no error was set. The service, type and error constants reuse some of the same numbers (10 and
 * 50 appear in more than one group), so a value only has meaning next to the field it is stored
 * in.
 */
package com.elrozo.android.kr.service;

public class KRRequest {
    // Request services
    public static final int SRV_GPS = 1;
    public static final int SRV_GPIAB = 2;
    public static final int SRV_CHARTBOOST = 10;
    public static final int SRV_ADCOLONY = 11;
    public static final int SRV_ADMOB = 12;
    public static final int SRV_FIREBASE_RC = 50;
    public static final int SRV_FIREBASE_A = 51;
    public static final int SRV_FIREBASE_M = 52;
    public static final int SRV_FIREBASE_DL = 53;
    public static final int SRV_HTTPS = 80;
    public static final int SRV_HUAWEI_PMS = 61;
    public static final int SRV_CRASHLYTICS = 99;
    // Request types
    public static final int REQ_TYPE_SAVEGAME_LOAD = 103;
    public static final int REQ_TYPE_SAVEGAME_PUSH = 104;
    public static final int REQ_TYPE_SAVEGAME_DELETE = 109;
    public static final int REQ_TYPE_IAP_QUERY_SKUS = 110;
    public static final int REQ_TYPE_IAP_PURCHASE_SKU = 111;
    public static final int REQ_TYPE_IAP_CONSUME_SKU = 112;
    public static final int REQ_TYPE_IAP_QUERY_PURCHASE_HISTORY = 113;
    public static final int REQ_TYPE_IAP_QUERY_PURCHASES = 114;
    public static final int REQ_TYPE_IAP_CHECK_DRM = 115;
    public static final int REQ_TYPE_IAP_ACK_SKU = 116;
    public static final int REQ_TYPE_AD_REWARD_SHOW = 300;
    public static final int REQ_TYPE_RC_SYNC = 500;
    public static final int REQ_TYPE_HTTPS_REQUEST = 600;
    // Request error codes
    public static final int REQ_ERR_SAVEGAME_LOAD = 10;
    public static final int REQ_ERR_SAVEGAME_READ_SNAPSHOT = 11;
    public static final int REQ_ERR_SAVEGAME_CACHE_SLOT = 12;
    public static final int REQ_ERR_SAVEGAME_PUSH_SLOT = 13;
    public static final int REQ_ERR_SAVEGAME_DELETE_SLOT = 14;
    public static final int REQ_ERR_SAVEGAME_DISABLED = 19;
    public static final int REQ_ERR_IAP_PURCHASE_LAUNCH = 20;
    public static final int REQ_ERR_IAP_PURCHASE_UNKNOWN = 21;
    public static final int REQ_ERR_IAP_PURCHASES_UPDATE = 22;
    public static final int REQ_ERR_IAP_QUERY_SKUS = 23;
    public static final int REQ_ERR_IAP_CONSUME_SKU = 24;
    public static final int REQ_ERR_IAP_QUERY_PURCHASE_HISTORY = 25;
    public static final int REQ_ERR_IAP_QUERY_PURCHASES = 26;
    public static final int REQ_ERR_IAP_SIGNATURE_CHECK = 27;
    public static final int REQ_ERR_IAP_CHECK_DRM = 28;
    public static final int REQ_ERR_IAP_ACK_SKU = 29;
    public static final int REQ_ERR_AD_REWARD_SHOW = 30;
    public static final int REQ_ERR_AD_REWARD_CLOSED_EARLY = 31;
    public static final int REQ_ERR_RC_SYNC = 50;
    public static final int REQ_ERR_HTTPS = 60;
    // Internal variables
    private static final Object lock = new Object();
    /**
     * Last id handed out. It starts at 0, so the first request gets 1 and ids stay clear of the -1
     * that callers and the manager use for failure or an unknown request.
     */
    private static int _lastRequestId = 0;

    // Request Id
    public final int mId;

    // Extra can be anything to mark request
    public String mExtra;

    // Request service
    public final int mSrv;
    // Request type
    public final int mType;
    // Request pending counter
    public int mPending = 1;
    // Request error code
    public int mErrorCode = 0;
    // Request error message
    public String mErrorMsg = null;

    /**
     * Package-private, so code outside this package gets requests through
     * KRRequestsManager.createRequest, which also registers them. The increment runs under the
     * shared lock, so concurrent constructors cannot draw the same id.
     */
    KRRequest(int srv, int type){
        synchronized (lock){
            mId = ++_lastRequestId;
        }
        mSrv = srv;
        mType = type;
    }

    /**
     * Zeroing the counter here is what makes the manager report errCode instead of pending. An
     * errCode of 0 would read as plain success.
     */
    public void setError(int errCode, String errMsg) {
        mPending = 0;
        mErrorCode = errCode;
        mErrorMsg = errMsg;
    }

    /**
     * Leaves mErrorCode as it is, so a request that already failed keeps reporting its error after
     * a later setDone.
     */
    public void setDone() {
        mPending = 0;
    }

    /**
     * Lets one request wait on several callbacks. With 3, it stays pending until decPending has
     * run three times.
     */
    public void setPending(int numPendingIter) {
        mPending = numPendingIter;
    }

    public void incPending() {
        mPending++;
    }

    public void decPending() {
        // Clamped at zero because the manager treats a negative counter as unknown (-1), so extra
        // decrements would otherwise hide the outcome.
        mPending--;
        if (mPending < 0) {
            mPending = 0;
        }
    }
}
