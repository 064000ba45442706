/*
 * Logs a named event with one name and value pair of custom data.
 */
package com.elrozo.android.kr.service;

public interface IKRServiceAnalytics {
    void logAnalyticsEvent(String event, String customDataName, String customData);
}
