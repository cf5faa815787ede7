/*
 * Thin guards around AnalyticsApi for two keys from AppConfig. startSession, trackEvent and
 * trackEventAlt use analyticsKeyKt; pauseSession, startSecondarySession and trackSecondaryEvent
 * use analyticsKeyGame. Each call is skipped when its key is null or empty, so an unset key
 * switches that reporting off. trackEventAlt behaves exactly like trackEvent, and trackEventNoop
 * does nothing.
 */
package com.elmetia.stats;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.analytics.AnalyticsApi;
import com.elmetia.model.AppConfig;

import java.util.Map;

public class StatsReporter {
	public static void startSession(Context context) {
		if (!TextUtils.isEmpty(AppConfig.analyticsKeyKt)) {
			AnalyticsApi.startSession(context, AppConfig.analyticsKeyKt);
		}
	}

	public static void trackEvent(Context context, String event,
			Map<String, String> properties) {
		if (!TextUtils.isEmpty(AppConfig.analyticsKeyKt)) {
			AnalyticsApi.logEvent(context, AppConfig.analyticsKeyKt, event,
					properties);
		}
	}

	public static void trackEventAlt(Context context, String event,
			Map<String, String> properties) {
		if (!TextUtils.isEmpty(AppConfig.analyticsKeyKt)) {
			AnalyticsApi.logEvent(context, AppConfig.analyticsKeyKt, event,
					properties);
		}
	}

	public static void trackEventNoop(Context context, String event) {
	}

	public static void pauseSession(Context context) {
		// This ends the session under analyticsKeyGame, the key that startSecondarySession opens,
		// not the key startSession uses.
		if (!TextUtils.isEmpty(AppConfig.analyticsKeyGame)) {
			AnalyticsApi.endSession(context, AppConfig.analyticsKeyGame);
		}
	}

	public static void startSecondarySession(Context context) {
		if (!TextUtils.isEmpty(AppConfig.analyticsKeyGame)) {
			AnalyticsApi.startSession(context, AppConfig.analyticsKeyGame);
		}
	}

	public static void trackSecondaryEvent(Context context, String event,
			Map<String, String> properties) {
		if (!TextUtils.isEmpty(AppConfig.analyticsKeyGame)) {
			AnalyticsApi.logEvent(context, AppConfig.analyticsKeyGame, event,
					properties);
		}
	}
}
