/*
 * Picks which AppConfigManager.MKRConfig the app uses by default: PROD.
 */
package com.ixtedex;

import com.ixtedex.application.AppConfigManager;

public class Config {

    public static final AppConfigManager.MKRConfig DEFAULT_CONFIG = AppConfigManager.MKRConfig.PROD;

}
