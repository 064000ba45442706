package com.elrozo.android.kr.service;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Process-wide registry of requests by id. Entries leave only through deleteRequest, so callers
 * delete a request after reading its final status.
 */
public class KRRequestsManager {
    // Singleton instance
    private static KRRequestsManager singleton;
    // Requests
    private Hashtable<Integer,KRRequest> requests = new Hashtable<Integer,KRRequest>();

    private KRRequestsManager() {

    }

    // Get instance
    public static KRRequestsManager getInstance() {
        if(singleton == null) {
            singleton = new KRRequestsManager();
        }

        return singleton;
    }

    // Get request status
    // Returns -1 if unknown, 0 or error code on done, 1 = pending
    public int getRequestStatus(int reqId) {
        KRRequest req = requests.get(reqId);
        if(req == null) {
            return -1;
        } else if (req.mPending > 0) {
            return 1;
        } else if(req.mPending == 0) {
            // Error codes share the return value with the status markers. A code of 1 or -1 would
            // be read as pending or unknown.
            if (req.mErrorCode != 0) {
                return req.mErrorCode;
            } else {
                return 0;
            }
        } else {
            // Reachable only when setPending was given a negative count.
            return -1;
        }
    }

    // Delete request
    public void deleteRequest(int reqId) {
        requests.remove(reqId);
    }

    // Add request
    public void putRequest(KRRequest req) {
        requests.put(req.mId, req);
    }

    // Create and add request
    public KRRequest createRequest(int srv, int type) {
        KRRequest req = new KRRequest(srv, type);
        putRequest(req);
        return req;
    }

    // Return requests list by extra
    public ArrayList<KRRequest> getRequestsByExtra(String extra) {
        ArrayList<KRRequest> ret = new ArrayList<>();
        // Hashtable enumeration order is unspecified, so the returned list has no order.
        Enumeration<KRRequest> en = requests.elements();
        while(en.hasMoreElements()) {
            KRRequest req = en.nextElement();
            // A request with a null extra never matches, even when extra is null.
            if(req.mExtra != null && req.mExtra.equals(extra)) {
                ret.add(req);
            }
        }
        return ret;
    }

    // Return requests list by type
    public ArrayList<KRRequest> getRequestsByType(int reqType) {
        ArrayList<KRRequest> ret = new ArrayList<>();
        Enumeration<KRRequest> en = requests.elements();
        while(en.hasMoreElements()) {
            KRRequest req = en.nextElement();
            if(req.mType == reqType) {
                ret.add(req);
            }
        }
        return ret;
    }

    // Mark requests of given type as done
    public void markRequestsDoneByType(int reqSrv, int reqType) {
        // Ad request types are shared by all ad services, so the service is checked too. Every
        // matching request gets the same outcome, not only the newest.
        ArrayList<KRRequest> reqs = getRequestsByType(reqType);
        for (KRRequest req : reqs) {
            if(req.mSrv == reqSrv) {
                req.setDone();
            }
        }
    }

    // Mark pending requests of given type as error
    public void markRequestsErrorByType(int reqSrv, int reqType, int errorCode, String errorMsg) {
        ArrayList<KRRequest> reqs = getRequestsByType(reqType);
        for (KRRequest req : reqs) {
            // A finished request keeps its outcome until the game reads it.
            if(req.mSrv == reqSrv && req.mPending > 0) {
                req.setError(errorCode, errorMsg);
            }
        }
    }
}
