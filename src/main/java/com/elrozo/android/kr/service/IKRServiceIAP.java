package com.elrozo.android.kr.service;

/**
 * In-app purchases. The createRequest calls return an id to poll through KRRequestsManager; -1
 * means no request was made.
 */
public interface IKRServiceIAP {
    String getCachedProducts();
    String getCachedPurchases();
    String getCachedPurchaseHistory();
    String queryPurchases();
    int createRequestQueryPurchases();
    int createRequestQueryPurchaseHistory();
    int createRequestSyncProducts(String skus);
    int createRequestPurchaseProduct(String sku);
    int createRequestConsumeProduct(String token);
    int createRequestAcknowledgeProduct(String token);
    int createRequestCheckDRM();
    String getDRMStatus();
}
