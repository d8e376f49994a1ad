/*
 * Screen of buttons that each show one of the app's dialogs through DialogHelper, so their look
 * can be checked. Every button is given a null listener, so presses run no app code. DialogHelper
 * is set up in BaseActivity.onResume, so the dialogs work only while this screen is resumed.
 */
package com.ixtedex.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ixtedex.helpers.DialogHelper;
import com.ixtedex.tdm.R;

public class DialogTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_test);
        // Sets a fixed title instead of the custom action bar title.
        setTitle("Dialog test App");
    }

    /**
     * The public void method with a View parameter is the signature Android needs for a handler
     * named in a layout's onClick attribute.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn1:
                // The no-network dialog with one OK button; unlike in BaseActivity, pressing it
                // does not finish the screen.
                DialogHelper.showDialog(R.string.dialog_no_network_title, R.string.dialog_no_network_msg,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, null));
                break;
            case R.id.btn2:
                // The rate dialog's three buttons, without the listener that stores a decline or
                // opens the store.
                DialogHelper.showDialog(R.string.dialog_rate_title, R.string.rate_detail_msg,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, R.string.dialog_rate_btn_now, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEUTRAL, R.string.dialog_rate_btn_later, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, R.string.dialog_rate_btn_no, null)
                );
                break;
            case R.id.btn3:
                // Sharing prompt with OK and Cancel.
                DialogHelper.showDialog(R.string.dialog_sharing_title, R.string.dialog_share_message,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel, null)
                );
                break;
            case R.id.btn4:
                // Video-failure prompt with skip, retry and exit on the positive, neutral and
                // negative buttons.
                DialogHelper.showDialog(R.string.dialog_video_fail_title, R.string.dialog_video_fail_msg,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, R.string.skip, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEUTRAL, R.string.retry, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, R.string.exit, null)
                );
                break;
            case R.id.btn5:
                DialogHelper.showDialog(R.string.dialog_celular_data_title, R.string.dialog_celular_data_msg,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel, null)
                );
                break;
            case R.id.btn6:
                // Two showDialog calls run back to back, to check how DialogHelper handles a
                // second request while a dialog is already up.
                DialogHelper.showDialog(R.string.dialog_celular_data_title, R.string.dialog_celular_data_msg,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel, null)
                );
                DialogHelper.showDialog(R.string.dialog_video_fail_title, R.string.dialog_video_fail_msg,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, R.string.skip, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEUTRAL, R.string.retry, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, R.string.exit, null)
                );
                break;
            case R.id.btn7:
                // Fills the format placeholders in the push-notification body with the app name,
                // then uses the showDialog overload that takes Strings instead of resource ids.
                String msg = String.format(getString(R.string.dialog_push_notif_body), getString(R.string.app_name));
                DialogHelper.showDialog(getString(R.string.dialog_push_notif_title), msg,
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, null),
                                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, R.string.dialog_rate_btn_no, null)
                );
                break;
        }
    }
}
