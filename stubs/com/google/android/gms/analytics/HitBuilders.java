// Stand-in for Google Analytics' HitBuilders: builds a hit's fields as a map of plain names to texts.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields: "hitType" ("screenview", "timing" or "event"); a timing hit adds "category", "variable"
 * and "value"; an event hit adds "category", "action" and, when set, "label" and "value".
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class TimingBuilder {

        private final String category;
        private final String variable;
        private final long value;

        public TimingBuilder(String category, String variable, long value) {
            this.category = category;
            this.variable = variable;
            this.value = value;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "timing");
            hit.put("category", category);
            hit.put("variable", variable);
            hit.put("value", String.valueOf(value));
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
