package com.pelvetor.intesishome;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a user action as a Firebase Analytics event. The action goes in as the content type, the
 * label (a device, scene or pattern name) as the item name and the value (an id, a temperature,
 * a mode) as the item id; a null label or value is left out.
 */
public class AnalyticsActions {

    public static void trackAction(Context context, String action, String label, Number value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action);
        if (label != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        }
        if (value != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(value));
        }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
