/*
 * A set of public mutable holder classes, each starting with Java defaults or empty strings, plus
 * static helpers that turn a text config into a String map. loadGameConfig asks Umeng's online
 * config for a key first and falls back to a private SharedPreferences file when that is empty.
 * Either text goes through parseConfigString into a HashMap, and parseIntOr and getStringOr read
 * typed values from that map with defaults. None of the methods here reads or writes the holder
 * fields.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class GameConfig {

    /**
     * Each holder is created up front, so the fields are never null, though their own contents
     * start at defaults.
     */
    public ConfigHeader entryConfig = new ConfigHeader();
    public ConfigSection bannerConfig = new ConfigSection();
    public ConfigSection interstitialConfig = new ConfigSection();
    public ConfigSection nativeConfig = new ConfigSection();
    public ConfigSection nativeRowConfig = new ConfigSection();
    public ConfigSection nativeFeedConfig = new ConfigSection();
    public ConfigSection sectionF = new ConfigSection();
    public ConfigSection sectionG = new ConfigSection();
    public ConfigBox boxConfig = new ConfigBox();
    public ConfigBounds boundsConfig = new ConfigBounds();
    public ConfigRange rangeConfig = new ConfigRange();
    public ConfigCounters countersConfig = new ConfigCounters();
    public ConfigLayout layoutConfig = new ConfigLayout();
    public ConfigFlag flagConfig = new ConfigFlag();
    public ConfigGroup groupConfig = new ConfigGroup();
    public ConfigText textConfig = new ConfigText();
    public ConfigMap mapConfig = new ConfigMap();
    public ConfigTriple tripleConfig = new ConfigTriple();
    public ConfigPair pairConfig = new ConfigPair();

    public static class ConfigEntry {
        /**
         * Both IDs start as empty strings rather than null; width and height start at 0.
         */
        public String adUnitId = "";
        public String placementId = "";
        public int width;
        public int height;
    }

    public static class ConfigHeader {
        public String adUnitId = "";
        public String bannerId = "";
    }

    public static class ConfigSection {
        public int count;
        /**
         * items stays null until assigned, and count is not tied to its length by anything in this
         * class.
         */
        public ConfigEntry[] items;
    }

    public static class ConfigBox {
        public int startX;
        public int startY;
        public int endX;
        public int endY;
    }

    public static class ConfigBounds {
        public int minWidth;
        public int minHeight;
        public int maxWidth;
        public int maxHeight;
    }

    public static class ConfigRange {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class ConfigCounters {
        public int width;
        public int height;
        public long startTime;
        public long endTime;
        public long lastTime;
        public int margin;
        public int padding;
        public int color;
        public int offsetX;
        public int offsetY;
        public int mode;
        public int index;
        public int radius;
        public int alpha;
    }

    public static class ConfigLayout {
        public int maxRetryCount;
        public int interstitialRetryLimit;
        public int nativeClickPercent;
        public int nativeRowClickPercent;
        public int marginTop;
        public int marginLeft;
        public int marginRight;
        public int marginBottom;
        public int paddingTop;
        public int paddingLeft;
        public int paddingRight;
        public int paddingBottom;
        public int gravity;
        /**
         * Both colour items are created with the layout, so primary and secondary can be read
         * without null checks; each channel starts at 0.
         */
        public ConfigLayoutItem primary = new ConfigLayoutItem();
        public ConfigLayoutItem secondary = new ConfigLayoutItem();

        public static class ConfigLayoutItem {
            public int red;
            public int green;
            public int blue;
        }
    }

    public static class ConfigFlag {
        public int flag;
    }

    public static class ConfigItem {
        public String title;
        public String summary;
        public String extra;
        public String text;
        public String detail;
        public String iconUrl;
        public long timestamp;
        public boolean visible;
        public boolean enabled;
        public boolean selected;
        public int code;
        public boolean active;
        public int level;
        public String label;
    }

    public static class ConfigDetailItem {
        public String title;
        public String subtitle;
        public String summary;
        public String extra;
        public String text;
        public String detail;
        public String iconUrl;
        public long timestamp;
        public boolean visible;
        public boolean enabled;
        public boolean selected;
        public boolean active;
    }

    public static class ConfigGroup {
        /**
         * These two arrays have package access, unlike the public counters beside them, and start
         * null.
         */
        ConfigItem[] entries;
        ConfigDetailItem[] items;
        public int count;
        public int page;
        public int total;
        public int limit;
        public int offset;
    }

    public static class ConfigText {
        public int enabled;
        /**
         * placementId starts as an empty string and enabled as 0.
         */
        public String placementId = "";
    }

    public static class ConfigTriple {
        public int first;
        public int second;
        public int third;
    }

    public static class ConfigPair {
        public String key;
        public String value;
    }

    public static class ConfigMap {
        /**
         * The map is created empty with the holder, so callers can put values without creating it
         * first.
         */
        public HashMap<String, String> values = new HashMap<String, String>();
    }

    public static int parseIntOr(HashMap values, String key, int defVal) {
        int val = defVal;
        try {
            // A missing key gives parseInt(null), a non-numeric value gives NumberFormatException,
            // and a non-String value gives ClassCastException. Every such case lands in the catch
            // and returns defVal, as does a null map. For example, "42" gives 42 and "4x" gives
            // defVal.
            val = Integer.parseInt((String) values.get(key));
        } catch (Exception e) {
            // ignore
        }
        return val;
    }

    public static String getStringOr(HashMap values, String key, String defVal) {
        String val = defVal;
        try {
            // A missing key or null value keeps defVal. A non-String value throws
            // ClassCastException, which is caught, so defVal is returned there as well.
            String found = (String) values.get(key);
            if (found != null) {
                val = found;
            }
        } catch (Exception e) {
            // ignore
        }
        return val;
    }

    public static HashMap<String,String> loadGameConfig(Context context, String key) {
        //友盟的game config
        String configText = UMGameAgent.getConfigParams(context, key);
        //自己约定的 game config
        if(TextUtils.isEmpty(configText)){
            // Fallback source used only when the Umeng value is empty; a missing key here gives
            // "", which parses to an empty map.
            SharedPreferences sp = context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE);
            configText = sp.getString(key, "");
            return parseConfigString(configText);
        }

        return parseConfigString(configText);
    }

    // Parses entries written as {key=value}{key=value}...
    private static HashMap parseConfigString(String content) {
        // Any null or blank input returns this empty map.
        HashMap<String, String> map = new HashMap();
        if (content == null || "".equals(content.trim())) {
            return map;
        }
        String str = content.trim();
        while (true) {
            // Each pass looks only at the first '{' and first '}' left in the text. Text before
            // the '{' is skipped.
            int start = str.indexOf ('{');
            int end = str.indexOf('}');
            if (start < 0) {
                break;
            }
            // With no closing brace left (indexOf gives -1) or a '}' as the first character,
            // parsing stops and the pairs found so far are returned.
            if (end <= 0) {
                return map;
            }
            String pair = str.substring(start + 1, end);
            // Only the first '=' splits, and it must not be the first character. Both sides are
            // trimmed, so "{ a = 1=2 }" stores "a" → "1=2". Pairs without a usable '=' are
            // dropped, and a repeated key keeps its last value.
            if (pair != null && pair.indexOf("=") > 0) {
                int pos = pair.indexOf("=");
                map.put(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
            }
            // Cutting after the closing brace moves to the next entry, so "{a=1}{b=2}" yields a→1
            // and then b→2 on the next pass.
            str = str.substring(end + 1);
        }
        return map;
    }

}
