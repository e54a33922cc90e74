/*
 * Shows the final result page of a checkout, using the extras "ref", "resultIsSuccess" and
 * "error_message" read in onCreate. setupLayout inflates one content view into the dynamic
 * container, then switches the buttons and text. Success shows the home and buy-more buttons with
 * an optional reference number; failure shows the OK button with the error text. onResponse
 * handles ACTION200 replies through checkResponse and ACTION160 replies by refreshing the
 * "ClubSIM_Login" preferences; this class starts no request itself. Back is disabled, so the
 * buttons are the only way to leave.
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class CNYCheckout extends BaseActivity implements ResponseListener {
	/**
	 * An empty value leaves the success text without a reference line.
	 */
	String refNumber = "";
	String errorMessage = "";
	Boolean resultIsSuccess;
	
	@Override
	public void onResponse(String response, ActionType action) {
		if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout")) {
			this.showError();
			return;
		}
		if (action == ActionType.ACTION200) {
			// ACTION200 replies are handed to checkResponse with page id 70000051 and an empty
			// bundle.
			this.checkResponse(response, 70000051, new Bundle());
			return;
		}
		if (action != ActionType.ACTION160) {
			return;
		}
		try {
			this.log("ACTION 160: ", response);
			JSONObject json = new JSONObject(response);
			String result = json.getString("result");
			String code = json.getString("code");
			String description = json.getString("description");
			// A non-success 160 reply returns without an error dialog and without touching the
			// stored data.
			if (!result.equalsIgnoreCase("success")) {
				return;
			}
			String sid = json.getString("sid");
			String clubid = json.getString("clubid");
			String cpbal = json.getString("cpbal");
			String name = json.getString("name");
			String primrt = json.getString("primrt");
			String mrtlist = json.getString("mrtlist");
			// Any missing key makes getString throw, which skips the save and falls through to
			// showError.
			String after_grace_period = json.getString("aftergraceperiod");
			String hkidKyc = json.getString("hkidkyc");
			String addressproofkyc = json.getString("addressproofkyc");
			String subscribedwelcomepack = json.getString("subscribedwelcomepack");
			HashMap<String, String> userInfoMap = new HashMap<String, String>();
			userInfoMap.put("result", json.getString("result"));
			userInfoMap.put("code", code);
			userInfoMap.put("description", description);
			userInfoMap.put("sid", sid);
			userInfoMap.put("clubid", clubid);
			userInfoMap.put("cpbal", cpbal);
			userInfoMap.put("name", name);
			userInfoMap.put("primrt", primrt);
			userInfoMap.put("mrtlist", mrtlist);
			userInfoMap.put("aftergraceperiod", after_grace_period);
			userInfoMap.put("hkidkyc", hkidKyc);
			userInfoMap.put("addressproofkyc", addressproofkyc);
			userInfoMap.put("subscribedwelcomepack", subscribedwelcomepack);
			this.savePreferences("ClubSIM_Login", userInfoMap);
			log("update mrtlist - ", this.getPreference("ClubSIM_Login", "mrtlist", ""));
			return;
		}
		catch (JSONException e) {
			log("ACTION 160: ", "JSONException Fail" + e.toString());
		}
		this.showError();
		
	}

	public void setupLayout() {
		LinearLayout frameContentLl = findViewById(R.id.dynamic_linear_content_ll);
		ArrayList contentList = new ArrayList();
		// The list holds only the single inflated content view, and index 0 is used to find its
		// text views.
		contentList.add(this.getLayoutInflater().inflate(R.layout.checkout_content, null));
		frameContentLl.addView((View) contentList.get(0));
		if (resultIsSuccess) {
			
			hideView(R.id.checkout_okBtn);
			showView(R.id.checkout_backToHomeBtn);
			showView(R.id.checkout_buyMoreCardsBtn);
			// For example, ref "A123" gives the success details, a new line, then the reference
			// label followed by "A123".
			if (!refNumber.equalsIgnoreCase("")) {
				TextView tv2 = ( (View) contentList.get(0)).findViewById(R.id.checkout_content_tv2);
				tv2.setText(this.getResources().getString(R.string.checkout_success_details) + "\n" + this.getResources().getString(R.string.ref_number_text) + refNumber);
			}
		} else {
			showView(R.id.checkout_okBtn);
			hideView(R.id.checkout_backToHomeBtn);
			hideView(R.id.checkout_buyMoreCardsBtn);
			// Error text containing "SS200" also opens a Google Play details page for a fixed
			// package before the failure text is filled in, so this page is still set up behind
			// it.
			if(errorMessage.contains("SS200")){
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.hktpayment.tapngo"));
				this.startActivity(marketIntent);
				this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			TextView tv1 = ( (View) contentList.get(0)).findViewById(R.id.checkout_content_tv1);
			TextView tv2 = ( (View) contentList.get(0)).findViewById(R.id.checkout_content_tv2);
			tv1.setText(this.getResources().getString(R.string.checkout_sorry));
			// The error message is appended after a single space to the generic failure text.
			tv2.setText(this.getResources().getString(R.string.checkout_failed) + " " + errorMessage);
		}
		// The header colour and refresh run for both outcomes, after the buttons have been shown
		// or hidden.
		this.setThemeColor(ContextCompat.getColor(this, R.color.bluegreen));
		this.refreshHeader();
		((Button) this.findViewById(R.id.checkout_okBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK and back-to-home both open page 70000010, the same id passed to setPageId in
				// onCreate.
				CNYCheckout.this.openPage(70000010, new Bundle());
			}
		});
		((Button) this.findViewById(R.id.checkout_backToHomeBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CNYCheckout.this.openPage(70000010, new Bundle());
			}
		});
		((Button) this.findViewById(R.id.checkout_buyMoreCardsBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buy more opens CNYMain with no extras and does not finish this page.
				CNYCheckout.this.openActivity(CNYMain.class, null);
			}
		});
	}

	@Override
	public void onBackPressed() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initWindow();
		this.setContentView(R.layout.cnycheckout);
		// Any failure while reading the extras is swallowed, and the field defaults stay in place.
		try {
			Bundle bundle = this.getIntent().getExtras();
			refNumber = bundle.getString("ref");
			resultIsSuccess = bundle.getBoolean("resultIsSuccess");
			errorMessage = bundle.getString("error_message");
		} catch (Exception ce) {}
		this.setupToolbar(990000);
		this.setPageId(70000010);
		// setupLayout runs last because it reads the three values just taken from the extras.
		this.setupLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
