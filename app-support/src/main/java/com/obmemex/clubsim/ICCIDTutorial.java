/*
 * Displays a static tutorial layout whose only action is an OK button that closes the screen with
 * a fade. The button is wired on each resume.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import others.BaseActivity;

public class ICCIDTutorial extends BaseActivity {
    /**
     * These are filled from the intent extras in onCreate using the same keys as ICCIDResult, and
     * stay null when the extras are absent.
     */
    String result, resultMrt,resultMessage;
    public Bundle extras;

    public void bindOkButton() {
        final Button okBtn = (Button) findViewById(R.id.iccid_tutorial_okBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling overridePendingTransition right after finish replaces the default exit
                // animation with a fade.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Set View for Android Platform
        setContentView(R.layout.iccid_tutorialbox);

        // try get Intent Bundle
        try {
            // Missing extras only cause the exception to be logged; the layout still shows.
            extras = getIntent().getExtras();
            result = extras.getString("result");
            resultMrt = extras.getString("resultMrt");
            resultMessage = extras.getString("resultMessage");

        } catch (Exception e) {
            log("get Bundle ", e.toString());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bind Button
        bindOkButton();
    }
}
