/*
 * Lets the user add a SIM by scanning a QR code, or add a pack by entering a promotion code. On
 * the scan path, startBarcodeScan opens the scanner and onActivityResult takes the text after the
 * last "code=" in the scanned value. requestIccidCheck then sends action 910, and a successful
 * reply in onResponse leads to showInstantActivation, which opens ICCIDConfirmation. On the pack
 * path, the button checks the stored number list and the active SIMs before showing the code
 * dialog. requestPromotionCode then sends action 280, and a successful reply opens
 * PromotionCodeSummary. The barcode field is shared: onActivityResult sets it before the 910
 * request, and onResponse reads it again.
 */
package com.obmemex.clubsim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import barcode.BarcodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.ResponseListener;

public class ScannerMenu extends BaseActivity implements ResponseListener {

	/**
	 * onActivityResult matches this request code to recognise results coming back from the
	 * scanner.
	 */
	final int scanRequestCode = 9010;
	/**
	 * Holds the most recent scan; the 910 branch of onResponse passes its raw value on to
	 * showInstantActivation.
	 */
	com.google.android.gms.vision.barcode.Barcode barcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		setContentView(R.layout.scannermenu);

		setupToolbar(990001);
		setPageId(70000010);

		setupButtons();

		trackEvent("SCAN-LANDING", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setupButtons(){
		setupHeader(70000061, new Bundle(), ContextCompat.getColor(this, R.color.purple));

		Button addSimBtn = (Button) findViewById(R.id.scan_addSimBtn);
		addSimBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startBarcodeScan();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		Button addPackBtn = (Button) findViewById(R.id.scan_addPackBtn);
		addPackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The preference defaults to "" and is only checked for the substring "mrt", so a
				// missing or empty list leads to the no-SIM dialog.
				String mrtList = getPreference("ClubSIM_Login", "mrtlist", "");
				log("mrtlist - ", mrtList);
				if(mrtList.contains("mrt")){
					List<String> newList = new ArrayList<String>();

					for (Map.Entry<String, String> entry : getMrtMap().entrySet()) {
						if(entry.getValue().equalsIgnoreCase("PENDING-FOR-ACTIVATE") ||
								entry.getValue().equalsIgnoreCase("IN-PROGRESS") ||
								entry.getValue().equalsIgnoreCase("DELIVERING") ||
								entry.getValue().equalsIgnoreCase("ORDERED")){
							newList.add(entry.getKey());
						}
					}

					// Only the size of the active SIM list decides here: any active SIM opens the
					// promotion code dialog, and none shows the no-active-SIM alert.
					if(getActiveSimList().size()!=0){
						showPromotionCodeDialog();
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else {
						showAlertDialog
								(null, getResources().getString(R.string.dialog_message_noactivatesim), getResources().getString(R.string.dialog_ok_text), dismissListener);
					}
				} else {
					showAlertDialog
							(null, getResources().getString(R.string.dialog_message_nosim), getResources().getString(R.string.dialog_ok_text), dismissListener);

				}
			}
		});

