// Stand-in for the AdColony SDK: the reward for a video watched in a zone.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String mZoneId;

    AdColonyReward(String zoneId) {
        mZoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AdColonyReward(" + mZoneId + ")";
    }
}
