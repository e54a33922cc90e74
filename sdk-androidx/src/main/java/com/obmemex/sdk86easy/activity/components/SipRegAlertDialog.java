/*
 * Dialog the dial pad can show while the SIP account registers.
 */
package com.obmemex.sdk86easy.activity.components;

import android.app.AlertDialog;
import android.content.Context;

public class SipRegAlertDialog extends AlertDialog {
    public SipRegAlertDialog(Context context) {
        super(context);
    }
}
