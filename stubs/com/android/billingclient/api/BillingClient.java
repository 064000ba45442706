// Stand-in for the Play Billing library, which no reachable registry serves: a store in memory.
// It offers the products that a caller adds and answers every purchase unpaid (USER_CANCELED),
// unless a test's own call to payNextPurchase makes it pay the next one. No store is reached.
// Answers arrive on the main looper while the client is connected.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This only returns the builder; in Play Billing, this call switches on pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static final Map<String, SkuDetails> sOffered = new LinkedHashMap<>();
    private static final Map<String, JSONObject> sOwned = new LinkedHashMap<>();
    private static final List<PurchaseHistoryRecord> sHistory = new ArrayList<>();
    private static int sLastToken = 0;
    private static boolean sPayNext = false;

    private final PurchasesUpdatedListener mListener;
    private boolean mConnected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Offers a product in the store.
     */
    public static synchronized void offerProduct(String sku, String title, String description,
            String price, long priceMicros, String currencyCode) throws JSONException {
        sOffered.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("title", title)
                .put("description", description).put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode)
                .toString()));
    }

    /**
     * For tests: the next purchase is paid instead of cancelled.
     */
    public static synchronized void payNextPurchase() {
        sPayNext = true;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mConnected = true;
        post(new Runnable() {
            @Override
            public void run() {
                // Setup always reports OK in this stub, and no disconnection is ever sent; Play
                // Billing can report a failed setup.
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        mConnected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.mSkus) {
                if (sOffered.containsKey(sku)) {
                    found.add(sOffered.get(sku));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            String sku = params.mSkuDetails.getSku();
            for (JSONObject owned : sOwned.values()) {
                if (sku.equals(owned.optString("productId"))) {
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
                }
            }
            if (sPayNext) {
                sPayNext = false;
                try {
                    JSONObject json = new JSONObject().put("productId", sku)
                            .put("purchaseToken", "token" + (++sLastToken))
                            .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                            .put("acknowledged", false);
                    sOwned.put(json.getString("purchaseToken"), json);
                    sHistory.add(new PurchaseHistoryRecord(json.toString(), null));
                    // Every purchase carries a null signature here, whereas Play Billing signs the
                    // data of each purchase.
                    bought.add(new Purchase(json.toString(), null));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored here, so every owned purchase is listed; Play Billing lists only
     * purchases of the requested type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject owned : sOwned.values()) {
                purchases.add(new Purchase(owned.toString(), null));
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /**
     * skuType is ignored here as well, so all history records are returned whatever type is asked
     * for.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records;
        synchronized (BillingClient.class) {
            records = new ArrayList<>(sHistory);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            result = owned(sOwned.remove(params.mPurchaseToken));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.mPurchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            JSONObject owned = sOwned.get(params.mPurchaseToken);
            try {
                if (owned != null) {
                    owned.put("acknowledged", true);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result = owned(owned);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static BillingResult owned(JSONObject purchase) {
        return new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private void post(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    answer.run();
                }
            }
        });
    }
}
