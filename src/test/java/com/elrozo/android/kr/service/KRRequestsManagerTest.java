/*
 * Checks the status codes and lookups of the shared KRRequestsManager singleton. A new request
 * reads 1, a done one reads 0, a failed one reads its error code, and a deleted or never-issued id
 * reads -1. Lookup by extra skips requests with no extra set, marking by service and type changes
 * only matching requests, and the pending count stops at zero. Each test deletes the requests it
 * created, because the singleton outlives the test.
 */
package com.elrozo.android.kr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KRRequestsManagerTest {
    /**
     * This is the same instance in every test, and its requests stay until they are deleted.
     */
    private final KRRequestsManager manager = KRRequestsManager.getInstance();

    @Test
    public void statusFollowsTheRequestUntilDeleted() {
        KRRequest done = manager.createRequest(KRRequest.SRV_GPIAB, KRRequest.REQ_TYPE_IAP_QUERY_SKUS);
        KRRequest failed = manager.createRequest(KRRequest.SRV_GPIAB, KRRequest.REQ_TYPE_IAP_QUERY_SKUS);
        assertEquals(1, manager.getRequestStatus(done.mId));
        done.setDone();
        failed.setError(KRRequest.REQ_ERR_IAP_QUERY_SKUS, "failed");
        assertEquals(0, manager.getRequestStatus(done.mId));
        assertEquals(KRRequest.REQ_ERR_IAP_QUERY_SKUS, manager.getRequestStatus(failed.mId));
        manager.deleteRequest(done.mId);
        manager.deleteRequest(failed.mId);
        assertEquals(-1, manager.getRequestStatus(done.mId));
        // An id that was never issued, here a negative one, also gives -1.
        assertEquals(-1, manager.getRequestStatus(-5));
    }

    @Test
    public void requestWithoutExtraNeverMatches() {
        KRRequest req = manager.createRequest(KRRequest.SRV_GPIAB, KRRequest.REQ_TYPE_IAP_PURCHASE_SKU);
        // A null extra matches nothing, even a request whose extra was never set.
        assertTrue(manager.getRequestsByExtra(null).isEmpty());
        req.mExtra = "sku";
        assertEquals(1, manager.getRequestsByExtra("sku").size());
        manager.deleteRequest(req.mId);
    }

    @Test
    public void markByTypeTouchesOnlyThatServicesRequestsOfThatType() {
        KRRequest chartboost = manager.createRequest(KRRequest.SRV_CHARTBOOST, KRRequest.REQ_TYPE_AD_REWARD_SHOW);
        KRRequest adColony = manager.createRequest(KRRequest.SRV_ADCOLONY, KRRequest.REQ_TYPE_AD_REWARD_SHOW);
        KRRequest otherType = manager.createRequest(KRRequest.SRV_ADCOLONY, KRRequest.REQ_TYPE_HTTPS_REQUEST);
        // The code passed here, 30, becomes the status that is read back below.
        manager.markRequestsErrorByType(KRRequest.SRV_CHARTBOOST, KRRequest.REQ_TYPE_AD_REWARD_SHOW, 30, "failed");
        assertEquals(30, manager.getRequestStatus(chartboost.mId));
        assertEquals(1, manager.getRequestStatus(adColony.mId));
        manager.markRequestsDoneByType(KRRequest.SRV_ADCOLONY, KRRequest.REQ_TYPE_AD_REWARD_SHOW);
        assertEquals(0, manager.getRequestStatus(adColony.mId));
        assertEquals(1, manager.getRequestStatus(otherType.mId));
        // Marking AdColony done leaves the Chartboost request's error in place.
        assertEquals(30, manager.getRequestStatus(chartboost.mId));
        for (KRRequest req : new KRRequest[] {chartboost, adColony, otherType}) {
            manager.deleteRequest(req.mId);
        }
    }

    @Test
    public void decPendingStopsAtZero() {
        KRRequest req = manager.createRequest(KRRequest.SRV_HTTPS, KRRequest.REQ_TYPE_HTTPS_REQUEST);
        // Trace: with 2 pending, one decPending leaves 1 and the status reads 1. Two more calls
        // reach 0 and stay there. The status then reads 0 even though setDone was never called.
        req.setPending(2);
        req.decPending();
        assertEquals(1, manager.getRequestStatus(req.mId));
        req.decPending();
        req.decPending();
        assertEquals(0, req.mPending);
        assertEquals(0, manager.getRequestStatus(req.mId));
        manager.deleteRequest(req.mId);
    }
}
