// Stand-in for the Play Billing library.
package com.android.billingclient.api;

import java.util.List;

public class Purchase extends StoreRecord {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult mResult;
        private final List<Purchase> mPurchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            mResult = result;
            mPurchases = purchases;
        }

        public int getResponseCode() {
            return mResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }

    Purchase(String originalJson, String signature) {
        super(originalJson, signature);
    }

    /**
     * Returns the raw JSON value, 0 when absent; the library reports absent as PURCHASED.
     */
    public int getPurchaseState() {
        return mJson.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged");
    }
}
