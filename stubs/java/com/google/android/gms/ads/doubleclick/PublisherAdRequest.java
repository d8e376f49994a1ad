// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (DFP ads through Google
// Play services), which is not available here. It only carries the custom targeting.
package com.google.android.gms.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest {
    final Map<String, String> customTargeting;

    private PublisherAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static final class Builder {
        private final Map<String, String> mCustomTargeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new LinkedHashMap<>(mCustomTargeting));
        }
    }
}
