/*
 * Rewarded video ad operations: caching, availability check, showing and a mediation test.
 */
package com.elrozo.android.kr.service;

public interface IKRServiceAd {
    void cacheVideoAd();
    boolean hasVideoAd();
    int createRequestShowVideoAd();
    void launchMediationTest();
}
