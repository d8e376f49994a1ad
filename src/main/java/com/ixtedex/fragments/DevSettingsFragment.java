/*
 * Builds a developer screen of buttons that switch the app configuration, toggle feature flags,
 * fire a test crash, notification or download, and fill local storage with test data. onCreateView
 * wires the buttons to the shared onClick dispatcher (the mock toggle and the days input have
 * their own listeners) and labels each toggle from its current GlobalConstants flag. Each toggle
 * inverts that flag, persists it through AppConfigManager and relabels its button from the
 * inverted value. Config switches pass through a confirm dialog that ends the process, and bulk
 * file writes run in TestDataInserter off the main thread while the add button stays disabled.
 */
package com.ixtedex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixtedex.activities.AnalyticsTestActivity;
import com.ixtedex.activities.DialogTestActivity;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.PlaylistTestActivity;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.requests.AdConfigRequest;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.application.GlobalConstants;
import com.ixtedex.db.DBHelper;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.dialogs.InputDialog;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.util.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("CommitPrefEdits")
public class DevSettingsFragment extends Fragment implements View.OnClickListener{
    /**
     * Receives the multi-line endpoint, key, URL, push token and package summary built by
     * setConfigText.
     */
    private TextView mCurrentConfig;
    private Button mPrerollToggle;
    /**
     * Wraps the days input; visible only while preroll frequency rules are disabled, and both
     * onCreateView and the preroll toggle keep that rule.
     */
    private View mSunsetContainer;
    private EditText mSunsetEditText;
    private Button mSeekToEndOfVideos;
    private Button mRateDialog;
    private Button mMock;
    private Button mPushDialog;
    private Button mUseTestDfp;
	private Button mUseTestFO;
    private final int ONE_MB = 1024*1024;
    /**
     * Kept as a field so TestDataInserter can disable it before a batch starts and enable it again
     * once the batch ends.
     */
    private Button btn_add_to_db;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
      
        mCurrentConfig = (TextView)v.findViewById(R.id.txt_config);
     
        // btn1 to btn4 open the config-switch dialog with index 0 to 3 in onClick.
        v.findViewById(R.id.btn1).setOnClickListener(this);
        v.findViewById(R.id.btn2).setOnClickListener(this);
        v.findViewById(R.id.btn3).setOnClickListener(this);
        v.findViewById(R.id.btn4).setOnClickListener(this);
        v.findViewById(R.id.btn_prefs).setOnClickListener(this);
        v.findViewById(R.id.btn_dialog).setOnClickListener(this);
        v.findViewById(R.id.btn_analytics).setOnClickListener(this);
        v.findViewById(R.id.btn_crash).setOnClickListener(this);
        v.findViewById(R.id.btn_push_notification).setOnClickListener(this);
        v.findViewById(R.id.btn_download_next_version).setOnClickListener(this);
        v.findViewById(R.id.btn_playlist_sandbox).setOnClickListener(this);
        v.findViewById(R.id.btn_clear_video_cache).setOnClickListener(this);
        v.findViewById(R.id.btn_clear_db).setOnClickListener(this);

        btn_add_to_db = (Button)v.findViewById(R.id.btn_add_to_db);
        btn_add_to_db.setOnClickListener(this);

        v.findViewById(R.id.btn_add_video_cache).setOnClickListener(this);

