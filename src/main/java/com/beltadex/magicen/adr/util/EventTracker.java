/*
 * Forwards numbered analytics events to MobclickAgent, optionally with a parameter map built from
 * alternating key/value arguments; init must run before trackEvent, since until then every event
 * is silently dropped.
 */
package com.beltadex.magicen.adr.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
	private static EventTracker instance;

	private Context appContext;

	private EventTracker(Context applicationContext) {
		// Only the application context is kept, so the static instance does not hold an activity
		// alive.
		appContext = applicationContext.getApplicationContext();
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	public static void init(Context context) {
		if (instance == null) {
			synchronized (EventTracker.class) {
				if (instance == null) {
					instance = new EventTracker(context);
				}
			}
		}
	}

	public static void trackEvent(int eventId, Object... paramList) {
		if (instance != null) {
			// Empty or odd-length arguments send the bare event id; for example trackEvent(5,
			// "page", "home", 3, "x") sends event "5" with {page=home}, because the pair with a
			// non-String key is skipped.
			if (paramList == null || paramList.length <= 0
					|| paramList.length % 2 != 0) {
				sendEvent(instance.appContext, eventId);
			} else {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				for (int i = 0; i < paramList.length; i += 2) {
					if (paramList[i] instanceof String) {
						paramMap.put((String) paramList[i], paramList[i + 1]);
					}
				}

				sendEventWithParams(instance.appContext, eventId, paramMap);
			}
		}
	}

	private static void sendEvent(Context context, int eventId) {
		if (instance != null) {
			MobclickAgent.onEvent(context, String.valueOf(eventId));
		}
	}

	@SuppressWarnings("rawtypes")
	private static void sendEventWithParams(Context context, int eventId,
			Map parameters) {
		if (instance != null) {
			MobclickAgent.onEvent(context, String.valueOf(eventId), parameters);
		}
	}
}
