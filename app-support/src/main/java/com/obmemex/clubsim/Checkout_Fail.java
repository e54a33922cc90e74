/*
 * Shows the checkout-failure screen with the error message passed in the launching intent and
 * themes it by pack type. The OK button closes the screen with a fade. When the message contains
 * "SS200", the message gets a failure prefix and an app store page for a fixed package is opened
 * right after the screen is built.
 */
package com.obmemex.clubsim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class Checkout_Fail extends BaseActivity implements ResponseListener {

	String type = "", details = "", errorMessage = "";

	@Override
	public void onResponse(String result, ActionType action) {

		// An empty body and the literal "timeout" both show the generic error; only ACTION200
		// replies are checked further.
		if (!result.equalsIgnoreCase("") && !result.equalsIgnoreCase("timeout")) {

			if (action == ActionType.ACTION200) {

				checkResponse(result, 70000051, new Bundle());

			}

		} else {

			showError();

		}

	}

	public void buildFailContent() {

		LinearLayout dlcLinear = (LinearLayout) findViewById(R.id.dynamic_linear_content_ll);
		ArrayList<View> mViewList = new ArrayList<View>();

		// Runs once, so a single checkout_fail view is inflated and filled.
		for (int i = 0; i < 1; i++) {

			View view = getLayoutInflater().inflate(R.layout.checkout_fail, null);

			mViewList.add(view);

		}

		for (int i = 0; i < mViewList.size(); i++) {

			dlcLinear.addView(mViewList.get(i));

			TextView messageTv = (TextView) mViewList.get(i).findViewById(R.id.checkout_content_tv2);

			// For example, "SS200 declined" is shown as the checkout_failed text, a space, then
			// "SS200 declined". Any other message is shown unchanged.
			if (errorMessage.contains("SS200")) {

				messageTv.setText(getResources().getString(R.string.checkout_failed) + " " + errorMessage);

			} else {

				messageTv.setText(errorMessage);

			}

		}

		// Only exact type matches pick a colour; any other type passes 0 to setThemeColor.
		int color1 = 0;

		if (type.equalsIgnoreCase("game")) {

			color1 = ContextCompat.getColor(this, R.color.bluegreen);

		} else if (type.equalsIgnoreCase("data")) {

			color1 = ContextCompat.getColor(this, R.color.orange);

		} else if (type.equalsIgnoreCase("entertainment")) {

			color1 = ContextCompat.getColor(this, R.color.purple);

		} else if (type.equalsIgnoreCase("voice")) {

			color1 = ContextCompat.getColor(this, R.color.green);

		} else if (type.equalsIgnoreCase("travel")) {

			color1 = ContextCompat.getColor(this, R.color.orange2);

		} else if (type.equalsIgnoreCase("wc2018")) {

			color1 = ContextCompat.getColor(this, R.color.bluegreen);

		}

		setThemeColor(color1);

		refreshHeader();

		Button mOkButton = (Button) findViewById(R.id.checkout_okBtn);
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishes this screen and then replaces the default exit animation with a fade.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();

		setContentView(R.layout.checkout);

		// A missing extras bundle throws inside the try, leaving the empty-string defaults in
		// place.
		try {

			Bundle extras = getIntent().getExtras();
			type = extras.getString("type");
			details = extras.getString("details");
			errorMessage = extras.getString("error_message");

		} catch (Exception e) {

		}

		setupToolbar(990000);

		setPageId(70000010);

		// Built before the store page is launched, so the failure screen is underneath when the
		// user comes back.
		buildFailContent();
		
		if(errorMessage.contains("SS200")){
			//show install TNG
			
			String tngPackageName = "com.hktpayment.tapngo";
            // ACTION_VIEW on an https store URL opens whichever installed app handles that link.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" +
                            tngPackageName));
            startActivity(intent);
			
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			
		}
		

	}

	@Override
	public void onBackPressed() {

		// Back navigation is disabled on this screen

	}

	@Override
	protected void onResume() {
    	super.onResume();
        
    }

}