		final ImageButton tutorialBtn = (ImageButton) findViewById(R.id.tutorialBtn);
		tutorialBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openActivity(ICCIDTutorial.class, null);
			}
		});
	}

	/**
	 * The scan result comes back asynchronously through onActivityResult under scanRequestCode.
	 */
	public void startBarcodeScan(){
		Intent i = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
		startActivityForResult(i, scanRequestCode);
	}

	public void showPromotionCodeDialog(){
		final EditText promotionCode = new EditText(ScannerMenu.this);
		promotionCode.setHint(getResources().getString(R.string.promotioncode_msg_hint));
		// use the Builder class for convenient dialog construction
		AlertDialog promotionCodeDialog = new AlertDialog.Builder(ScannerMenu.this)
				.setMessage(getResources().getString(R.string.promotioncode_msg_title))
				.setView(promotionCode)
				.setPositiveButton(getResources().getString(R.string.chat_disclaimer_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.e("promo.getText()- ", promotionCode.getText().toString());
						// Length is checked before trimming, so input of one character or less is
						// rejected with the invalid-code alert. Accepted text has every space
						// removed, for example "AB 12 " is sent as "AB12".
						if(promotionCode.getText().toString().length()>1){
							requestPromotionCode(promotionCode.getText().toString().trim().replaceAll(" ", ""));
						} else {
							showAlertDialog
									("", getResources().getString(R.string.promotioncode_msg_invalid), getResources().getString(R.string.dialog_ok_text), closeListener);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.force_update_cancel), null).create();

		promotionCodeDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results with another request code, another result code or no data are ignored without
		// any feedback.
		if (requestCode == scanRequestCode && resultCode == 0 && data != null) {
			barcode = data.getParcelableExtra("Barcode");
			if(barcode.rawValue.contains("clubsim.com.hk")){
				trackEvent("SCAN-SUCCESS", "");
				String iccid = "";
				// Everything after the last "code=" becomes the ICCID, for example "...?code=8985"
				// gives "8985". If the marker is absent or nothing follows it, iccid stays empty
				// and the error dialog is shown.
				int iccidSPos = barcode.rawValue.lastIndexOf("code=");
				if(iccidSPos != -1){
					iccid = barcode.rawValue.substring(iccidSPos+"code=".length() , ((barcode.rawValue.length())));
				}

				if(iccid.length()>0){
					requestIccidCheck(iccid);
					// Returning skips the error dialog; the flow continues when onResponse
					// receives the ACTION910 reply.
					return;
				}
			} else {
				trackEvent("SCAN-FAILED", "");
			}

			// This local listener hides the closeListener field and also finishes the activity, so
			// an unusable scan closes this screen.
			DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

				}
			};

			showAlertDialog
					("", getResources().getString(R.string.scan_iccid_error_message), getResources().getString(R.string.dialog_back_text), closeListener);
		}
	}

	/**
	 * Sends action 910 with lang "chi" for a zh locale and "eng" otherwise, plus the stored
	 * session id (empty if none is stored). The reply arrives in onResponse tagged ACTION910.
	 */
	public void requestIccidCheck(String iccidcode){
		log("checkICCIDrequest - ", "pass");

		HashMap<String,String> postData = new HashMap<String, String>();
		postData.put("url", getResources().getString(R.string.domain));
		postData.put("action", "910");
		postData.put("platform", "android");
		postData.put("lang", getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng");
		postData.put("sid", getPreference("ClubSIM_Login", "sid", ""));
		postData.put("iccid", iccidcode);

		log("checkICCIDrequest - ", postData.toString());
		final NetworkTask networkTask = new NetworkTask(this, this, ActionType.ACTION910, getResources().getString(R.string.dialog_loading_message));
		networkTask.execute(postData);
	}

	@Override
	public void onResponse(String result, ActionType actionType) {
		// An empty or "timeout" result, and any JSONException, end in showError. Action
		// types other than 910 and 280 return with no feedback.
		if (!result.equalsIgnoreCase("") &&
				!result.equalsIgnoreCase("timeout")) {
			if (actionType == ActionType.ACTION910) {
				// This listener closes the screen after a failed ICCID check.
				DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				};
				try{
					log("ACTION 910: ",result);
					JSONObject json_data = new JSONObject(result);

					// All three keys must be present; a missing key throws JSONException, which is
					// logged and ends in showError.
					String status = json_data.getString("result");
					String code = json_data.getString("code");
					String description = json_data.getString("description");
					String dialogMessage = "";
					String dialogButtonText = "";

					// On success, the stored scan value and the server description go to
					// showInstantActivation and no dialog is shown. Any other status shows the
					// scan error and closes the screen when dismissed.
					if (status.equalsIgnoreCase("success")) {
						if(barcode.rawValue.equalsIgnoreCase("") || barcode == null){
							dialogMessage = getResources().getString(R.string.scan_iccid_error_message);
							dialogButtonText = getResources().getString(R.string.dialog_back_text);
						} else {
							showInstantActivation(barcode.rawValue, description);
							return;
						}
					} else {
					    dialogMessage = getResources().getString(R.string.scan_iccid_error_message);
						dialogButtonText = getResources().getString(R.string.dialog_back_text);
					}

					showAlertDialog
							("", dialogMessage, dialogButtonText, finishListener);
					return;
				}
				catch(JSONException e){
					log("ACTION 280: ","JSONException Fail"+ e.toString());
				}
			} else if (actionType == ActionType.ACTION280) {
				try
				{
					log("ACTION 280: ", result);
					JSONObject json_data = new JSONObject(result);
					String status = json_data.getString("result");
					String code = json_data.getString("code");
					String description = json_data.getString("description");

					if (status.equalsIgnoreCase("success")) {
						// A success reply must also carry "pcode" and a "freevas" array. The array
						// is passed on as its JSON string, and a missing key falls through to
						// showError.
						String promoCode = json_data.getString("pcode");
						JSONArray packages = json_data.getJSONArray("freevas");
						Bundle extras = new Bundle();
						extras.putString("pcode", promoCode);
						extras.putString("freevas", packages.toString());
						openActivity(PromotionCodeSummary.class, extras);

						return;
					} else {
						// A failed code check shows the server's own description; closeListener
						// only plays the transition, so the user stays on this screen.
						showAlertDialog
								("", description, getResources().getString(R.string.dialog_ok_text), closeListener);
						return;
					}
				}catch (JSONException e) {
					log("ACTION 280: ", "JSONException Fail" + e.toString());
				}
			} else {
				return;
			}
		}
		showError();
	}

	/**
	 * Builds the same fields as requestIccidCheck except that it uses action 280 and carries the
	 * code as "pcode".
	 */
	public void requestPromotionCode(String promotionCode){
		log("promotionCodeCheckRequest - ", "pass");
		HashMap<String,String> postData = new HashMap<String, String>();
		postData.put("url", getResources().getString(R.string.domain));
		postData.put("action", "280");
		postData.put("platform", "android");
		postData.put("lang", getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng");
		postData.put("sid", getPreference("ClubSIM_Login", "sid", ""));
		postData.put("pcode", promotionCode);

		log("promotionCodeCheckRequest - ", postData.toString());
		final NetworkTask networkTask = new NetworkTask(this, this, ActionType.ACTION280, getResources().getString(R.string.dialog_loading_message));
		networkTask.execute(postData);
	}

	public void showInstantActivation(String url, String message){
		log("instantActivationRequest - url", url);

		HashMap<String,String> postData = new HashMap<String, String>();
		String iccidcode = "";

		// When the configured domain contains "uat", the production host in the scanned URL is
		// replaced by its uat host before it is passed on.
		if(getResources().getString(R.string.domain).contains("uat")){
			url = url.replace("www.clubsim.com.hk", "uat.clubsim.com.hk");
		}

		// The ICCID is extracted again with the same last-"code=" rule used in onActivityResult;
		// it is empty if the marker is missing.
		int iccidSPos = url.lastIndexOf("code=");
		if(iccidSPos != -1){
			iccidcode = url.substring(iccidSPos+"code=".length() , ((url.length())));
		}

		log("iccid - ", iccidcode);

		Bundle extras = new Bundle();
		extras.putString("iccid", iccidcode);
		extras.putString("activateType", "QRCODE");
		// The activation code stays empty because this screen is opened for QR-code activation.
		extras.putString("activateCode", "");
		extras.putString("qrcodeResult", url);
		extras.putString("message", message);

		openActivity(ICCIDConfirmation.class, extras);
	}

	/**
	 * Shared by the promotion code dialogs; it only applies the fade transition and never finishes
	 * the activity.
	 */
	final DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	};
}
