/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry
 * serves here. It sends nothing anywhere: it keeps the open session's key and the events given.
 */
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
    // The API key of the open session, or null when no session is open.
    public static String sessionApiKey;

    // Each event's name with its parameters, in the order logged.
    public static final List<Map.Entry<String, Map<String, String>>> events =
            new CopyOnWriteArrayList<Map.Entry<String, Map<String, String>>>();

    public static void onStartSession(Context context, String apiKey) {
        sessionApiKey = apiKey;
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(eventId,
                new HashMap<String, String>(parameters)));
    }

    public static void onEndSession(Context context) {
        sessionApiKey = null;
    }
}
