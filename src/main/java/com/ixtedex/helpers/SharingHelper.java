/*
 * Shares a title and link as plain text through the system chooser. shareContent stores the
 * context, title and url, then posts an AwesmURLRequest on the EventBus, behind a confirmation
 * dialog the first time. The AwesmURLResponse, delivered on the main thread, replaces the url when
 * it has no error, formats the message and opens the chooser. The pending share lives in the
 * single instance's fields, so a second shareContent before the response overwrites the first.
 */
package com.ixtedex.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixtedex.analytics.events.UserEvent;
import com.ixtedex.api.model.AwesmUrl;
import com.ixtedex.api.requests.AwesmURLRequest;
import com.ixtedex.api.responses.AwesmURLResponse;
import com.ixtedex.tdm.R;
import com.ixtedex.util.Logger;
import com.ixtedex.util.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

public class SharingHelper {

    private static SharingHelper sInstance;
    private Context mContext;
    private String title;
    private String url;

    /**
     * Registering subscribes this instance to AwesmURLResponse events through onEventMainThread.
     */
    public SharingHelper() {
        EventBus.getDefault().register(this);
    }

    /**
     * On an error response the url given to shareContent is shared unchanged. mContext is cleared
     * afterwards so the Context is not held, and a response with no share waiting is ignored.
     */
    public void onEventMainThread(AwesmURLResponse<AwesmUrl> response) {
        Logger.d("SharingHelper", "AwesmApi response");
        if (mContext == null) {
            return;
        }
        if (!response.hasError()) {
            url = response.data.awesmURL;
        }

        share(mContext, getFormattedMessage(mContext, title, url));
        mContext = null;
    }

    /**
     * Lazily creates the one instance, which also registers it with the EventBus on that first
     * call.
     */
    public static SharingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharingHelper();
        }

        return sInstance;
    }

    public void shareContent(final Context context, String title, String url) {
        mContext = context;
        this.title = title;
        this.url = url;
        boolean hasShared = SharedPrefsUtil.getHasUserSharedBefore(context);

        // First-time sharers must confirm a dialog, and the request is then tagged
        // "android_system". Cancel posts nothing, so nothing is shared, and drops the Context.
        if (!hasShared) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is set only on OK, so after Cancel the dialog appears again on the
                    // next share.
                    SharedPrefsUtil.setHasUserShared(context, true);
                    EventBus.getDefault().post(new AwesmURLRequest("android_system", url));
                }
            };
            // The dialog goes through DialogHelper, so it appears only if DialogHelper.init has
            // supplied a Context.
            DialogHelper.showDialog(R.string.dialog_sharing_title, R.string.dialog_share_message,
                    new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, listener),
                    new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext = null;
                        }
                    }));
        } else {
            EventBus.getDefault().post(new AwesmURLRequest("android", url));
        }
    }

    public void share(Context context, String message) {
        // ACTION_SEND with text/plain and EXTRA_TEXT lets the chooser, titled share_title, list
        // every app that accepts shared text.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.share_title)));

        // ShareAttempted is posted once the chooser is launched, whether or not the user picks a
        // target.
        EventBus.getDefault().post(new UserEvent(UserEvent.Type.ShareAttempted));
    }

    private static String getFormattedMessage(Context context, String title, String url) {
        // The social_msg format receives the app name, the title and the final url as its three
        // arguments, in that order.
        return String.format(context.getString(R.string.social_msg), context.getString(R.string.app_name), title, url);
    }
}
