/*
 * Shows a travel profile screen: a WebView that switches among roaming status, voucher status and
 * transaction history pages, plus a package title and terms button filled from an action 230
 * request. onCreate loads the roaming_status tab and then sends the request. RequestTask reports
 * back through onResponse, which passes action 230 replies to handlePackagesResponse. Each tab
 * switch reassigns both buttons' text and listeners so they lead to the other two tabs. onResume
 * stores the chat module preference and redraws the header and the pack icon from a stored Base64
 * preference.
 */
package com.obmemex.clubsim;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;

public class Profile_TravelPack extends BaseActivity implements ResponseListener {

	private WebView webView;
	
	String description = "";
	String normalPrice = "";
	String cpPrice ="";
	String maxQty = "";
	String vasCode = "";
	boolean autoRenewOn = false;
	String autoRenewValue = "";
	boolean renewEnabled = false;
	
	/**
	 * Builds the page URL for the given tab and rewires both buttons to the other two tabs. A tab
	 * name that matches no case leaves targetURL empty, so the loaded URL is only the sid and mrt
	 * parameters appended below.
	 */
	public void showTab(String tab) {
		
		String targetURL = "";
		// Setup the two tab buttons
		Button rb_btn1 = (Button)findViewById(R.id.abc_btn1);
		Button rb_btn2 = (Button)findViewById(R.id.abc_btn2);
		
		switch(tab) {
			case "roaming_status":
				trackScreen("PROFILE-TRAVEL-WORLD_WIDE", ""); 

				// The stored base URL gets a $ placeholder for the language, which is replaced
				// after the switch.
				targetURL = getPreference("ClubSIM_Travel", "roaming_status", "") + "?lang=$";
				setTextById(R.id.abc_btn1,
					getResources().getString(R.string.travel_voucher_status_title));
				rb_btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	showTab("voucher_status"); }
				});
				setTextById(R.id.abc_btn2,
					getResources().getString(R.string.travel_transaction_history_title));
				rb_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { showTab("transaction_history"); }
				});
				break;
			case "voucher_status":
				trackScreen("PROFILE-TRAVEL-WORLD_WIDE-VOUCHER_STATUS", ""); 

				targetURL = getPreference("ClubSIM_Travel", "voucher_status", "") + "?lang=$"; 
				setTextById(R.id.abc_btn1,
					getResources().getString(R.string.travel_transaction_history_title));
				rb_btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	showTab("transaction_history"); }
				});
				setTextById(R.id.abc_btn2,
					getResources().getString(R.string.dialog_back_text));
				rb_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	showTab("roaming_status"); }
				});
				break;
			case "transaction_history":
				trackScreen("PROFILE-TRAVEL-WORLD_WIDE-TRANSACTION_HISTORY", ""); 

				targetURL = getPreference("ClubSIM_Travel", "voucher_txn", "") + "?lang=$";
				setTextById(R.id.abc_btn1,
					getResources().getString(R.string.travel_voucher_status_title));
				rb_btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { showTab("voucher_status"); }
				});
				setTextById(R.id.abc_btn2,
					getResources().getString(R.string.dialog_back_text));
				rb_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { showTab("roaming_status"); }
				});
				break;

		}
		
		// Example: language zh gives lang=c and anything else gives lang=e, so a stored base of
		// .../status becomes .../status?lang=c before sid and mrt are appended.
		String sLanguage = getLanguage().equalsIgnoreCase("zh") ? "c" : "e";
		targetURL = targetURL.replace("$", sLanguage);
		targetURL += "&sid=" + getPreference("ClubSIM_Login", "sid", "");
		// The selected value from preferences is appended right after the literal 852, with no
		// separator between them.
		targetURL += "&mrt=852"+getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		log("targetUrl", targetURL);
		
		// Setup the webview to display HTMLs
		webView = (WebView) findViewById(R.id.travel_webview);
        // The client is set on every tab switch; with LOAD_NO_CACHE each visit to a tab fetches
        // the page again rather than reusing a cached copy.
        webView.setWebViewClient(new TravelWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode ( WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(targetURL);

	}

	/**
	 * An empty body or the literal text timeout, in any case, counts as failure; other replies are
	 * handled only for action 230, and any other action type is ignored.
	 */
	@Override
	public void onResponse(String responseJson, ActionType type) {
		// Handle the response from the JSON API returned
		if (responseJson.equalsIgnoreCase("")||
			responseJson.equalsIgnoreCase("timeout")) {
			// Fail
			showError();
		} else {
			if (type == ActionType.ACTION230) { // Packages & options
				handlePackagesResponse(responseJson);
			}			
		}
	}

	/**
	 * getString on result, code and description throws JSONException when a key is missing, which
	 * reaches the catch and shows the error. Each listed package key must also exist, even where
	 * its value is discarded.
	 */
	public void handlePackagesResponse(String responseJson) {
		try {
			log("ACTION 230: ", responseJson);
			JSONObject jsonObject = new JSONObject(responseJson);
			String result = jsonObject.getString("result");
			jsonObject.getString("code");
			jsonObject.getString("description");

			if (result.equalsIgnoreCase("success")) {

				getPreference("ClubSIM_Login", "sid", "");

				// optJSONArray returns null when packages is absent, so a success reply without
				// packages leaves the screen unchanged.
				JSONArray packageArray = jsonObject.optJSONArray("packages");
				if (packageArray != null) {
					for (int i=0; i < packageArray.length(); i++) {

						JSONObject packageObject = packageArray.getJSONObject(i);

						packageObject.getString("allowpurchase");
						String title 			= packageObject.getString("title");
						packageObject.getString("category");
						packageObject.getString("desc");
						packageObject.getString("color");
						packageObject.getString("name");
						final String tncUrl 	= packageObject.getString("tnc");
						packageObject.getString("showvalidity");
						packageObject.getString("validity");
						packageObject.getString("tobeexpired");
						packageObject.getString("autorenew");
						
						packageObject.optJSONArray("options");
						
						// indexOf returns -1 when the Macau text is absent; a package is shown
						// only when both the English and the Chinese checks miss.
						int indexofpos = title.toLowerCase().indexOf(getResources().getString(R.string.travel_eng_macau));
						int indexofpos_zh = title.toLowerCase().indexOf(getResources().getString(R.string.travel_chi_macau));
						log("indexofpos - ", indexofpos+"");
						log("indexofpos zh - ", indexofpos_zh+"");
						// Only packages that are not Macau packages are shown here
						if (indexofpos == -1 && indexofpos_zh == -1) {
							// Every non-Macau package writes to the same text view and button, so
							// when several qualify the last one in the array wins.
							setTextById(R.id.abc_content_tv, title);
						
							Button tncButton = (Button)findViewById(R.id.contentTncBtn);
							tncButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									// tncUrl is final so this listener captures the URL of the
									// package that set it.
									bundle.putString("target_url", tncUrl);
									bundle.putString("type", "travel");
									openActivity(TNCWebview.class, bundle);
								}
							});
						}
					}
				}					
			} else {
				log("ACTION 230: ", "Fail");
				showError();
			}
		} catch (JSONException ex) {
			log("ACTION 230: ", "JSONException Fail" + ex.toString());
			showError();
		}
		
	}
	
	/**
	 * Keeps link navigation inside this WebView: shouldOverrideUrlLoading loads the clicked URL
	 * itself and returns true, so no other app handles it. The page start and finish hooks only
	 * call the base class.
	 */
	private class TravelWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
        @Override
        public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            view.loadUrl(url);
            return true; 
        }
	}
	
	/**
	 * Redraws the header for page 70000020 in pink, then shows the stored travel icon. An empty
	 * preference leaves the image view as it was.
	 */
	public void loadPackIcon() {
		
		setupHeader(70000020, new Bundle(),
			ContextCompat.getColor(this, R.color.pink));
		refreshHeader();
		ImageView img = (ImageView) findViewById(R.id.abc_content_image);
		String packIcon = getPreference("ClubSIM_STORE_AVATAR", "travel_icon", "");
		if (!packIcon.equalsIgnoreCase("")) {
			log("packIcon is not empty", "travel_icon");
			
			// Base64.decode throws IllegalArgumentException on malformed input, which is not
			// caught here; decodeByteArray returns null for bytes that are not an image, which
			// clears the view.
			byte[] decodedString = Base64.decode(packIcon, Base64.DEFAULT);
			img.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
		}
	}
	
	/**
	 * Builds the action 230 query and runs it through RequestTask, which reports back to
	 * onResponse as ACTION230. mrt is read only when a sid exists, so with no sid the query is
	 * ?action=230&lang=eng&platform=android&sid=&mrt=&cat=travel for a non-zh language.
	 */
	public void requestPackages() {
		// Request travel packages & options (action 230)
		String sid = getPreference("ClubSIM_Login", "sid", ""); 
		String mrt = "";
		if (!sid.equalsIgnoreCase("")) {
			mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		}
		
		String sLanguage = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
		String actionURL = "";
		actionURL += "?" + "action=" + "230";
		actionURL += "&lang=" + sLanguage;
		actionURL += "&platform=" + "android";
		actionURL += "&sid=" + sid;
		actionURL += "&mrt=" + mrt;
		actionURL += "&cat=" + "travel";
		
		// The domain resource is put in front of the query, so it must supply everything before
		// the ? character.
		actionURL = getResources().getString(R.string.domain) + actionURL;
		log("Action 230 request", actionURL);
		new RequestTask(this, this, ActionType.ACTION230, 
			getResources().getString(R.string.dialog_loading_message)).execute(actionURL);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before showTab, which looks up the buttons and the WebView by id;
		// the package request is sent after the first tab has started loading.
		super.onCreate(savedInstanceState);
		
		initWindow();
		setContentView(R.layout.travelpack_profile);
		
		setupToolbar(990001);
        setPageId(70000020);
		
		showTab("roaming_status");
		
		requestPackages();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs on every return to the screen, so the header and icon pick up a stored avatar that
		// changed while away.
		savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_PROF_TRAVEL");
		loadPackIcon();
	}
	
	
	
}
