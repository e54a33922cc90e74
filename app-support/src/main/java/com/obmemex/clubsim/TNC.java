/*
 * Shows the terms page and, on acceptance, records the flag that MainActivity's onResume checks,
 * then returns to the home screen.
 */
package com.obmemex.clubsim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import others.BaseActivity;

/**
 * First-run terms: shows the terms page; accepting them is stored as ClubSIM_TNC/tncAccepted and
 * goes on to the store home.
 */
public class TNC extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.tnc);

        WebView page = (WebView) findViewById(R.id.tnc_page);
        // A WebViewClient makes links inside the terms load in this view instead of an outside
        // browser.
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(getResources().getString(R.string.tnc_url));

        findViewById(R.id.tnc_acceptBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before leaving, so the home screen's next resume finds it true and no
                // longer sends the user here.
                putPrefBoolean("ClubSIM_TNC", "tncAccepted", true);
                Intent home = new Intent(TNC.this, MainActivity.class);
                home.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(home);
                // Finishing removes the terms screen, so pressing back from home does not return
                // to it.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
