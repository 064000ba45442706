/*
 * Wraps a Play Billing client that is built for one activity and one purchases listener, and
 * starts connecting as soon as it is constructed. The connection callbacks keep a ready flag that
 * is true only while the last setup finished OK and no disconnect followed. isReady exposes that
 * flag, but none of the other methods check it; they pass straight through to the client with
 * params built from their arguments. Bought items reach the constructor's listener, not
 * initiatePurchaseFlow. destroy clears the flag and ends the connection.
 */
package com.elrozo.android.kr.service.impl.gpiab;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/*
* Wraps the Play Billing client. It connects on creation and is ready once the setup finished OK.
*/
public class GPIABManager {
    private static final String TAG = "services.GPIABManager";

    public interface InitiatePurchaseFlowListener {
        void onInitiatePurchaseFlowResponse(int responseCode);
    }

    private final Activity mActivity;
    private final BillingClient mBillingClient;
    /**
     * This flag is written only by the connection callbacks and destroy, and it stays false until
     * the setup answer arrives.
     */
    private boolean mReady = false;

    public GPIABManager(Activity activity, PurchasesUpdatedListener listener) {
        mActivity = activity;
        // Every purchase update goes to listener, including the outcome of a flow launched by
        // initiatePurchaseFlow.
        mBillingClient = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished responseCode:" + billingResult.getResponseCode());
                // Any response code other than OK leaves the manager not ready.
                mReady = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                mReady = false;
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public Purchase.PurchasesResult queryPurchases() {
        // This call is synchronous and is limited to the INAPP type.
        return mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        mBillingClient.queryPurchaseHistoryAsync(skuType, listener);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * skuType is not used, because the type comes from skuDetails. The listener is called right
     * away with launchBillingFlow's code, which only says whether the flow launched; the purchase
     * itself arrives later through the PurchasesUpdatedListener.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, String skuType, InitiatePurchaseFlowListener listener) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
        listener.onInitiatePurchaseFlowResponse(result.getResponseCode());
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), listener);
    }

    public void acknowledgeAsync(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), listener);
    }

    /**
     * The flag is cleared before the connection ends, so isReady reports false from this point on.
     */
    public void destroy() {
        mReady = false;
        mBillingClient.endConnection();
    }
}
