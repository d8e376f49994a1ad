/*
 * Preroll provider built by AdProvider; it keeps the ad unit only when the unit is non-null with a
 * non-empty id, and it does not use the context.
 */
package com.ixtedex.advertising.providers;

import android.content.Context;
import android.text.TextUtils;

import com.ixtedex.advertising.AdProvider;
import com.ixtedex.api.model.AdUnit;
import com.ixtedex.util.Logger;

public class DFPPlaybackProvider implements AdProvider.PlaybackAdProvider{
	private AdUnit adUnit;

	public DFPPlaybackProvider(Context context, AdUnit unit){
		Logger.d("DFPPlaybackProvider", "DFPPlaybackProvider created");
		if(unit == null || TextUtils.isEmpty(unit.id)){
			return;
		}else{
			adUnit = unit;
		}
	}
}
