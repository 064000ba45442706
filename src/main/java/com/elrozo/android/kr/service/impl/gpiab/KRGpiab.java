/*
 * Connects Google Play in-app billing to the request system. Each createRequest* call checks that
 * the billing manager is ready, registers a KRRequest, starts an asynchronous billing call and
 * returns the request id, or -1 when nothing was started. The billing listener later marks that
 * request done or errored and, on success, fills a cached serialized string that callers read
 * through the getCached* methods. initService builds the GPIABManager on the main looper, so every
 * operation returns -1 or null until that posted runnable has run and the manager is ready.
 * Purchases are completed by one shared PurchasesUpdatedListener that finds requests by the sku
 * stored as their extra. A sku can only be bought after createRequestSyncProducts has cached its
 * details. Results are newline-terminated records whose fields are separated by semicolons.
 */
package com.elrozo.android.kr.service.impl.gpiab;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.elrozo.android.kr.service.IKRService;
import com.elrozo.android.kr.service.IKRServiceActivityEvents;
import com.elrozo.android.kr.service.IKRServiceIAP;
import com.elrozo.android.kr.service.KRRequest;
import com.elrozo.android.kr.service.KRRequestsManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
* In-app billing googleplay implementation
*/


public class KRGpiab implements IKRService,IKRServiceActivityEvents,IKRServiceIAP {
    private static final String TAG = "services.KRGpiab";

    private Activity mActivity;
    private Hashtable<String,String>  mServiceParams;
    /**
     * Assigned only inside the runnable posted by initService; every operation checks that it is
     * non-null and isReady before use.
     */
    private GPIABManager mIAPManager = null;

    /**
     * The three cached strings are set to null when a request of their kind starts and filled when
     * its listener succeeds, so null means pending, failed or never queried; cachedPurchases is
     * also replaced by onPurchasesUpdated.
     */
    private String cachedSkus = null;
    private String cachedPurchases = null;
    private String cachedPurchaseHistory = null;

    /**
     * Replaced as a whole by each successful sku query; purchases look up SkuDetails here, so a
     * sku missing from the latest query cannot be bought.
     */
    private List<SkuDetails> cachedSkuDetailsList;
    /**
     * Linear search by exact sku string; returns null when no query has succeeded yet or when
     * nothing matches.
     */
    private SkuDetails getSkuDetails(String sku){
        if (cachedSkuDetailsList == null){
            return null;
        }
        for (SkuDetails cachedSkuDetails:cachedSkuDetailsList)
        {
            if (cachedSkuDetails.getSku().equals(sku)) {
                return cachedSkuDetails;
            }
        }
        return null;
    }

