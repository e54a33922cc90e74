/*
 * Shows the Macau travel packages on a profile screen and lets the user switch auto renew on or
 * off. onResume requests action 230 on the first visit or when the session stamp is stale;
 * onResponse passes replies that pass checkResponse to populatePackages, which inflates one row
 * per Macau package and calls setupPackageLayout with a stored action 210 reply to fill the active
 * date and the renew toggle. The toggle's click handler confirms through dialogs before calling
 * updateAutoRenew, and onResponse sends action 880 replies to updateRenewButton. The fields
 * autoRenewOn, autoRenewValue, renewEnabled and vasCode carry state between these steps.
 */
package com.obmemex.clubsim;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;

public class Profile_TravelPack_Macau extends BaseActivity implements ResponseListener {

	String description = "";
	String normalPrice = "";
	String cpPrice ="";
	String maxQty = "";
	String vasCode = "";
	boolean autoRenewOn = false;
	String autoRenewValue = "";
	boolean renewEnabled = false;
	/**
	 * Empty until the first onResume. After that, packages are requested again only when
	 * isSessionChanged reports this stamp as stale.
	 */
	String sessionKey = "";
	
	/**
	 * Sets the toggle image from the reply's autorenew value: on only when it is yes, in any case,
	 * and the selected MRT formats to a non-empty string; otherwise off. renewEnabled follows the
	 * image because the click handler reads it to choose which way to switch.
	 */
	public void updateRenewButton(String responseJson) {
		
		ImageButton renewButton = (ImageButton)findViewById(R.id.autorenew_OnOffBtn);
		try {
			JSONObject jsonObject = new JSONObject(responseJson);
			// These calls only check that the keys exist: a missing result, code, description or
			// autorenew throws, and the catch logs it without touching the button or the fields.
			jsonObject.getString("result");
			jsonObject.getString("code");
			jsonObject.getString("description");
			String autoRenew	= jsonObject.getString("autorenew");
			log("updateRenewButton autorenew - ", autoRenew);
			
			if (autoRenew.equalsIgnoreCase("yes")) {
				// Auto renew is only shown as on when an MRT is selected
				if (!formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""))
						.equalsIgnoreCase("")) {
					renewButton.setBackgroundResource(R.drawable.bn_on);
					renewEnabled = true;
				} else {
					renewButton.setBackgroundResource(R.drawable.bn_off);
					renewEnabled = false;
				}
			} else {
				renewButton.setBackgroundResource(R.drawable.bn_off);
				renewEnabled = false;
			}
			// Stored even when the MRT check turned the button off, so autoRenewValue can be yes
			// while renewEnabled is false.
			autoRenewValue = autoRenew;
		} catch (JSONException e) {
			log("updateRenewButton autorenew - ", e.toString());
			
		}
	}
	
	/**
	 * Empty or timeout replies show the error. Action 230 and 880 replies are first checked by
	 * checkResponse with this page id, and any other action type is ignored.
	 */
	@Override
	public void onResponse(String responseJson, ActionType type) {
		// Handle the response from the JSON API returned
		if (responseJson.equalsIgnoreCase("")||
			responseJson.equalsIgnoreCase("timeout")) {
			// Fail
			showError();
		} else {
			
			if (type == ActionType.ACTION230) { // package
				// Responses that fail checkResponse are dropped without any further handling
				// here.
				if (checkResponse(responseJson, 70000020, new Bundle())) {
					populatePackages(responseJson);
				}
			} else if (type == ActionType.ACTION880) {	// update auto renew ON/OFF button
				if (checkResponse(responseJson, 70000020, new Bundle())) {
					updateRenewButton(responseJson);
				}
			}
		}
	}

	/**
	 * Reads the stored action 210 reply and keeps only packages whose category is travel and whose
	 * profilelabel contains the English or Chinese Macau text. It rebuilds them as JSON text,
	 * takes expiry and autorenew from the last match, then sets the active-until text and wires
	 * the renew toggle.
	 */
	public void setupPackageLayout(String responseJson) {
		try {
				JSONObject packObject = new JSONObject(responseJson);
				JSONArray packageArray = packObject.optJSONArray("packages");
				
				
				String travelPackages = "";
				String expireDate = "";
				if (packageArray != null) {
					
					// The filtered list is built as text: a comma goes before each match except
					// the first, detected by the text still ending in [. Two matches give
					// {"packages":[A,B]} and none gives {"packages":[]}.
					travelPackages += "{\"packages\":[";
					for (int i=0; i < packageArray.length(); i++) {

						JSONObject packageObject = packageArray.getJSONObject(i);
						
						String category 		= packageObject.getString("category");
						String profilelabel 		= packageObject.getString("profilelabel");
						if (category.equalsIgnoreCase("travel")
								&& (profilelabel.toLowerCase().contains(getResources().getString(R.string.travel_eng_macau).toLowerCase())
										|| profilelabel.toLowerCase().contains(getResources().getString(R.string.travel_chi_macau).toLowerCase()))) {
							if (!travelPackages.endsWith("[")) {
								travelPackages += ",";
							}
							// Appending a JSONObject uses its toString, which yields JSON text
							// that can be parsed again below.
							travelPackages += packageArray.getJSONObject(i);
						}
					}
					
					travelPackages += "]}";
				}
					
				log("setupJSONlayoutFromProfile packages - ", travelPackages);
				
				// travelPackages is empty only when packages is absent; expireDate then stays
				// empty and autoRenewValue keeps its earlier value.
				if (!travelPackages.equalsIgnoreCase("")) {
					
					JSONObject jObject  = new JSONObject(travelPackages);
					JSONArray jArray = jObject.optJSONArray("packages");
					
					for (int i=0; i < jArray.length(); i++) {
						
						JSONObject dataObject = jArray.getJSONObject(i);
						
						dataObject.getString("category");
						dataObject.getString("color");
						dataObject.getString("name");
						dataObject.getString("title");
						dataObject.getString("desc");
						dataObject.getString("profilelabel");
						dataObject.getString("showusage");
						dataObject.getString("dataentitlement");
						dataObject.getString("dataunit");
						dataObject.getString("showexpiry");
						String expiry	 			= dataObject.getString("expiry");
						String autorenew 			= dataObject.getString("autorenew");
						
						// Each match overwrites these, so with several Macau packages the last one
						// supplies both the date and the renew value.
						expireDate = expiry;
						autoRenewValue = autorenew;
					}
				}
					
				
				// Show the auto renew controls only when the package supports auto renew
				if (autoRenewOn) {
					showView(R.id.autorenewtv);
					showView(R.id.autorenew_OnOffBtn);
				} else {
					hideView(R.id.autorenewtv);
					hideView(R.id.autorenew_OnOffBtn);
				}
				
				showView(R.id.activetv);
				TextView activetv = (TextView)findViewById(R.id.activetv);
				
				// The xx placeholder in the resource text is replaced by the formatted expiry
				// date.
				String activeDate = formatDate(expireDate);
				activetv.setText(getResources().getString
					(R.string.profile_active_text_forMacau).replace("xx", activeDate));

				
				// Show the toggle button image based on the auto renew value
				ImageButton renewButton = (ImageButton)findViewById(R.id.autorenew_OnOffBtn);
				// Same on/off rule as updateRenewButton, applied here to the autorenew value from
				// the 210 data.
				if (autoRenewValue.equalsIgnoreCase("yes")) {
					if (!formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""))
							.equalsIgnoreCase("")) {
						renewButton.setBackgroundResource(R.drawable.bn_on);
						renewEnabled = true;
					} else {
						renewButton.setBackgroundResource(R.drawable.bn_off);
						renewEnabled = false;
					}
					
				} else {
					renewButton.setBackgroundResource(R.drawable.bn_off);
					renewEnabled = false;
				}
				
				// Each run sets a new listener that replaces the earlier one. It reads
				// renewEnabled and vasCode when clicked, not when it is set.
				renewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						//Update Auto Renew status - On / Off
						String renewValue;
						// The request asks for the opposite of the current state: an enabled
						// toggle asks for no, a disabled one for yes.
						if (renewEnabled) {
							renewValue = "no";
						} else {
							renewValue = "yes";
						}
						
						boolean validmrt = false;
						//Check if account has mrt status
						if (!formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "")).equalsIgnoreCase("") ) {
							validmrt = true;
						}
						
						// Without a selected MRT, turning on shows this alert, and turning off
						// matches neither branch below, so nothing is sent in either case.
						if (!validmrt && renewValue.equalsIgnoreCase("yes") ) {
							showAlertDialog("", 
								getResources().getString(R.string.ceks_turn_no_card_message),
								getResources().getString(R.string.dialog_ok_text),
								dismissListener);
						} else {
							//Confirm on/off workflow
							if (validmrt && renewValue.equalsIgnoreCase("yes") ) {
								// Copied into a local because renewValue is assigned in two
								// branches and so cannot be captured; vasCode is read from the
								// field when OK is pressed, which holds the last option parsed.
								String thisRenewValue = renewValue;
								DialogInterface.OnClickListener okButtonAction = 
									new DialogInterface.OnClickListener() {
								         @Override
								         public void onClick(DialogInterface dialog, int which) { 
								        	 updateAutoRenew(vasCode, thisRenewValue);
								         }
								     };

								// The formatted MRT replaces xx in the turn-on confirmation text.
								String mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
								
								//Show confirmation msg
								showConfirmDialog("", 
									getResources().getString(R.string.ceks_turn_on_confirm_message).replace("xx", mrt), 
									getResources().getString(R.string.dialog_ok_text), 
									getResources().getString(R.string.profile_payment_cancel), 
									okButtonAction, dismissListener);
							} else if (validmrt && renewValue.equalsIgnoreCase("no") ) {
								// Same capture as above, with no as the value; the turn-off
								// message has no MRT in it.
								String thisRenewValue = renewValue;
								DialogInterface.OnClickListener okButtonAction = 
									new DialogInterface.OnClickListener() {
								         @Override
								         public void onClick(DialogInterface dialog, int which) { 
								        	 updateAutoRenew(vasCode, thisRenewValue);
								         }
								     };

								formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
								
								//Show confirmation msg
								showConfirmDialog("", 
									getResources().getString(R.string.ceks_turn_off_confirm_message), 
									getResources().getString(R.string.dialog_ok_text), 
									getResources().getString(R.string.profile_payment_cancel), 
									okButtonAction, dismissListener);
							}
						}
					}
				});
		} catch (JSONException ex) {
			log("ACTION 210: ", "JSONException Fail" + ex.toString());
			showError();
		}
		
	}
	
	/**
	 * Clears the row container and keeps the action 230 packages whose title contains the English
	 * or Chinese Macau text. It inflates one travelpack_macau_content row per match and fills each
	 * row's title, icon and terms button. For each row it also updates the shared option fields
	 * and calls setupPackageLayout, so the 210-based layout is rebuilt once per Macau package.
	 */
	public void populatePackages(String responseJson) {
		// Display Macau travel packages returned by action 230
		
		LinearLayout packages_layout = (LinearLayout)
			findViewById(R.id.travelpack_macau_dynamic_linear_content_ll);
		
		// Removing old rows first stops a repeated 230 reply, such as after a session change, from
		// stacking duplicate rows.
		if ( packages_layout.getRootView() != null) {
			packages_layout.removeAllViews();
		}
		
		try {
			log("ACTION 230: ", responseJson);
			JSONObject jsonObject = new JSONObject(responseJson);
			String result = jsonObject.getString("result");
			jsonObject.getString("code");
			jsonObject.getString("description");
			
			if (result.equalsIgnoreCase("success")) {
				JSONArray packageArray = jsonObject.optJSONArray("packages");
				
				JSONArray packageArray_FUP = new JSONArray(); // Macau packages only
				
				// Every package must have allowpurchase and title, or getString throws and the
				// whole reply goes to the catch, leaving the container empty.
				for (int i=0; i < packageArray.length(); i++) {
					
					JSONObject packageObject = packageArray.getJSONObject(i);
					
					packageObject.getString("allowpurchase");
					String title 			= packageObject.getString("title");
					
					
					// Keep the packages whose title mentions Macau
					if (title.toLowerCase().contains(getResources().getString(R.string.travel_eng_macau).toLowerCase()) 
							|| title.toLowerCase().contains(getResources().getString(R.string.travel_chi_macau).toLowerCase()) ) {
						packageArray_FUP.put(packageObject);
					}
				}
				
				log("packages result - ", packageArray_FUP.toString());
				
				// With no Macau matches, no rows are inflated and setupPackageLayout is not
				// called, so the active date and toggle keep whatever state they already had.
				if (packageArray_FUP != null) {
					
					int travelpackCount = packageArray_FUP.length();
					
					// Dynamically instantiate layouts, each of which is a row on the
					// UI
					ArrayList<View> newViews = new ArrayList<View>();
					// All rows are inflated before any is filled, and they are added in the same
					// order as packageArray_FUP.
					for(int i = 0; i < travelpackCount; i++) {
						View newView = getLayoutInflater().inflate(
							R.layout.travelpack_macau_content, null);
						newViews.add(newView);
					}
					
					// Adds all views onto screen
					for(int i = 0; i < newViews.size(); i++) {
						packages_layout.addView(newViews.get(i));
					}
					
					// Index i reaches the matching row in newViews because both lists share one
					// order.
					for (int i=0; i < packageArray_FUP.length(); i++) {

						JSONObject packageObject = packageArray_FUP.getJSONObject(i);
						
						packageObject.getString("allowpurchase");
						String title 			= packageObject.getString("title");
						packageObject.getString("category");
						packageObject.getString("desc");
						packageObject.getString("color");
						packageObject.getString("name");
						packageObject.getString("image");
					
						packageObject.getString("showvalidity");
						packageObject.getString("validity");
						packageObject.getString("tobeexpired");
						String autorenew 		= packageObject.getString("autorenew");

						final String tncUrl		= packageObject.getString("tnc");
						// autoRenewOn is overwritten for each package, so the setupPackageLayout
						// call for this row sees this package's flag.
						if (autorenew.equalsIgnoreCase("yes")) {
							autoRenewOn = true;
						} else {
							autoRenewOn = false;
						}
								
												
						TextView packagename = (TextView)newViews.get(i)
								.findViewById(R.id.travelpack_macau_content_tv);
						
						// Turn escaped new lines into real ones
						title = title.replace("\\n", "\n");
						
						packagename.setText(title);
	
						ImageView img = (ImageView) newViews.get(i).findViewById(R.id.travelpack_macau_content_image);
						// Every row shows the same stored icon rather than a per-package image.
						String packIcon = getPreference("ClubSIM_STORE_AVATAR", "travel_icon", "");
						if (!packIcon.equalsIgnoreCase("")) {
							log("packIcon is not empty", "travel_icon");
							
							byte[] decodedString = Base64.decode(packIcon, Base64.DEFAULT);
							
							img.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
						}
						
						Button tncbutton = (Button)newViews.get(i).findViewById(R.id.contentTncBtn);
						tncbutton.setTextColor(ContextCompat.getColor(this, R.color.orange2));
						tncbutton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("target_url", tncUrl);
								bundle.putString("type", "travel");
								openActivity(TNCWebview.class, bundle);
							}
						});

						JSONArray options = packageObject.optJSONArray("options");
												
						// Each option overwrites the shared fields, so after the loop they hold
						// this package's last option; with no options they keep values from
						// earlier packages. vasCode from here is what the renew dialog later
						// sends.
						for (int j=0; options != null && j < options.length(); j++) {
							
							JSONObject option = options.getJSONObject(j);
							
							description = option.getString("desc");
							normalPrice = option.getString("normalprice");
							cpPrice    	= option.getString("cpprice");
							maxQty		= option.getString("maxqty");
							vasCode    	= option.getString("vascode");
							
						}
						
						// The 210 reply is read from preferences, not requested here; when it is
						// empty the error is shown once per Macau package.
						String action210Response = getPreference("ClubSIM_ACTION210", "result", "");
						if (!action210Response.equalsIgnoreCase("")) {	            			            			            				
							setupPackageLayout(action210Response);			
						} else {
							log("ACTION 210: ", "empty");
							showError();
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
	 * Only recolours and redraws the header; the page id was already set in onCreate.
	 */
	public void setupHeader() {
		
		setThemeColor(ContextCompat.getColor(this, R.color.pink));		
		refreshHeader();
		
	}
	
	/**
	 * Same action 230 query as the non-Macau screen, including cat=travel; the Macau filtering is
	 * done in populatePackages.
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
		
		actionURL = getResources().getString(R.string.domain) + actionURL;
		log("Action 230 request", actionURL);
		new RequestTask(this, this, ActionType.ACTION230, 
			getResources().getString(R.string.dialog_loading_message)).execute(actionURL);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only sets the layout, toolbar and page id; the first package request waits for onResume,
		// where an empty sessionKey forces it.
		super.onCreate(savedInstanceState);
		
		initWindow();
		setContentView(R.layout.travelpack_macau_profile);
		
		setupToolbar(990001);
        setPageId(70000020);
        
			
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The stamp is set on each load, so staleness is measured from the last load.
		if (sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey) ) {
			// The stamp is taken before the request, so a failed request is not sent again on the
			// next resume unless isSessionChanged reports the stamp as stale.
			sessionKey = getSessionKey();
			
			trackScreen("PROFILE-TRAVEL-MACAU", "");
			savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_PROF_TRAVEL");
			setupHeader();
			requestPackages();
		}
		
	}
}
