/*
 * Static Android helpers for layout, screen metrics, relative time text, network state, image
 * selection and styled text. Most methods read resources and system services through one static
 * Context stored by setContext, so that call must come before any of them or they throw a
 * NullPointerException. getImageSizeForView is the most involved path: it resolves a target width
 * from the view, a stored per-column value or the screen size, stores what it computed, and then
 * picks an image URL bucket that adjustImageSizeForHeap may shrink when free heap is low.
 * Analytics events can be held back until tag manager setup through a work queue on the
 * application.
 */
package com.ixtedex.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.analytics.GoogleTagManager;
import com.ixtedex.analytics.events.BaseAnalyticEvent;
import com.ixtedex.api.model.Image;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.application.MKRApplication;
import com.ixtedex.tdm.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

public class AndroidUtils {
	/**
	 * Shared context for every method that takes none; read without null checks.
	 */
	private static Context sContext;

	/**
	 * Matches a percent sign followed by digits, read greedily, so %12 refers to the twelfth
	 * argument; there is no escape for a literal percent before a digit.
	 */
	public static final Pattern SPAN_FORMATTER = Pattern.compile("%([0-9]+)");

	/**
	 * Stays at -1 unless assigned elsewhere, which makes getSpanSize fall back to the grid column
	 * resource.
	 */
	private static int mSpanSize = -1;

	/**
	 * A non-positive cols means use the grid_num_columns resource. A grid is returned only on
	 * tablets with more than one column, so a phone always gets a vertical list; the grid takes
	 * its span lookup from the adapter so items can span several columns.
	 */
	public static RecyclerView.LayoutManager getLayoutManager(Context context, ItemListAdapter adapter, int cols) {
		if (cols <= 0) {
			cols = context.getResources().getInteger(R.integer.grid_num_columns);
		}
		RecyclerView.LayoutManager manager;
		// only allow grid in tablet mode.
		if (AndroidUtils.isTablet() && cols > 1) {
			manager = new GridLayoutManager(context, cols);
			((GridLayoutManager) manager).setSpanSizeLookup(adapter.getSpanSizeLookup());
		} else {
			manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		}
		return manager;
	}

