// Stand-in for the Chartboost SDK.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Chartboost's delegate is an abstract class with empty methods.
 */
public interface ChartboostDelegate {
    void didCacheRewardedVideo(String location);
    void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);
    void didCompleteRewardedVideo(String location, int reward);
    default void didDismissRewardedVideo(String location) {
    }
}
