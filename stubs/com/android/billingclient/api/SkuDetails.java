// Stand-in for the Play Billing library: a product as the store lists it, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mJson;

    /**
     * The constructor is package-private here; Play Billing's SkuDetails constructor is public.
     */
    SkuDetails(String originalJson) throws JSONException {
        mJson = new JSONObject(originalJson);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return mJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mJson;
    }
}
