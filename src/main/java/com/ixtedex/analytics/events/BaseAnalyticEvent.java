/*
 * Shared parent of the event payloads: its three field initializers read device and ad state once,
 * as each event object is created.
 */
package com.ixtedex.analytics.events;

import com.ixtedex.advertising.AdProvider;
import com.ixtedex.util.AndroidUtils;

public class BaseAnalyticEvent {
    public String orientation = AndroidUtils.getScreenOrientation();
    public String network = AndroidUtils.getNetworkTechnology();
    public String prerollPhase = AdProvider.getInstance().getPrerollPhase();
}