    /**
     * Writes one line per valid record as sku;token;signature, with no acknowledged field, so sku
     * "a", token "t" and signature "s" give "a;t;s\n". Records that fail validation are logged and
     * dropped, so a list with no valid records yields an empty string, while a null list yields
     * null.
     */
    private String gpiabSerializePurchaseHistoryRecords(List<PurchaseHistoryRecord> purchaseHistoryRecords)
    {
        if (purchaseHistoryRecords == null)
        {
            return null;
        }
        StringBuffer buff = new StringBuffer();
        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecords)
        {
            Log.d(TAG, purchaseHistoryRecord.toString());
            if(gpiabValidatePurchaseHistoryRecord(purchaseHistoryRecord))
            {
                buff.append(purchaseHistoryRecord.getSku());buff.append(";"); //SKU
                buff.append(purchaseHistoryRecord.getPurchaseToken());buff.append(";"); //purchaseToken
                buff.append(purchaseHistoryRecord.getSignature());//signature
                buff.append("\n"); //\n
            }
            else {
                Log.e(TAG, "error validating purchase signature " + purchaseHistoryRecord.toString());
            }
        }
        return buff.toString();
    }

    /**
     * Like the history serializer but appends isAcknowledged as a fourth field, so a valid
     * unacknowledged purchase gives "a;t;s;false\n". Invalid purchases are logged and left out.
     */
    private String gpiabSerializePurchases(List<Purchase> purchases)
    {
        if (purchases == null)
        {
            return null;
        }
        StringBuffer buff = new StringBuffer();
        for (Purchase purchase : purchases)
        {
            Log.d(TAG, purchase.toString());
            if(gpiabValidatePurchase(purchase))
            {
                buff.append(purchase.getSku());buff.append(";"); //SKU
                buff.append(purchase.getPurchaseToken());buff.append(";"); //purchaseToken
                buff.append(purchase.getSignature());buff.append(";"); //signature
                buff.append(purchase.isAcknowledged()); //is acknowledged
                buff.append("\n"); //\n
            } else {
                Log.e(TAG, "error validating purchase signature " + purchase.toString());
            }
        }
        return buff.toString();
    }

    /**
     * Writes six fields per sku and validates nothing: sku, title, description, formatted local
     * price, price in micros (0.99 becomes 990000) and the currency code.
     */
    private String gpiabSerializeSkus(List<SkuDetails> skuDetails)
    {
        if (skuDetails == null)
        {
            return null;
        }
        StringBuffer buff = new StringBuffer();
        for (SkuDetails skuDetail : skuDetails)
        {
            Log.d(TAG, skuDetail.toString());
            buff.append(skuDetail.getSku());buff.append(";"); //SKU
            buff.append(skuDetail.getTitle());buff.append(";"); //Product Name
            buff.append(skuDetail.getDescription());buff.append(";"); //Product Description
            buff.append(skuDetail.getPrice());buff.append(";"); //Price, displayed in user local coin
            buff.append(skuDetail.getPriceAmountMicros());buff.append(";"); //Price, micro value
            buff.append(skuDetail.getPriceCurrencyCode());
            buff.append("\n");
        }
        return buff.toString();
    }

    /**
     * Skus starting with "android.test" are accepted without checking any signature. Otherwise the
     * original JSON is verified against the signature with the "gpiab_pubkey" service parameter.
     * Any exception during verification counts as invalid.
     */
    private boolean gpiabValidatePurchaseHistoryRecord(PurchaseHistoryRecord purchaseHistoryRecord){
        String sku = purchaseHistoryRecord.getSku();
        if (sku != null && sku.startsWith("android.test")){
            Log.d(TAG, "Validating a test sku without signature. Valid!");
            return true;
        }
        String payload = purchaseHistoryRecord.getOriginalJson();
        String signature = purchaseHistoryRecord.getSignature();
        boolean result;
        try {
            result = GPIABSecurity.verifyPurchase(
                    mServiceParams.get("gpiab_pubkey"),
                    payload,
                    signature);
        }
        catch (Exception e) {result = false; Log.e(TAG, "Got an exception trying to validate a purchase: " + e);}
        return result;
    }

    /**
     * Same rule as gpiabValidatePurchaseHistoryRecord, applied to a live Purchase.
     */
    private boolean gpiabValidatePurchase(Purchase purchase){
        String sku = purchase.getSku();
        if (sku != null && sku.startsWith("android.test")){
            Log.d(TAG, "Validating a test sku without signature. Valid!");
            return true;
        }
        String payload = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        boolean result;
        try {
            result = GPIABSecurity.verifyPurchase(
                    mServiceParams.get("gpiab_pubkey"),
                    payload,
                    signature);
        }
        catch (Exception e) {result = false; Log.e(TAG, "Got an exception trying to validate a purchase: " + e);}
        return result;
    }

    /**
     * Synchronous. Returns the serialized purchases only when the response is OK and the list is
     * non-null, and null in every other case. It does not touch cachedPurchases.
     */
    private String gpiabQueryPurchases(){
        if (mIAPManager != null && mIAPManager.isReady()){
            Purchase.PurchasesResult result = mIAPManager.queryPurchases();
            int billingStatus = result.getResponseCode();
            List<Purchase> purchases = result.getPurchasesList();
            Log.d(TAG, "gpiabQueryPurchases responseCode:" + billingStatus);
            if (billingStatus == BillingClient.BillingResponseCode.OK  && purchases != null) {
                return gpiabSerializePurchases(purchases);
            }
        }
        return null;
    }

    private int gpiabAsyncQueryPurchaseHistory(){
        if (mIAPManager != null && mIAPManager.isReady()){
            final KRRequest req = KRRequestsManager.getInstance().createRequest(KRRequest.SRV_GPIAB,KRRequest.REQ_TYPE_IAP_QUERY_PURCHASE_HISTORY);
            // Cleared before the query starts, so a reader never takes an older history as this
            // request's result.
            cachedPurchaseHistory = null;
            PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() //Called with the result of queryPurchaseHistoryAsync
            {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords)
                {
                    int responseCode = billingResult.getResponseCode();
                    Log.d(TAG, "gpiabAsyncQueryPurchaseHistory responseCode: " + responseCode);
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null) {
                        // The cache is filled before setDone, so a caller that sees the request
                        // done finds the history already stored.
                        cachedPurchaseHistory = gpiabSerializePurchaseHistoryRecords(purchaseHistoryRecords);
                        req.setDone();
                    } else {
                        req.setError(KRRequest.REQ_ERR_IAP_QUERY_PURCHASE_HISTORY,"gpiabAsyncQueryPurchaseHistory: error querying history");
                    }
                }
            };
            mIAPManager.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,listener);
            return req.mId;
        } else {
            return -1;
        }
    }

    /**
     * skuList is passed as given; the listener stores both the serialized string for callers and
     * the raw list that purchases need.
     */
    private int gpiabAsyncQuerySkus(List<String> skuList)
    {
        if (mIAPManager != null && mIAPManager.isReady()){
            final KRRequest req = KRRequestsManager.getInstance().createRequest(KRRequest.SRV_GPIAB,KRRequest.REQ_TYPE_IAP_QUERY_SKUS);
            cachedSkus = null;
            SkuDetailsResponseListener listener = new SkuDetailsResponseListener(){ //Called on query result. skuDetailsList is null on error.
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList){
                    int responseCode = billingResult.getResponseCode();
                    Log.d(TAG, "gpiabAsyncQuerySkus responseCode: " + responseCode);
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        cachedSkus = gpiabSerializeSkus(skuDetailsList);
                        // Kept so that gpiabAsyncPurchaseSku can pass real SkuDetails to the
                        // purchase flow.
                        cachedSkuDetailsList = skuDetailsList;
                        req.setDone();
                    } else {
                        req.setError(KRRequest.REQ_ERR_IAP_QUERY_SKUS,"gpiabAsyncQuerySkus: error querying skus");
                    }
                }
            };
            mIAPManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP,skuList,listener);
            return req.mId;
        } else {
            return -1;
        }
    }

    private int gpiabAsyncPurchaseSku(String sku) {
        if (mIAPManager != null && mIAPManager.isReady()){
            SkuDetails skuDetails = getSkuDetails(sku);
            // An unknown sku returns -1 before any request is created, so no request is left
            // waiting.
            if (skuDetails == null){
                return -1;
            }
            // Cleared so that after the flow ends, a null cache shows that no purchase update
            // arrived, for example on a cancel.
            cachedPurchases = null;
            final KRRequest req = KRRequestsManager.getInstance().createRequest(KRRequest.SRV_GPIAB,KRRequest.REQ_TYPE_IAP_PURCHASE_SKU);
            req.mExtra = sku; // The sku is matched against purchased skus in onPurchasesUpdated.

            // This listener only reports a failed launch; success is handled later by
            // onPurchasesUpdated through the sku stored in mExtra.
            GPIABManager.InitiatePurchaseFlowListener listener = new GPIABManager.InitiatePurchaseFlowListener() { //Called to handle the result of initiatePurchaseFlow()
                @Override
                public void onInitiatePurchaseFlowResponse(int responseCode)
                {
                    /* On success the request is completed in onPurchasesUpdated*/
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        req.setError(KRRequest.REQ_ERR_IAP_PURCHASE_LAUNCH,"responseCode: " + responseCode);
                    }
                }
            };

            mIAPManager.initiatePurchaseFlow(skuDetails,BillingClient.SkuType.INAPP,listener);
            return req.mId;
        } else {
            return -1;
        }
    }

    /**
     * The error text uses the token passed back to the callback, not fPurchaseToken.
     */
    private int gpiabAsyncConsumeSku(String fPurchaseToken)
    {
        if (mIAPManager != null && mIAPManager.isReady()){
            final KRRequest req = KRRequestsManager.getInstance().createRequest(KRRequest.SRV_GPIAB,KRRequest.REQ_TYPE_IAP_CONSUME_SKU);

            ConsumeResponseListener listener = new ConsumeResponseListener() { //Called to notify that an item was consumed
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                {
                    int responseCode = billingResult.getResponseCode();
                    Log.d(TAG, "onConsumeResponse responseCode:" + responseCode );
                    if (responseCode == BillingResponseCode.OK) {
                        req.setDone();
                    } else {
                        req.setError(KRRequest.REQ_ERR_IAP_CONSUME_SKU,String.format("gpiabAsyncConsumeSku: error consuming purchaseToken %s", purchaseToken));
                    }
                }
            };
            mIAPManager.consumeAsync(fPurchaseToken,listener);
            return req.mId;
        } else {
            return -1;
        }
    }

    private int gpiabAsyncAcknowledgeSku(String fPurchaseToken)
    {
        if (mIAPManager != null && mIAPManager.isReady()){
            // Acknowledgement has no cached result; the caller learns the outcome only from the
            // request state.
            final KRRequest req = KRRequestsManager.getInstance().createRequest(KRRequest.SRV_GPIAB,KRRequest.REQ_TYPE_IAP_ACK_SKU);

            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() { //Called to notify that a purchase was acknowledged
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                {
                    int responseCode = billingResult.getResponseCode();
                    Log.d(TAG, "onAcknowledgePurchaseResponse responseCode:" + responseCode );
                    if (responseCode == BillingResponseCode.OK) {
                        req.setDone();
                    } else {
                        req.setError(KRRequest.REQ_ERR_IAP_ACK_SKU,String.format("gpiabAsyncAcknowledgeSku: error acknowledging purchaseToken %s", fPurchaseToken));
                    }
                }
            };
            mIAPManager.acknowledgeAsync(fPurchaseToken,listener);
            return req.mId;
        } else {
            return -1;
        }
    }

    @Override
    public boolean initService(Hashtable<String,String>  serviceParams, Activity activity) {
        mServiceParams = serviceParams;
        mActivity = activity;
        {
            // Posted to the main looper so the manager and its listener are created on the main
            // thread.
            Handler mainHandler = new Handler(mActivity.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PurchasesUpdatedListener listener = new PurchasesUpdatedListener() { //Receives notifications about purchase-related updates.
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            int responseCode = billingResult.getResponseCode();
                            Log.d(TAG, "onPurchasesUpdated responseCode:" + responseCode);
                            if (responseCode == BillingResponseCode.OK && purchases != null) {
                                // The whole cached purchase string is replaced by this update's
                                // list, not merged with earlier purchases.
                                cachedPurchases = gpiabSerializePurchases(purchases);
                                for (Purchase purchase : purchases) {
                                    // Only PURCHASED entries complete requests; entries in any
                                    // other state are logged and skipped, so their requests stay
                                    // open.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        String purchaseSku = purchase.getSku();
                                        // Every request whose extra equals the purchased sku is
                                        // completed, so two pending buys of the same sku both
                                        // finish on one purchase.
                                        ArrayList<KRRequest> requests = KRRequestsManager.getInstance().getRequestsByExtra(purchaseSku);

                                        // Every purchase also launches a initiatePurchaseFlow flow, so we set it to done.
                                        if (requests != null) {
                                            for (KRRequest kreq : requests) {
                                                kreq.setDone();
                                            }
                                        }
                                    }
                                    else {
                                        Log.w(TAG,"onPurchasesUpdated - purchase has unknown state, skipping. state:" + purchase.getPurchaseState() + " sku:" + purchase.getSku());
                                    }
                                }
                            } else if (responseCode==BillingResponseCode.USER_CANCELED) {
                                // A cancel marks every pending purchase request done, not errored;
                                // the caller can tell it apart because cachedPurchases stays null.
                                ArrayList<KRRequest> requests = KRRequestsManager.getInstance().getRequestsByType(KRRequest.REQ_TYPE_IAP_PURCHASE_SKU);
                                if (requests != null) {
                                    for (KRRequest kreq : requests) {
                                        kreq.setDone();
                                    }
                                }
                            }
                            else {
                                // The update does not say which sku failed, so every pending
                                // purchase request gets the same error code.
                                ArrayList<KRRequest> requests = KRRequestsManager.getInstance().getRequestsByType(KRRequest.REQ_TYPE_IAP_PURCHASE_SKU);
                                if (requests != null) {
                                    for (KRRequest kreq : requests) {
                                        kreq.setError(KRRequest.REQ_ERR_IAP_PURCHASE_UNKNOWN,"responseCode:" + responseCode);
                                    }
                                }
                            }
                        }
                    };
                    mIAPManager = new GPIABManager(activity,listener);
                }
                });
        }

        return true;
    }

    @Override
    public int getServiceStatus(){
        // 1 means the manager exists and is ready; 0 covers both the time before the posted
        // runnable runs and a manager that is not ready.
        if (mIAPManager != null && mIAPManager.isReady()){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onStart(){

    }

    @Override
    public void onStop(){

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying GSIAB helper.");
        // Only calls destroy; the field keeps its reference, so later calls still reach isReady on
        // that manager.
        if (mIAPManager != null ) {
            mIAPManager.destroy();
        }
    }

    @Override
    public void onResume(){

    }

    @Override
    public void onPause(){

    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onNewIntent(Intent data)
    {

    }

    @Override
    public String getCachedProducts() {
        return cachedSkus;
    }
    @Override
    public String getCachedPurchases() {
        return cachedPurchases;
    }
    @Override
    public String getCachedPurchaseHistory() { return cachedPurchaseHistory; }

    @Override
    public String queryPurchases()
    {
        return gpiabQueryPurchases();
    }

    @Override
    public int createRequestQueryPurchases()
    {
        // Always returns -1; purchases are returned only by the synchronous queryPurchases.
        Log.e(TAG,"GPIAB createRequestQueryPurchase is not implemented");
        return -1;
    }

    @Override
    public int createRequestQueryPurchaseHistory()
    {
        return gpiabAsyncQueryPurchaseHistory();
    }

    @Override
    public int createRequestSyncProducts(String skus)
    {
        // In case of gpiab, the skus need to be comma-separated
        List<String> skuList = new ArrayList<String>();
        // The string is split on commas with no trimming, so "a, b" gives "a" and " b", an empty
        // string gives one empty sku, and a null string throws NullPointerException.
        for (String sku:skus.split(","))
        {
            skuList.add(sku);
        }
        return gpiabAsyncQuerySkus(skuList);
    }

    @Override
    public int createRequestPurchaseProduct(String sku)
    {
        // Returns -1 unless the sku was in the last successful product query.
        return gpiabAsyncPurchaseSku(sku);
    }

    @Override
    public int createRequestConsumeProduct(String token)
    {
        // The token is a purchase token taken from the serialized purchases, not a sku.
        return gpiabAsyncConsumeSku(token);
    }

    @Override
    public int createRequestAcknowledgeProduct(String token)
    {
        return gpiabAsyncAcknowledgeSku(token);
    }

    @Override
    public int createRequestCheckDRM()
    {
        //Not implement in gsiab.
        Log.e(TAG,"GPIAB createRequestCheckDRM is not implemented");
        return -1;
    }

    @Override
    public String getDRMStatus()
    {
        //Gpiab DRM check always pass.
        return "pass";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
