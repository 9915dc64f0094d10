// Stand-in for the ad SDK's placement config (com.ralveren.adsdk): keeps what the builder was
// given; AdManager's stand-in uses the layout and title id to build its placeholder.
package com.ralveren.adsdk;

import java.util.HashMap;
import java.util.Map;

public class AdConfig {
    /** Everything set, as "setting" -> (source key -> value), e.g. "layout" -> {"common": id}. */
    private final Map<String, Map<String, Integer>> values;

    private AdConfig(Map<String, Map<String, Integer>> values) {
        this.values = values;
    }

    /** The value set for {@code setting} under any key, or 0 when none was set. */
    int get(String setting) {
        Map<String, Integer> byKey = values.get(setting);
        if (byKey == null || byKey.isEmpty()) {
            return 0;
        }
        Integer v = byKey.containsKey("common") ? byKey.get("common") : byKey.values().iterator().next();
        return v == null ? 0 : v;
    }

    public static class AdConfigBuilder {
        private final Map<String, Map<String, Integer>> values = new HashMap<>();

        private AdConfigBuilder put(String setting, String key, int value) {
            Map<String, Integer> byKey = values.get(setting);
            if (byKey == null) {
                byKey = new HashMap<>();
                values.put(setting, byKey);
            }
            byKey.put(key, value);
            return this;
        }

        public AdConfigBuilder setBannerSize(String key, int v) { return put("bannerSize", key, v); }
        public AdConfigBuilder setNativeLayout(String key, int v) { return put("nativeLayout", key, v); }
        public AdConfigBuilder setSource(String key, int v) { return put("source", key, v); }
        public AdConfigBuilder setStyle(String key, int v) { return put("style", key, v); }
        public AdConfigBuilder setLayout(String key, int v) { return put("layout", key, v); }
        public AdConfigBuilder setTitleId(String key, int v) { return put("titleId", key, v); }
        public AdConfigBuilder setSubTitleId(String key, int v) { return put("subTitleId", key, v); }
        public AdConfigBuilder setIconId(String key, int v) { return put("iconId", key, v); }
        public AdConfigBuilder setActionButtonId(String key, int v) { return put("actionId", key, v); }
        public AdConfigBuilder setActionId(String key, int v) { return put("actionId", key, v); }
        public AdConfigBuilder setImageCoverId(String key, int v) { return put("coverId", key, v); }
        public AdConfigBuilder setCoverId(String key, int v) { return put("coverId", key, v); }
        public AdConfigBuilder setAdChoicesId(String key, int v) { return put("adChoicesId", key, v); }
        public AdConfigBuilder setMediaCoverId(String key, int v) { return put("mediaId", key, v); }
        public AdConfigBuilder setMediaId(String key, int v) { return put("mediaId", key, v); }

        public AdConfig build() {
            Map<String, Map<String, Integer>> copy = new HashMap<>();
            for (Map.Entry<String, Map<String, Integer>> e : values.entrySet()) {
                copy.put(e.getKey(), new HashMap<>(e.getValue()));
            }
            return new AdConfig(copy);
        }
    }
}
