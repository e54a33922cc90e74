/*
 * Dialog the dial pad can show while the SIP account registers: the call waits for it, as it
 * waits for the network check.
 */
package com.obmemex.sdk86easy.activity.components;

import android.app.AlertDialog;
import android.content.Context;

import com.obmemex.sdk86easy.R;

public class SipRegAlertDialog extends AlertDialog {
    public SipRegAlertDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.E998));
        setButton(BUTTON_POSITIVE, context.getString(R.string.Ok), (OnClickListener) null);
    }
}
