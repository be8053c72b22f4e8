// Stand-in for Google Play services analytics: logs what would be sent.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds hits as parameter maps for Tracker.send.
 */
public class HitBuilders {

    public static class EventBuilder {
        private Map<String, String> params = new LinkedHashMap<>();

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }
}
