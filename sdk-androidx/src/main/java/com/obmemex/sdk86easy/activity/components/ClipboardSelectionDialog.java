/*
 * A dialog anchored at the bottom of the screen that offers two forms of the user's own number to
 * copy to the clipboard. onCreate inflates the layout, wires both text rows to this listener,
 * fills them through setUserPhoneNum and stretches the window to full width. onClick then copies
 * the number for the tapped row and cancels the dialog.
 */
package com.obmemex.sdk86easy.activity.components;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;

public class ClipboardSelectionDialog extends AlertDialog implements View.OnClickListener{
    private TextView selection1, selection2;
    private Context mContext;
    /**
     * phoneNum2 is the full user id and phoneNum1 is the same id without its leading "86". Both are
     * filled in onCreate, before any click can arrive.
     */
    private String phoneNum1, phoneNum2;
    public ClipboardSelectionDialog(Context context) {
        super(context);
        this.mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.clipboard_selection_alertdialog);
        selection1 = findViewById(R.id.clipboardFirstSelection);
        selection2 = findViewById(R.id.clipboardSecondSelection);
        selection1.setOnClickListener(this);
        selection2.setOnClickListener(this);
        setUserPhoneNum();

        //dialog size setting: show at the bottom and fill the screen width
        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Starts empty, so a click from any other view id copies an empty string.
        String copyPhoneNum = "";
        int id = view.getId();
        if (id == R.id.clipboardFirstSelection) {
            copyPhoneNum = phoneNum1;
        } else if (id == R.id.clipboardSecondSelection) {
            copyPhoneNum = phoneNum2;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, copyPhoneNum));
        this.cancel();
    }

    private void setUserPhoneNum(){
        phoneNum2 = Smartline86EasyManager.getInstance().getUserId(null);
        phoneNum1 = phoneNum2.replaceFirst("^86", "");

        // Set style
        selection1.setTextColor(ResourcesCompat.getColor(mContext.getResources(), AppVariantUtil.getClipboardTextColor(), null));
        selection2.setTextColor(ResourcesCompat.getColor(mContext.getResources(), AppVariantUtil.getClipboardTextColor(), null));
        selection1.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), AppVariantUtil.getClipboardBackgroundColor(), null));
        selection2.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), AppVariantUtil.getClipboardBackgroundColor(), null));
        // The string resource holds a ### placeholder, which is replaced with the number.
        selection1.setText(mContext.getString(R.string.copyToClicpBoard).replace("###", phoneNum1));
        selection2.setText(mContext.getString(R.string.copyToClicpBoard).replace("###", phoneNum2));
    }

}
