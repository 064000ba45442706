/*
 * Tests the Play Billing service against the in-memory BillingClient stub, idling the main looper
 * so posted store answers arrive before each request's status is read and deleted. Connection
 * drives getServiceStatus. Sync lists only offered skus. Unsynced skus can't be bought, and unpaid
 * flows end done with nothing owned. A paid test purchase is queried, found in history,
 * acknowledged and consumed. Unowned tokens fail, and a paid gems purchase is left out everywhere.
 * The stub's store is static and shared, and each test offers skus with names that no other test
 * uses.
 */
package com.elrozo.android.kr.service.impl.gpiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.elrozo.android.kr.service.KRRequest;
import com.elrozo.android.kr.service.KRRequestsManager;
import com.mitanor.authentication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class KRGpiabTest {
    /**
     * JUnit makes a fresh instance for each test method, but the billing stub's static store is
     * not reset between tests.
     */
    private final KRGpiab gpiab = new KRGpiab();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int finalStatus(int id) {
        idle();
        int status = KRRequestsManager.getInstance().getRequestStatus(id);
        KRRequestsManager.getInstance().deleteRequest(id);
        return status;
    }

    private void connect() {
        // The idle delivers the posted setup answer, which makes the service ready.
        gpiab.initService(new Hashtable<String, String>(), Robolectric.buildActivity(MainActivity.class).setup().get());
        idle();
    }

    /** Offers each sku as a product and syncs them with one sku that is not offered. */
    private void syncOffered(String... skus) throws Exception {
        connect();
        for (String sku : skus) {
            BillingClient.offerProduct(sku, sku + " title", sku + " text", "$1.99", 1990000, "USD");
        }
        // not.offered is left out by the stub, yet the sync request still ends with status 0.
        assertEquals(0, finalStatus(gpiab.createRequestSyncProducts(String.join(",", skus) + ",not.offered")));
    }

    @Test
    public void statusFollowsTheBillingConnection() {
        gpiab.initService(new Hashtable<String, String>(), Robolectric.buildActivity(MainActivity.class).setup().get());
        // The status is 0 before the posted setup answer runs, 1 after it, and 0 again once
        // onDestroy ends the connection.
        assertEquals(0, gpiab.getServiceStatus());
        idle();
        assertEquals(1, gpiab.getServiceStatus());
        gpiab.onDestroy();
        assertEquals(0, gpiab.getServiceStatus());
    }

    @Test
    public void syncListsTheOfferedProductsOnly() throws Exception {
        syncOffered("sync.a", "sync.b");
        // Each product is one line of sku;title;description;price;micros;currency, and not.offered
        // gets no line.
        assertEquals("sync.a;sync.a title;sync.a text;$1.99;1990000;USD\n"
                + "sync.b;sync.b title;sync.b text;$1.99;1990000;USD\n", gpiab.getCachedProducts());
    }

    @Test
    public void purchaseOfSkuNotSyncedMakesNoRequest() throws Exception {
        syncOffered("synced.a");
        // Only synced skus can be bought; an unknown sku gives -1 without making a request.
        assertEquals(-1, gpiab.createRequestPurchaseProduct("never.synced"));
    }

    @Test
    public void unpaidPurchaseEndsDoneWithNothingOwned() throws Exception {
        syncOffered("unpaid.a");
        assertEquals(0, finalStatus(gpiab.createRequestPurchaseProduct("unpaid.a")));
        // The stub answers the unpaid flow with USER_CANCELED and a null list, so the request ends
        // with status 0 while the cached purchases stay null.
        assertNull(gpiab.getCachedPurchases());
        assertFalse(gpiab.queryPurchases().contains("unpaid.a"));
    }

    @Test
    public void paidTestPurchaseIsOwnedUntilConsumed() throws Exception {
        syncOffered("android.test.paid");
        BillingClient.payNextPurchase();
        assertEquals(0, finalStatus(gpiab.createRequestPurchaseProduct("android.test.paid")));
        String purchase = gpiab.getCachedPurchases();
        assertTrue(purchase.startsWith("android.test.paid;"));
        // A cached purchase line starts sku;token, so field 1 is the token. Before
        // acknowledgement, the queryPurchases line reads sku;token;null;false.
        String token = purchase.split(";")[1];
        assertTrue(gpiab.queryPurchases().contains("android.test.paid;" + token + ";null;false"));
        assertEquals(0, finalStatus(gpiab.createRequestQueryPurchaseHistory()));
        assertTrue(gpiab.getCachedPurchaseHistory().contains("android.test.paid;" + token));
        // Buying the sku again while it is owned fails to launch, because the stub answers
        // ITEM_ALREADY_OWNED.
        assertEquals(KRRequest.REQ_ERR_IAP_PURCHASE_LAUNCH, finalStatus(gpiab.createRequestPurchaseProduct("android.test.paid")));

        assertEquals(0, finalStatus(gpiab.createRequestAcknowledgeProduct(token)));
        // Acknowledging turns the last field to true; consuming then removes the purchase from the
        // query.
        assertTrue(gpiab.queryPurchases().contains(token + ";null;true"));
        assertEquals(0, finalStatus(gpiab.createRequestConsumeProduct(token)));
        assertFalse(gpiab.queryPurchases().contains(token));
    }

    @Test
    public void tokenNotOwnedIsNeitherAcknowledgedNorConsumed() {
        connect();
        // The stub answers ITEM_NOT_OWNED for a token it does not hold, and each request ends in
        // its own error code.
        assertEquals(KRRequest.REQ_ERR_IAP_ACK_SKU, finalStatus(gpiab.createRequestAcknowledgeProduct("not.owned")));
        assertEquals(KRRequest.REQ_ERR_IAP_CONSUME_SKU, finalStatus(gpiab.createRequestConsumeProduct("not.owned")));
    }

    @Test
    public void paidPurchaseWithoutValidSignatureIsLeftOut() throws Exception {
        syncOffered("gems");
        BillingClient.payNextPurchase();
        assertEquals(0, finalStatus(gpiab.createRequestPurchaseProduct("gems")));
        // The stub gives every purchase a null signature. Here the delivered list filters down to
        // nothing, so the result is an empty string, unlike the null left by an unpaid flow.
        assertEquals("", gpiab.getCachedPurchases());
        assertFalse(gpiab.queryPurchases().contains("gems"));
        assertEquals(0, finalStatus(gpiab.createRequestQueryPurchaseHistory()));
        assertFalse(gpiab.getCachedPurchaseHistory().contains("gems"));
    }

    @Test
    public void unimplementedCallsStaySo() {
        // Both calls return -1 without making a request, and the DRM status is fixed at pass.
        assertEquals(-1, gpiab.createRequestQueryPurchases());
        assertEquals(-1, gpiab.createRequestCheckDRM());
        assertEquals("pass", gpiab.getDRMStatus());
    }
}
