/*
 * Shows one modal error message chosen from a code held in static fields, then closes itself when
 * the user taps Ok. A caller sets code, and for one case error, before launching the activity.
 * attachBaseContext applies the manager's locale before any string is read. onCreate loads the
 * layout and builds the dialog, and onDestroy cancels any dialog still open.
 */
package com.obmemex.sdk86easy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.LanguageUtil;

public class AlertDialogActivity extends Activity {
    private AlertDialog alertDialog;
    private Smartline86EasyManager m86Manager;
    /**
     * These are static and read in onCreate, so they must be set before launch. Nothing here
     * clears them, so a later launch reuses the last values.
     */
    public static String code, error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintLog.print("AlertDialogActivity onCreate, code = "+code);
        setContentView(R.layout.alertdialog_activity);
        startAlertDialog();
    }

    @Override
    protected void onDestroy() {
        PrintLog.print("AlertDialogOnDestroy");
        // Cancelling here keeps the dialog from outliving the activity when it is destroyed
        // without the Ok button being pressed.
        if (alertDialog != null) alertDialog.cancel();
        super.onDestroy();
    }

    private void startAlertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String errMsg;
        // With a null code no dialog is built, so the activity stays open showing only its layout.
        if (code!=null) {
            switch (code) {
                case "0":
                    errMsg = getString(R.string.E0);
                    break;
                case "119":
                    // Three codes take their text from an array resource through AppVariantUtil
                    // instead of a plain string resource.
                    errMsg = AppVariantUtil.getStringResource(this, R.array.E119);
                    break;
                case "501":
                    errMsg = getString(R.string.E501);
                    break;
                case "502":
                    errMsg = getString(R.string.E502);
                    break;
                case "503":
                    errMsg = getString(R.string.E503);
                    break;
                case "504":
                    errMsg = AppVariantUtil.getStringResource(this, R.array.E504);
                    break;
                case "505":
                    errMsg = getString(R.string.E505);
                    break;
                case "506":
                    errMsg = getString(R.string.E506);
                    break;
                case "552":
                    errMsg = getString(R.string.E552);
                    break;
                case "553":
                    errMsg = getString(R.string.E553);
                    break;
                case "554":
                    errMsg = getString(R.string.E554);
                    break;
                case "555":
                    // Only this case appends the static error text. An error of "x" gives the E555
                    // text followed by "[x]", and a null error prints as "[null]".
                    errMsg = getString(R.string.E555) + "[" + error + "]";
                    break;
                case "556":
                    errMsg = getString(R.string.E556);
                    break;
                case "998":
                    errMsg = getString(R.string.E998);
                    break;
                case "999":
                    errMsg = AppVariantUtil.getStringResource(this, R.array.E999);
                    break;
                default:
                    // An unlisted code still yields a message: code "42" gives the EUnknown text
                    // plus " [42]".
                    errMsg = getString(R.string.EUnknown) + " [" + code + "]";
                    break;
            }
            PrintLog.print("AlertdialogActivity: " + errMsg);

            // The dialog is not cancellable, so back presses and outside touches leave it open. Ok
            // is the only way out, and it also finishes the activity.
            alertDialog = alertDialogBuilder.setMessage(errMsg).setCancelable(false)
                    .setNeutralButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            alertDialog.show();

            // The button is fetched after show() because the dialog's views exist only once it is
            // shown. The cast assumes its parent is a LinearLayout, and the change stretches the
            // button to full width, centred.
            final Button okBT = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) okBT.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            okBT.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the manager is fetched here. A null locale falls back to
        // "en".
        if (m86Manager == null) m86Manager = Smartline86EasyManager.getInstance();
        String locale = m86Manager.getLocale();
        if (locale == null) locale = "en";
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, locale));
    }
}
