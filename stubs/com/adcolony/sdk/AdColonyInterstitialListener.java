// Stand-in for the AdColony SDK.
package com.adcolony.sdk;

public interface AdColonyInterstitialListener {
    void onRequestFilled(AdColonyInterstitial ad);
    void onRequestNotFilled(AdColonyZone zone);
    void onClosed(AdColonyInterstitial ad);
}
