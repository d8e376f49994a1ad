/*
 * Shows the About screen. Every direct child of the container view becomes a click target. A tap
 * opens either a titled web page in AboutDetailActivity or the rating screen. The version label
 * comes from AndroidUtils.getAppVersion. Each resume posts a DrawerUpdateEvent that names this
 * section.
 */
package com.ixtedex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtedex.activities.AboutDetailActivity;
import com.ixtedex.activities.RateDetailActivity;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.events.DrawerUpdateEvent;
import com.ixtedex.util.AndroidUtils;

import de.greenrobot.event.EventBus;

public class AboutFragment extends Fragment implements View.OnClickListener {

	public AboutFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_about, container, false);
		ViewGroup containerLayout = (ViewGroup) v.findViewById(R.id.container);
		// Only direct children of the container get this listener; views nested inside them do
		// not.
		for (int i = 0; i < containerLayout.getChildCount(); i++) {
			containerLayout.getChildAt(i).setOnClickListener(this);
		}
		TextView versionText = (TextView) v.findViewById(R.id.txt_version);
		versionText.setText(AndroidUtils.getAppVersion());

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Posted on every resume, including each return from the activities started below.
		EventBus.getDefault().post(new DrawerUpdateEvent("aboutInternal"));
	}

	@Override
	public void onClick(View view) {
		// With these empty defaults, a view id that no case matches opens nothing: the url check
		// fails and rateSubMenu stays false.
		String url = "";
		String screenTitle = "";
		boolean rateSubMenu = false;

		switch (view.getId()) {
			case R.id.txt_terms:
				url = getString(R.string.disney_tos_url);
				screenTitle = getString(R.string.about_tou);
				break;

			case R.id.txt_privacy_policy:
				url = getString(R.string.disney_privacy_policy);
				screenTitle = getString(R.string.about_privacy_policy);
				break;

			case R.id.txt_acknowledgements:
				// Built from the configured base URL at click time. A base of X gives
				// X/about/mobile-open-source-android?iframe=true.
				url = AppConfigManager.getBaseURL() + "/about/mobile-open-source-android?iframe=true";
				screenTitle = getString(R.string.about_acknowledgements);
				break;

			case R.id.txt_rate_this_app:
				rateSubMenu = true;
				break;

		}
		// A non-empty url takes priority. The rate screen opens only for the rate row, which
		// leaves url empty.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(getActivity(), AboutDetailActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", screenTitle);
			startActivity(intent);
		} else if (rateSubMenu) {
			Intent intent = new Intent(getActivity(), RateDetailActivity.class);
			startActivity(intent);
		}
	}
}