        mMock = (Button)v.findViewById(R.id.btn_mock);
        mMock.setText("Use mock data: " + GlobalConstants.USE_MOCK_DATA);
        mMock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the inverse of the constant, and the label is set from this
                // local value rather than re-read from the constant.
                boolean value = !GlobalConstants.USE_MOCK_DATA;
                AppConfigManager.setMockRulesEnabled(getActivity(), value);
                mMock.setText("Use mock data: " + value);
            }
        });

        mPrerollToggle = (Button) v.findViewById(R.id.btn_preroll);
        mPrerollToggle.setText("Preroll rules enabled: " + GlobalConstants.PREROLL_FREQUENCY_RULES_ENABLED);
        mPrerollToggle.setOnClickListener(this);

        // The days override is only offered while preroll frequency rules are off.
        int sunsetVisibility = GlobalConstants.PREROLL_FREQUENCY_RULES_ENABLED ? View.GONE : View.VISIBLE;

        mSunsetContainer = v.findViewById(R.id.input_container);
        mSunsetContainer.setVisibility(sunsetVisibility);
        mSunsetEditText = (EditText) v.findViewById(R.id.input_days);
        mSunsetEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard Done action or a hardware Enter key; any other action
                // goes straight to return false.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Empty or non-numeric text is ignored.
                    int days;
                    try {
                        days = Integer.parseInt(mSunsetEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    // set first run date back however many days we set it for
                    SharedPreferences prefs = getActivity().getSharedPreferences(AppConfigManager.getSiteCode(), Context.MODE_PRIVATE);
                    // set the first run timestamp to however many days ago as specified
                    long daysAgo = (System.currentTimeMillis() / 1000) - (86400L * days);
                    // commit() writes synchronously, so the new first-run time is stored before
                    // the days override is set and the request is posted.
                    prefs.edit().putLong("keyFirstRun", daysAgo).commit();
                    AppConfigManager.setDaysSinceInstallOverride(getActivity(), days);
                    // trigger the request again
                    EventBus.getDefault().post(new AdConfigRequest(AndroidUtils.getAppVersion(), daysAgo));
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the override is applied.
                return false;
            }
        });
        mSeekToEndOfVideos = (Button) v.findViewById(R.id.btn_seek_end_videos);
        mSeekToEndOfVideos.setText("Play only last 12s of oldvideo: " + GlobalConstants.SEEK_TO_END_OF_VIDEOS);
        mSeekToEndOfVideos.setOnClickListener(this);

        mRateDialog = (Button) v.findViewById(R.id.btn_rate);
        mRateDialog.setOnClickListener(this);
        mRateDialog.setText("Rate dialog rules enabled :" + GlobalConstants.RATE_DIALOG_RULES_ENABLED);

        mPushDialog = (Button) v.findViewById(R.id.btn_push);
        mPushDialog.setOnClickListener(this);
        mPushDialog.setText("Push dialog enabled :" + GlobalConstants.PUSH_DIALOG_RULES_ENABLED);

        mUseTestDfp = (Button) v.findViewById(R.id.btn_dfp_ads);
        mUseTestDfp.setOnClickListener(this);
        mUseTestDfp.setText(getString(R.string.test_use_test_dfp) + GlobalConstants.USE_TEST_DFP);

	    mUseTestFO = (Button) v.findViewById(R.id.btn_fo_ads);
	    mUseTestFO.setOnClickListener(this);
	    mUseTestFO.setText(getString(R.string.test_use_test_fo) + GlobalConstants.USE_TEST_FO);

        // Needs mCurrentConfig assigned above, or setConfigText writes nothing.
        setConfigText();

        TextView label = (TextView) v.findViewById(R.id.txt_label);
        label.setText("Current Config: "+AppConfigManager.getCurrentConfig());

		return v;
	}
	
	
	/**
	 * Joins the endpoint, API key, base video URL, push registration token and package name into
	 * one newline-separated string for display.
	 */
	private void setConfigText() {
		
		// Skips the update when the config text view has not been created yet.
		if(mCurrentConfig != null){
			String toDisplay ="EndPoint :" +  AppConfigManager.getFacadeEndpoint() + "\nAwesmApiKey: "+ AppConfigManager.getAwesmApiKey()
			+ "\nBaseVideo URL:" + AppConfigManager.getBaseVideoURL() 
			+ "\nGCM Registration ID:" + SharedPrefsUtil.getPushRegistrationToken(getActivity())
			+"\nPackage::" + getActivity().getBaseContext().getPackageName();
					
			mCurrentConfig.setText(toDisplay);
		}
		
	}


	@Override
	public void onClick(View v) {
		
		// Each toggle case reads its flag, inverts it, persists it through AppConfigManager and
		// labels its button from the inverted local value; the config buttons only open a
		// confirmation dialog.
		switch(v.getId()){			
			case R.id.btn1:					
				showDialog(0);					
			break;
			case R.id.btn2:					
				showDialog(1);					
			break;
			case R.id.btn3:
				showDialog(2);					
			break;
			case R.id.btn4:
				showDialog(3);					
			break;
			case R.id.btn_prefs:
				// Clears the stored preferences through SharedPrefsUtil; nothing on screen is
				// relabeled here.
				SharedPrefsUtil.clearSharedPrefs(getActivity());
                break;
            case R.id.btn_preroll:
                boolean isEnabled = !GlobalConstants.PREROLL_FREQUENCY_RULES_ENABLED;
                AppConfigManager.setPrerollFrequencyRulesEnabled(getActivity(), isEnabled);
                mPrerollToggle.setText("Preroll rules enabled: " + isEnabled);
                // Mirrors the rule from onCreateView, so enabling preroll rules hides the days
                // input and disabling them shows it.
                int visibility = isEnabled ? View.GONE : View.VISIBLE;
                mSunsetContainer.setVisibility(visibility);
                break;
            case R.id.btn_rate:
               	boolean isRateDialogEnabled = !GlobalConstants.RATE_DIALOG_RULES_ENABLED;
                AppConfigManager.setRateDialogRulesEnabled(getActivity(), isRateDialogEnabled);
                mRateDialog.setText("Rate dialog rules enabled :" + isRateDialogEnabled);
               break;

            case R.id.btn_seek_end_videos:
                boolean isSeekToEndOfVideos = !GlobalConstants.SEEK_TO_END_OF_VIDEOS;
                AppConfigManager.setSeekToEndOfVideos(getActivity(), isSeekToEndOfVideos);
                mSeekToEndOfVideos.setText("Play only last 12s of oldvideo: " + isSeekToEndOfVideos);
                break;
            case R.id.btn_push:
                boolean isPushDialogEnabled = !GlobalConstants.PUSH_DIALOG_RULES_ENABLED;
                AppConfigManager.setPushDialogRulesEnabled(getActivity(), isPushDialogEnabled);
                mPushDialog.setText("Push dialog rules enabled :" + isPushDialogEnabled);
                break;
            case R.id.btn_dialog:
                getActivity().startActivity(new Intent(getActivity(), DialogTestActivity.class));
                break;
            case R.id.btn_analytics:
                getActivity().startActivity(new Intent(getActivity(), AnalyticsTestActivity.class));
                break;
            case R.id.btn_crash:
                // Triggers a crash through the Crashlytics SDK, so nothing after this call runs.
                Crashlytics.getInstance().crash();
                break;
            case R.id.btn_push_notification:
                showPushNotification();
                break;
            case R.id.btn_download_next_version:
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    String flavor = getString(R.string.site_code);
                    // Raises the first number that is followed by a dot and letters, e.g.
                    // installed "1.4.rc" becomes "1.5.rc".
                    String versionName = incrementVersionNumber(pInfo.versionName);

                    String baseUrl = "https://apk-downloads.example/mobile/%s/%s/%s";
                    // The file name is the site code, a dash, the raised version and ".apk"; with
                    // site code "xy" and "1.5.rc" it is "xy-1.5.rc.apk", placed under the site
                    // code and "release" folders.
                    String apkUrl = String.format(baseUrl, flavor, "release", flavor + "-" + versionName + ".apk");
                    MakerUtils.goToURL(getActivity(), apkUrl);
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_playlist_sandbox:
                getActivity().startActivity(new Intent(getActivity(), PlaylistTestActivity.class));
                break;
            case R.id.btn_clear_video_cache:
                VideoCache.getInstance().clearCache();
                break;
            case R.id.btn_clear_db:
                // clearDb returns the count of deleted rows, which the toast reports.
                int rowsDeleted = DBHelper.clearDb(getActivity());
                Toast.makeText(getActivity(), rowsDeleted + " db rows deleted", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_add_video_cache:
                Item i = new Item();
                // The code is built from the new object's hashCode, so each tap usually adds an
                // entry under a different code.
                i.code = "test"+ i.hashCode() ;
                VideoCache.getInstance().putItem(i);
                break;

            case R.id.btn_add_to_db:
                // Asks for a size in megabytes and hands the parsed number to a new
                // TestDataInserter; each AsyncTask instance can only be executed once.
                new InputDialog(getActivity(), "How many MB?", new InputDialog.OnCompletionListener() {
                    @Override
                    public void done(String input) {
                        // Null or non-numeric input skips the insert.
                        if (input != null) {
                            int num;
                            try {
                                num = Integer.parseInt(input);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            new TestDataInserter().execute(num);
                        }
                    }
                }).show();
                break;

        case R.id.btn_dfp_ads:
            boolean test = !GlobalConstants.USE_TEST_DFP;
            AppConfigManager.setUseTestDfp(getActivity(), test);
            mUseTestDfp.setText(getString(R.string.test_use_test_dfp) + test);
            break;
	        case R.id.btn_fo_ads:
		        boolean useFO = !GlobalConstants.USE_TEST_FO;
		        AppConfigManager.setUseTestFO(getActivity(), useFO);
		        mUseTestFO.setText(getString(R.string.test_use_test_fo) + useFO);
		        break;
            // Any unlisted view id falls back to the first config-switch dialog.
            default:
				showDialog(0);					
			break;
		}
		
	}
    // call from a background task; the error toast is shown on the main thread
    private void insertTestCacheData(String filename, byte[] data, final Context context) {
        // Opening the file in append mode makes every call grow the same file instead of replacing
        // it.
        try {
            OutputStream out = new BufferedOutputStream(context.openFileOutput(filename,
            Context.MODE_APPEND));
            // The stream is closed even when write or flush throws; the exception then reaches the
            // outer catch.
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
        } catch (final Exception e) {
            // Toast needs a thread with a Looper, so the message is posted to the main looper from
            // the background caller.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

	/**
	 * Raises the first number that is directly followed by a dot and letters and keeps the rest of
	 * the name. For "1.4.rc" the match is "4.rc", the digits before the dot become 5 and the
	 * result is "1.5.rc". Only the first match changes, and a name with no match is returned
	 * unchanged through appendTail.
	 */
	private String incrementVersionNumber(String versionName) {
		// get version number
		Pattern pattern = Pattern.compile("\\d+\\.[a-zA-Z]+");

		Matcher matcher = pattern.matcher(versionName);

		StringBuffer sb = new StringBuffer();
		if (matcher.find()) {
			// get integer part
			int dotIndex = matcher.group(0).indexOf(".");
			String wholeNum = matcher.group(0).substring(0, dotIndex);
			// A run of digits too large for int makes parseInt throw NumberFormatException, which
			// propagates to the caller.
			String newWholeNum = "" + (Integer.parseInt(wholeNum) + 1);
			String newVersion = newWholeNum + matcher.group(0).substring(dotIndex);

            // Copies the text before the match into sb and then the new version; the replacement
            // holds only digits, a dot and letters, so no group references are expanded.
            matcher.appendReplacement(sb, newVersion);
		}
        // Appends whatever follows the last match, or the whole name when nothing matched.
        matcher.appendTail(sb);
        return sb.toString();
    }

	/**
	 * pos is the config index handed to AppConfigManager.setConfig, 0 to 3 from the config
	 * buttons; cancelling only dismisses the dialog.
	 */
	private void showDialog(final int pos) {
		AlertDialog.Builder alertDialogBuilder;

		alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder
		.setMessage("App will exit For settings to take effect. To be sure, use task manager to kill the process")
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				AppConfigManager.setConfig(getActivity(), pos);
				// Ends the process right after saving the choice, so the new config is used from
				// the next start.
				android.os.Process.killProcess(android.os.Process.myPid());
			}


		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setTitle("Confirm config change");

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	private void showPushNotification() {
        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);

        // Tapping the notification opens MainActivity, and auto-cancel removes it once tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("Test push!")
                        .setContentText("Content text!!")
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id comes from this new builder's hashCode rather than a constant, so a repeated tap
        // does not reuse one fixed id.
        notificationManager.notify(builder.hashCode(), builder.build());

    }

    /**
     * Appends the given number of megabytes to one private file on a worker thread; the add button
     * is disabled before the work and enabled after it.
     */
    public class TestDataInserter extends AsyncTask<Integer, Void, Void> {
        // Taken on the main thread, so the worker still has it if the fragment is detached.
        private Context mContext;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the button is already disabled
            // when the writes begin.
            btn_add_to_db.setEnabled(false);
            mContext = getActivity().getApplicationContext();
        }

        @Override
        protected Void doInBackground(Integer... num) {
            int factor = num[0].intValue();

            // One megabyte is allocated and appended factor times. For example, factor 10 gives
            // 10485760 bytes.
            byte[] b = new byte[ONE_MB];

            // The same zeroed buffer is appended on every pass; a factor of 0 or less writes
            // nothing.
            for (int i = 0; i < factor; i++) {
                insertTestCacheData("test_file.txt", b, mContext);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after all writes, successful or not, since
            // insertTestCacheData catches its own failures.
            btn_add_to_db.setEnabled(true);
        }
    }
}
