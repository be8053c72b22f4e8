// Stand-in for Google Play services analytics: logs what would be sent.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers. Hits are logged as they are sent, so there is nothing to dispatch.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void dispatchLocalHits() {
    }
}
