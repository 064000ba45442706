// Stand-in for the Play Billing library: what a purchase and a history record share, read from
// the store's JSON, with the signature beside it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

class StoreRecord {
    final JSONObject mJson;
    private final String mOriginalJson;
    private final String mSignature;

    StoreRecord(String originalJson, String signature) {
        try {
            mJson = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ". Json: " + mOriginalJson;
    }
}
