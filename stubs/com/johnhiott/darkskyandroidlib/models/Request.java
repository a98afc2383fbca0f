// Stand-in for the Dark Sky Android client's request model: coordinates, units, language, excluded blocks.
package com.johnhiott.darkskyandroidlib.models;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Request {

    /**
     * Only US is offered here; the Dark Sky API also takes the units si, ca, uk2 and auto.
     */
    public enum Units {
        US("us");

        private final String value;

        Units(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum Language {
        ARABIC("ar"), GERMAN("de"), ENGLISH("en"), SPANISH("es"), FRENCH("fr"), ITALIAN("it"),
        DUTCH("nl"), POLISH("pl"), PORTUGUESE("pt"), RUSSIAN("ru"), SWEDISH("sv"), TURKISH("tr"),
        UKRAINIAN("uk"), CHINESE("zh");

        private final String value;

        Language(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Only CURRENTLY is offered here; the Dark Sky API's exclude parameter also takes minutely,
     * hourly, daily, alerts and flags.
     */
    public enum Block {
        CURRENTLY;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    private String lat;
    private String lng;
    private Units units;
    private Language language;
    private final Set<Block> excludeBlocks = new LinkedHashSet<Block>();

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void addExcludeBlock(Block block) {
        excludeBlocks.add(block);
    }

    public void removeExcludeBlock(Block block) {
        excludeBlocks.remove(block);
    }

    /** The query parameters; unset ones and an empty exclude list are left out. */
    public Map<String, String> getQuery() {
        Map<String, String> query = new HashMap<String, String>();
        if (units != null) {
            query.put("units", units.toString());
        }
        if (language != null) {
            query.put("lang", language.toString());
        }
        if (!excludeBlocks.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Block block : excludeBlocks) {
                sb.append(sb.length() > 0 ? "," : "").append(block);
            }
            query.put("exclude", sb.toString());
        }
        return query;
    }

    @Override
    public String toString() {
        return "Request{lat=" + lat + ", lng=" + lng + ", query=" + getQuery() + "}";
    }
}
