/*
 * Shows at most one AlertDialog at a time from static state. init stores the Context and destroy
 * dismisses the dialog and drops it. showDialog dismisses any dialog on screen, records the title,
 * message and button configs, then builds and shows a new dialog. init must come first, because
 * the resource-id overload of showDialog reads its strings through the stored Context.
 */
package com.ixtedex.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    private static Context sContext;
    private static AlertDialog sDialog;
    private static ButtonConfig[] sButtonConfig;
    private static String sTitle;
    private static String sMessage;
    private static boolean sIsDialogBusy;

    public static void init(Context context){
        sContext = context;
    }

    public static void destroy(){
        if(sDialog != null && sDialog.isShowing()){
            sDialog.dismiss();
        }

        sContext = null;
        sButtonConfig = null;
        sIsDialogBusy = false;
    }

    public static void showDialog(int titleResId, int messageResId, ButtonConfig... buttonConfig) {

        showDialog(sContext.getString(titleResId), sContext.getString(messageResId), buttonConfig);
    }

    public static void showDialog(String title, String message, ButtonConfig... buttonConfig) {

        // The old dialog is dismissed even when this call then returns early.
        if(sDialog != null && sDialog.isShowing()){
            sDialog.dismiss();
        }

        // Without a Context from init, or after destroy, nothing is shown.
        if(sContext == null || sIsDialogBusy) return;

        sTitle = title;
        sMessage = message;
        sButtonConfig = buttonConfig;
        sDialog = createDialog();
        sDialog.show();
    }

    private static AlertDialog createDialog() {

        // One listener serves all buttons: it runs the callback of each config whose id matches
        // the pressed button, then dismisses the dialog.
        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (sButtonConfig != null) {
                    for (ButtonConfig config : sButtonConfig) {

                        if (config.mButtonId != which) continue;
                        if (config.mListener != null) {
                            config.mListener.onClick(dialog, which);
                            sIsDialogBusy = false;
                        }
                    }
                }

                sIsDialogBusy = false;
                dialog.dismiss();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(sContext).setTitle(sTitle).setMessage(sMessage);

        if (sButtonConfig != null) {
            for (ButtonConfig config : sButtonConfig) {

                int id = config.mButtonId;

                // Only the three standard DialogInterface button ids are used, and other ids are
                // skipped; with two configs of one id the later label wins, yet both callbacks run
                // on click.
                switch (id) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        alert.setNeutralButton(config.mLabelResId, dialogListener);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        alert.setNegativeButton(config.mLabelResId, dialogListener);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        alert.setPositiveButton(config.mLabelResId, dialogListener);
                        break;
                    default:
                        continue;
                }
            }
        }

        return alert.create();
    }

    /**
     * Pairs a DialogInterface.BUTTON_* id with a string resource for its label and a click
     * callback that may be null.
     */
    public static class ButtonConfig {

        private final DialogInterface.OnClickListener mListener;
        private final int mButtonId;
        private final int mLabelResId;

        public ButtonConfig(int buttonIdentifier, int labelResId, DialogInterface.OnClickListener listener) {
            mButtonId = buttonIdentifier;
            mLabelResId = labelResId;
            mListener = listener;
        }
    }
}
