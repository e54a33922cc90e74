/*
 * Collects an ICCID suffix and an activation code in a dialog-style screen, then passes them to
 * ICCIDConfirmation. The buttons are wired on every resume. Confirm checks both lengths before
 * continuing; cancel closes the screen with a fade.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import others.BaseActivity;
import others.ResponseListener;

public class ICCIDActivation extends BaseActivity implements ResponseListener{

    String activationCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();
        setContentView(R.layout.iccid_activationbox);

    }
    @Override
    protected void onResume() {
        super.onResume();


        // Wired in onResume, so each resume sets the listeners again and replaces the earlier
        // ones.
        setupButtons();
    }

    public void setupButtons(){


        Button confirmButton = (Button) findViewById(R.id.iccid_confirm_Btn);
        Button cancelButton = (Button) findViewById(R.id.iccid_cancel_Btn);
        final EditText iccidET = (EditText) findViewById(R.id.iccid_et);
        final EditText codeET = (EditText) findViewById(R.id.code_et);

        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Requires exactly 8 typed ICCID characters and exactly 6 code characters. Any
                // other length shows the scan error alert.
                if (iccidET.getText().toString().length() == 8 && codeET.getText().toString().length() == 6) {
                    Bundle b = new Bundle();
                    // The 8 typed characters follow an 11-character fixed prefix, giving a
                    // 19-character ICCID.
                    b.putString("iccid", "89852000147" + iccidET.getText().toString());
                    b.putString("activateType", "ICCID");
                    b.putString("activateCode", codeET.getText().toString());
                    b.putString("qrcodeResult", "");
                    b.putString("message", "");
                    openActivity(ICCIDConfirmation.class, b);
                    // Finishes after starting the confirmation screen, so going back skips this
                    // entry box.
                    finish();
                } else {
                    showAlertDialog("", getResources().getString(R.string.scan_iccid_code_error), getResources().getString(R.string.dialog_ok_text), dismissListener);
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                // Applies a fade transition when the screen closes on cancel.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

}