    /**
     * The reference is held statically for as long as the class stays loaded.
     */
    public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * @return app's friendly version name
	 */
	public static String getAppVersion() {
		// Falls back to an empty string when the package lookup fails.
		String versionName = "";
        try {
            PackageInfo pInfo = sContext.getPackageManager().getPackageInfo(
                    sContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
	}

	/**
	 * @return app's version code.
	 */
	public static int getAppVersionCode() {
		// Returns zero when the package lookup fails.
		int versionCode = 0;
        try {
            PackageInfo pInfo = sContext.getPackageManager().getPackageInfo(
                    sContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
	}

    /**
     * Read from a boolean resource, so the answer follows the resource qualifiers of the current
     * configuration.
     */
    public static boolean isTablet() {
        return sContext.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isLargeTablet() {
        return sContext.getResources().getBoolean(R.bool.isLargeTablet);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
     */
    public static int dpToPixels(int dp) {
        // Get the screen's density scale
        final float scale = sContext.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Truncates rather than rounds: 5 px at density 1.5 is 3.33, returned as 3.
     */
    public static int pixelsToDP(float px){
        return (int) (px / sContext.getResources().getDisplayMetrics().density);
    }

    private static DecimalFormat df = new DecimalFormat("00");

    public static Point getScreenPixels() {
        WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * May return null when no network is active.
     */
    public static NetworkInfo getActiveNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Converts the time elapsed between timestamp and now (in milliseconds)
     * to a human-readable relative string, e.g. "3 days".
     */
    public static String ago(long now, long timestamp, TimeUnit timestampUnit) {

        // now must already be in milliseconds; only timestamp is converted from its unit.
        long milliseconds = timestampUnit.toMillis(timestamp);
        long timeDifference = now - milliseconds;
        // The int cast limits the span to about 68 years of seconds.
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeDifference);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        int days = hours / 24;

        String ago = "";
        Resources resources = sContext.getResources();
        // Negative seconds mean the timestamp lies in the future.
        if (seconds < 0) {
            ago = resources.getString(R.string.ago_not_yet);
        } else {
            // seconds
            if (seconds < 60) {
                if (seconds == 1) {
                    ago = resources.getString(R.string.ago_one_second);
                } else {
                    ago = seconds + " " + resources.getString(R.string.ago_some_seconds);
                }
            } else if (seconds < 120) {
                ago = resources.getString(R.string.ago_one_minute);
            } else
            // minutes
            if (seconds < 2700) {
                ago = minutes + " " + resources.getString(R.string.ago_some_minutes);
            } else if (seconds < 5400) {
                ago = resources.getString(R.string.ago_one_hour);
            } else
            // hours
            if (seconds < 86400) {
                ago = hours + " " + resources.getString(R.string.ago_some_hours);
            } else if (seconds < 172800) {
                ago = resources.getString(R.string.ago_yesterday);
            } else
            // days
            if (seconds < 2592000) {
                ago = days + " " + resources.getString(R.string.ago_some_days);
            } else if (seconds < 31104000) {
                int mon = (int) Math.floor((double) days / 30);
                ago = (mon > 1) ? (mon + " " + resources.getString(R.string.ago_some_months))
                        : resources.getString(R.string.ago_one_month);
            } else {
                // Between 360 and 364 days y is 0, which still shows the one-year string; 800 days
                // gives 2 years.
                int y = (int) Math.floor((double) days / 365);
                ago = (y > 1) ? (y + " " + resources.getString(R.string.ago_some_years))
                        : resources.getString(R.string.ago_one_year);
            }
        }
        return ago;
    }

    /**
     * Returns false for min below 1 and true for a non-positive timestamp; otherwise true only
     * when whole elapsed minutes exceed min, so 10 min 59 s against min 10 gives 10 and false.
     */
    public static boolean isTimeOlderThanMins(long timestamp, int min) {
        boolean result = true;

        if (min < 1) {
            result = false;
        } else if (timestamp > 0) {
            int seconds = (int) ((System.currentTimeMillis() - timestamp) / 1000f);
            int minute = seconds / 60;
            if (minute <= min) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Same rule in whole days: day below 1 gives false, a non-positive timestamp is logged and
     * gives true, and 3 days 23 hours against day 3 gives false.
     */
    public static boolean isTimeOlderThanDays(long timestamp, int day) {
        boolean result = true;
        if (day < 1) {
            Logger.e("AndroidUtils", " invalid day");
            result = false;
        }
        else if ( timestamp <= 0 ) {
            Logger.e("AndroidUtils", " invalid timestamp. must be >0");
        }
        else {
            int seconds = (int) ((System.currentTimeMillis() - timestamp) / 1000f);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            int days = hours / 24;

            if( days <= day)
                result = false;
        }

        return result;
    }

    /**
     * Zero gives an empty string; any span of an hour or more adds an hour field, so 125 s formats
     * as 02:05 and 3725 s as 01:02:05.
     */
    public static String formatToDuration(long time, TimeUnit timeUnit) {

        long milliseconds;
        String durationString = "";

        if (time == 0) {
            durationString = "";
        } else {
            String format = "mm:ss";
            int seconds = (int) timeUnit.toSeconds(time);
            int hours = seconds / 3600;
            if (hours > 0) {
                format = "HH:mm:ss";
            }

            if (timeUnit == TimeUnit.MILLISECONDS) {
                milliseconds = time;
            } else {
                milliseconds = timeUnit.toMillis(time);
            }

            durationString = DurationFormatUtils.formatDuration(milliseconds, format);
        }

        return durationString;
    }

    /**
     * Width is resolved in order: the measured width, a positive layout-params width, the value
     * stored for this column count and orientation, and finally a value computed from the screen
     * and then stored. A null image gives null and cols below 1 is treated as 1.
     */
    public static String getImageSizeForView(View view, Image image, int cols) {
        if (image == null) {
            return null;
        }

        if (cols < 1) {
            cols = 1;
        }

        if (view != null) {
            Logger.d("AndroidUtils", "find image for view width::" + view.getWidth());
        }
        int maxWidth = -1;
        if (view != null && view.getWidth() > 0) {
            maxWidth = view.getWidth();
        }
        else if (view != null && view.getLayoutParams() != null && view.getLayoutParams().width > 0) {
            //get layout param dimensions
            maxWidth = view.getLayoutParams().width;

        }

        // Stored widths are keyed by column count and orientation, so portrait and landscape grids
        // keep separate values.
        if ( maxWidth <=0 && view != null && view.getContext() != null) {

            int configOrientation = getScreenOrientationInt();
            // fetch from persistent store
            maxWidth = SharedPrefsUtil.getMaxImgWidthForCol(view.getContext(), cols,
                    configOrientation);
        }

        // fetch dimensions from code here if nothing else is working.
        if (maxWidth <= 0) {
            // Large tablets split the screen width across columns and subtract the navigation
            // drawer offset; with a null view that branch is skipped and the plain tablet split
            // applies. Phones use the full screen width whatever cols is.
            if (isLargeTablet() && view != null) {
                maxWidth = (int) ((float) AndroidUtils.getScreenPixels().x / cols) -
                        view.getContext().getResources().getDimensionPixelSize( R.dimen.navigation_drawer_offset );
            } else if (isTablet()) {
                maxWidth = (int) ((float) AndroidUtils.getScreenPixels().x / cols);
            } else if (!isTablet()) {
                maxWidth = AndroidUtils.getScreenPixels().x;
            }
            // Storing the computed width lets later calls with the same columns and orientation
            // skip the screen calculation.
            if (view != null && view.getContext() != null) {
                SharedPrefsUtil.putMaxImgWidthForCol(view.getContext(), maxWidth, cols,
                        getScreenOrientationInt() );
            }
        }

        return adjustImageSizeForHeap(maxWidth, image);

    }


    /**
     * Picks the smallest bucket whose width is at least maxWidth, then steps down one bucket if
     * that bucket's listed byte size exceeds 40% of free heap. For maxWidth 500 the first fitting
     * width is 960, index 3, image.l; if free heap is under 2,304,000 bytes (921600 / 0.4) it
     * drops to image.m. A maxWidth of -1 picks index 0.
     */
    private static String adjustImageSizeForHeap(int maxWidth, Image image) {
        //Adjust image size if required
        int[] imgWidthBucket = {115, 270, 448, 960, 1365, 2176};
        float [] imgByteSize = {20480.0f, 97280.0f, 230400.0f, 921600.0f, 1637376.0f, 3686400.0f};
        // The three arrays run in parallel and must keep equal length and matching order.
        String []  imgUrls = {image.t, image.s, image.m, image.l, image.xl, image.xxl};
        int selectedIndex = -1;
        for (int i = 0; i < imgWidthBucket.length; i++) {
            // The last-index test sends widths above 2176 to the xxl URL, so selectedIndex is
            // always set.
            if (maxWidth <= imgWidthBucket[i] || i == imgUrls.length - 1) {
                selectedIndex = i;
                break;
            }
        }
        //adjust for memory guards, if image more than 40% of available memory reduce size by 1 bucket
        if (imgByteSize[selectedIndex]/getMaxAppAvailableMemoryInBytes() > 0.4f ) {
            // The smallest bucket is kept even under memory pressure.
            if(selectedIndex > 0 ) {  //else default
                selectedIndex -= 1;
            }
        }

        return imgUrls[selectedIndex];



    }

    /**
     * Reports the heap currently free, which shifts with allocation and garbage collection, so the
     * same width can map to different buckets over time.
     */
    public static long getMaxAppAvailableMemoryInBytes() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.freeMemory();
    }

	/**
	 * An active Wi-Fi network, even one still connecting, wins. Otherwise the telephony network
	 * type is mapped to a string resource, and types not listed map to the unknown string.
	 */
	public static String getNetworkTechnology() {
		Resources resources = sContext.getResources();
		ConnectivityManager connectivityManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();
		if (active_network != null && active_network.isConnectedOrConnecting() && active_network.getType() == ConnectivityManager.TYPE_WIFI) {
			return resources.getString(R.string.net_WIFI);
		}

		TelephonyManager teleMan = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = teleMan.getNetworkType();

		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return resources.getString(R.string.net_unknown);
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return resources.getString(R.string.net_GPRS);
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return resources.getString(R.string.net_EDGE);
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return resources.getString(R.string.net_UMTS);
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return resources.getString(R.string.net_CDMA);
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return resources.getString(R.string.net_EVDO_0);
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return resources.getString(R.string.net_EVDO_A);
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return resources.getString(R.string.net_1xRTT);
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return resources.getString(R.string.net_HSDPA);
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return resources.getString(R.string.net_HSUPA);
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return resources.getString(R.string.net_HSPA);
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return resources.getString(R.string.net_iDen);
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return resources.getString(R.string.net_EVDO_B);
			case TelephonyManager.NETWORK_TYPE_LTE:
				return resources.getString(R.string.net_LTE);
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return resources.getString(R.string.net_eHRPD);
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return resources.getString(R.string.net_HSPA_Plus);
			default:
				return resources.getString(R.string.net_unknown);
		}
	}

    /**
     * An empty or null registration token is not stored, while the vendor token is stored unless
     * null, even when empty; the version code and current config name are written on every call.
     */
    public static void savePushRegistration(String vendorToken, String registrationToken) {
        int appVersion = AndroidUtils.getAppVersionCode();
        Logger.d("AndroidUtils", "saving vendorToken");

        if (!TextUtils.isEmpty(registrationToken)) {
            SharedPrefsUtil.putRegistrationToken(sContext, registrationToken);
        }
        if (vendorToken != null) {
            SharedPrefsUtil.putPushVendorToken(sContext, vendorToken);
        }
        SharedPrefsUtil.putAppVersion(sContext, appVersion);
        SharedPrefsUtil.putCurrentEnv(sContext, AppConfigManager.getCurrentConfig().name());
    }

    /**
     * Any orientation other than portrait, including undefined, returns the landscape string.
     */
    public static String getScreenOrientation() {
        if (Configuration.ORIENTATION_PORTRAIT == sContext.getResources().getConfiguration().orientation) {
            return sContext.getResources().getString(R.string.orientation_portrait);
        } else {
            return sContext.getResources().getString(R.string.orientation_landscape);
        }
    }

    /**
     * Returns the Configuration constant that keys the stored image widths.
     */
    public static int getScreenOrientationInt() {
        return sContext.getResources().getConfiguration().orientation;
    }

    public static int getSpanSize() {
        if ( mSpanSize <= 0 )
            return sContext.getResources().getInteger(R.integer.grid_num_columns);

        return mSpanSize;
    }

    /**
     * Posting to rootView's queue defers the work until after layout, when expandView's hit
     * rectangle has real bounds. The rectangle grows by amount pixels on each side and becomes the
     * parent's single touch delegate, replacing any it had; nothing happens if the parent is not a
     * View.
     */
    public static void expandTouchArea(final View rootView, final View expandView, final int amount) {

        rootView.post(new Runnable() {
            @Override
            public void run() {
                Rect hitRect = new Rect();
                expandView.getHitRect(hitRect);
                hitRect.top -= amount;
                hitRect.bottom += amount;
                hitRect.left -= amount;
                hitRect.right += amount;

                TouchDelegate touchArea = new TouchDelegate(hitRect, expandView);
                if (expandView.getParent() instanceof View) {
                    ((View)expandView.getParent()).setTouchDelegate(touchArea);
                }
            }
        });
    }

    /**
     * Null arguments leave that margin unchanged; a view whose layout params are not margin params
     * is left untouched.
     */
    public static void setMargins (View v, Integer l, Integer r, Integer t, Integer b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            if (l != null) p.leftMargin = l;
            if (r != null) p.rightMargin = r;
            if (t != null) p.topMargin = t;
            if (b != null) p.bottomMargin = b;
            v.setLayoutParams(p);
            v.requestLayout();
        }
    }

    /**
     * Shared scratch array that getLocationOnScreen fills with x and y on each call.
     */
    static int[] location = new int[2];
    public static boolean isTouchInBounds(View view, MotionEvent event) {
        boolean hitRect = false;

        if (view != null && event != null) {
            int y = (int) event.getRawY();
            view.getLocationOnScreen(location);
            // Only the vertical axis is checked, with strict bounds, so a touch exactly on the top
            // or bottom edge counts as outside.
            if (y > location[1] && y < location[1] + view.getHeight()) {
                hitRect = true;
            }
        }

        return hitRect;
    }

    /**
     * Replaces each 1-based %N with args[N-1] and covers the inserted text with styles[N-1]. For
     * "By %1 in %2" with args {"cats","dogs"} the text is "By cats in dogs" with spans 3..7 and
     * 11..15. A %0 or an N beyond the arrays throws; a repeated %N reuses one style object, which
     * setSpan moves, leaving only the last occurrence styled.
     */
    public static final SpannableString simpleFormatWithCharacterStyles(String format,
                                                                        String[] args, CharacterStyle[] styles) {
        // Find every %N placeholder
        StringBuilder sb = new StringBuilder(format.length() + args.length * 16);
        Matcher m = SPAN_FORMATTER.matcher(format);

        int indices[];
        int starts[];
        int ends[];
        int count = 0;

        // A first pass only counts matches so the arrays can be sized; reset rewinds the matcher
        // for the second pass.
        while (m.find()) {
            count++;
        }

        m.reset();

        indices = new int[count];
        starts = new int[count];
        ends = new int[count];

        int last = m.regionStart(); // 0
        int index = 0;
        while (m.find()) {
            int start = m.start();
            int end = m.end();

            // Literal text between placeholders is copied unchanged.
            if (start != last)
                sb.append(format.substring(last, start));

            indices[index] = Integer.parseInt(m.group(1)) - 1;
            // Span offsets are taken from the output, since earlier substitutions shift every
            // later position.
            starts[index] = sb.length();
            ends[index] = starts[index] + args[indices[index]].length();
            sb.append(args[indices[index]]);
            index++;

            last = end;
        }

        // Copies the tail after the last placeholder, or the whole format when there is none.
        if (last != m.regionEnd()) {
            sb.append(format.substring(last));
        }
        SpannableString ss = new SpannableString(sb.toString());

        for (index = 0;index < count;index++) {
            // Inclusive-exclusive spans grow when text is inserted at their start but not at their
            // end.
            ss.setSpan(styles[indices[index]], starts[index], ends[index], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * ids[i] becomes the style for %(i+1), so ids must cover every placeholder number used.
     */
    public static final SpannableString simpleFormatWithTextAppearances(Context context, String format, String[] args, int[] ids) {
        TextAppearanceSpan [] styles = new TextAppearanceSpan[ids.length];
        for (int i = 0; i < ids.length; i++) {
            styles[i] = new TextAppearanceSpan(context, ids[i]);
        }

        return simpleFormatWithCharacterStyles(format, args, styles);
    }

    /**
     * Even when the tag manager is ready the post goes through the main looper, so it happens on
     * the main thread after the current message. Otherwise the runnable is queued on the
     * application, which must be an MKRApplication or the cast throws.
     */
    public static void postAnalyticsEventAfterGtmInit(final BaseAnalyticEvent event, Application application)
    {
        final Runnable runnableEvent = new Runnable() {
            @Override
            public void run() {
               EventBus.getDefault().post(event);
            }
        };

        if(GoogleTagManager.getInstance(application.getApplicationContext()).isInitialized()) {
            new Handler(Looper.getMainLooper()).post(runnableEvent);
        } else {
            // run once the tag manager is initialized
            ((MKRApplication)application).addWorkToQueue(runnableEvent);
        }
    }

    public static boolean textviewHasEllipsized(TextView textView, int lines) {
        boolean hasEllipsis = false;
        if (textView != null)  {
            Paint paint = new Paint();
            paint.setTextSize(textView.getTextSize());
            int textWidth = (int) paint.measureText(textView.getText().toString());
            int newLineSize = StringUtils.countMatches(textView.getText().toString(), "\n");
            if (textWidth > (textView.getWidth() * lines) || newLineSize >= lines) {
                hasEllipsis = true;
            }
        }
        return hasEllipsis;
    }

    public static String getTwitterUrl(String userName, String id) {
        return String.format("https://twitter.com/%s", userName);
    }

    public static String getFacebookUrl(String userName, String id) {
        return String.format("https://facebook.com/%s", userName);
    }


    public static String getInstagramUrl(String userName, String id) {
        return String.format("https://instagram.com/_u/%s", userName);
    }

}
