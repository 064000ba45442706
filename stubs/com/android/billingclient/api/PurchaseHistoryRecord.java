// Stand-in for the Play Billing library.
package com.android.billingclient.api;

public class PurchaseHistoryRecord extends StoreRecord {
    PurchaseHistoryRecord(String originalJson, String signature) {
        super(originalJson, signature);
    }
}
