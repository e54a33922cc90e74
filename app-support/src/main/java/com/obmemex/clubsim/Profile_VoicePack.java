/*
 * Shows the details and the auto-renew switch for one voice package in an activity. The first
 * resume, or a later one after the session changes, hides the dynamic controls and sends an
 * ACTION230 request. onResponse passes the reply to checkMultiPackage, which picks the
 * single-package or multi-package layout. Both layouts reach setupSinglePackageLayout, which fills
 * the title, description, icon and option fields, then reads the cached ACTION210 result so
 * setupPackageDetails can set the expiry text and the switch. Tapping the switch or its row asks
 * for confirmation and calls updateAutoRenew with vasCode; an ACTION880 reply redraws the switch
 * through updateRenewButton. The fields below hold the state these steps share.
 */
package com.obmemex.clubsim;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;

/**
 * Voice Entry View
 */
public class Profile_VoicePack extends BaseActivity implements ResponseListener {

	/**
	 * Extras from the launching intent, kept so onCreate can read type, packagename and target_url
	 * from them.
	 */
	public Bundle intentExtras;
	/**
	 * These option fields are overwritten for each entry in the package's options array, so after
	 * parsing they hold the last option's values.
	 */
	String optionDesc = "";
	String normalPrice = "";
	String cpPrice = "";
	String maxQty = "";
	String vasCode = "";
	/**
	 * Set from the package row's autorenew flag; setupPackageDetails uses it to show or hide the
	 * switch and its two labels.
	 */
	boolean autoRenewOn = false;
	/**
	 * Raw autorenew value from the ACTION210 row or the latest ACTION880 reply; it sets the
	 * switch's starting state.
	 */
	String autoRenewStatus = "";
	/**
	 * Switch state as drawn; a tap requests the opposite state, so this must stay in step with the
	 * drawable.
	 */
	boolean renewOn = false;
	/**
	 * Session token captured at the last reload; empty until the first resume.
	 */
	String sessionKey = "";
	/**
	 * Passed as "type" to the terms page.
	 */
	String voiceType = "";
	/**
	 * Picks the target package in multi-package replies, matched against pkgname there and against
	 * name in the ACTION210 data.
	 */
	String packageName = "";
	/**
	 * Only read when packageName contains "86"; it becomes the webview button's target_url.
	 */
	String targetUrl = "";
	@Override
	public void onResponse(String result, ActionType actionType) {
		// An empty reply or the literal "timeout" counts as failure for every action type.
		if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("timeout"))
			showError();
		else {
			// ACTION230 carries the package list that builds the page.
			if (actionType == ActionType.ACTION230)
				checkMultiPackage(result);
			if( actionType == ActionType.ACTION880 ) {
				// An ACTION 880 reply changes the switch only after checkResponse accepts it
				// under category 70000020, the same id given to setPageId in
				// onCreate.
				if( checkResponse( result, 70000020, new Bundle() ) ) 
					updateRenewButton( result );
			}
		} // end else
	} // end method

	/**
	 * Redraws the switch from an ACTION880 reply. The result, code and description keys must be
	 * present or parsing stops before the switch changes.
	 */
	public void updateRenewButton( String result ) {
		ImageButton renewBtn = ((ImageButton) findViewById(R.id.autorenew_OnOffBtn));		
		try {

			JSONObject dataObj = new JSONObject(result);

			String result_Str = dataObj.getString("result");

			String code_Str = dataObj.getString("code");

			String desc_Str = dataObj.getString("description");

			String autorenew_Str = dataObj.getString("autorenew");
			log("updateRenewButton autorenew - ", autorenew_Str);
			// The switch shows on only when autorenew is "yes" and the formatted stored selection
			// is non-empty; for example "yes" with nothing stored draws bn_off and sets renewOn
			// false.
			if( autorenew_Str.equalsIgnoreCase("yes") ) {
				if( !formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "")).equalsIgnoreCase("") ) {
					renewBtn.setBackgroundResource(R.drawable.bn_on) ;
					renewOn = true;
				} else {
					renewBtn.setBackgroundResource(R.drawable.bn_off) ;
					renewOn = false;
				}
			} else {
				renewBtn.setBackgroundResource(R.drawable.bn_off) ;
				renewOn = false;
			}


			// The raw value is kept even when the switch is drawn off.
			autoRenewStatus = autorenew_Str;
		} catch (JSONException e) {
			// On a parse failure the drawable and renewOn keep their earlier values.
			log("updateRenewButton autorenew - ", e.toString());
		}
	}

	/**
	 * For single Package
	 *
	 */
	public void setupSinglePackageLayout(String result, final int target) {

		// Builds the page for the package at index target, then loads the ACTION210 details.
		log("setupSinglePackagelayout - target", ""+target);

		// Add data package layout
		LinearLayout dynamicViewLL = (LinearLayout) findViewById(R.id.voicepack_dynamic_linear_content_ll);

		// Detect whether package's layout is added
		if (dynamicViewLL.getRootView() != null) {
			// Clears earlier content so a reload or the multi-package path does not stack layouts.
			dynamicViewLL.removeAllViews();
		}

		// Parse package application form using json file
		try {

			JSONObject dataObj = new JSONObject(result);

			String result_Str = dataObj.getString("result");

			String code_Str = dataObj.getString("code");

			String desc_Str = dataObj.getString("description");

			// Analysis package acton result
			if (result_Str.equalsIgnoreCase("success")) {

				@SuppressWarnings("unused")
				String sidStr = getPreference("ClubSIM_Login", "sid", "");

				// Begin to read package layout for the target row and display
				JSONArray packagesArray = dataObj.optJSONArray("packages");
				// With no packages array nothing is drawn, but the ACTION210 step below still
				// runs.
				if (packagesArray != null) {
					int rows = packagesArray.length();
					// Declare the layout of each package and corresponding UI elements
					View addLayout = null;
					// Package names containing "86" get a layout with an extra webview button that
					// opens targetUrl.
					if (packageName.contains("86"))
					{
						addLayout = getLayoutInflater().inflate(
								R.layout.voicepack_content_lianlian, null);

						addLayout.findViewById(R.id.btn_open_webview)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putString("target_url", targetUrl);
										openActivity(LianLianWebView.class, bundle);
									}
								});
					}
					else {

						addLayout = getLayoutInflater().inflate(
								R.layout.voicepack_content, null);
					}

					dynamicViewLL.addView(addLayout);

					// Show data package's style based on the information
					// of the target package
					JSONObject row = packagesArray.getJSONObject(target);

					// getString throws when a key is absent, so every key read here must exist in
					// the row; only avatar is optional.
					String allowpurchase_Str = row
							.getString("allowpurchase");

					String title_Str = row.getString("title");

					String category_Str = row.getString("category");

					String pkgDesc_Str = row.getString("desc");

					String color_Str = row.getString("color");

					String name_Str = row.getString("name");

					String image_Str = row.getString("image");

					String showvalidity_Str = row
							.getString("showvalidity");

					String subscribed_Str = row.getString("subscribed");

					String validity_Str = row.getString("validity");

					String tobeexpired_Str = row
							.getString("tobeexpired");

					// Read hyperlink of TNC form TNC button
					final String tnc_Str = row.getString("tnc");

					String autorenew_Str = row.getString("autorenew");

					// Read android version from json file
					String android_Str = row.getString("android");

					// Read package name from json file
					String pkgname_Str = row.getString("pkgname");

					String avatar_Str = "";
					if( row.has("avatar") )
						avatar_Str = row.getString("avatar");
					else
						avatar_Str = "";

					// Any autorenew value other than a case-insensitive "yes" hides the switch
					// later.
					if (autorenew_Str.equalsIgnoreCase("yes"))
						autoRenewOn = true;
					else
						autoRenewOn = false;

					// Show the validity on the buy more label
					((TextView) findViewById(R.id.data_pack_buy_more_tv))
					.setText(this
							.getResources()
							.getString(
									R.string.extendBtn_with_validity_text)
									.replace(
											"xx",
											validity_Str));
					// Show title
					((TextView) dynamicViewLL
							.findViewById(R.id.voicepack_content_title_tv))
							.setText(name_Str);

					// Show description
					TextView voicepack_content_tv = ((TextView) dynamicViewLL.findViewById(R.id.voicepack_content_tv));
					// Turns the two-character sequence backslash-n into a real line break, so
					// "A\\nB" shows as two lines.
					voicepack_content_tv.setText( (title_Str.replace("\\n", "\n")));

					if (packageName.contains("86")) {
						// For the "86" layout the text becomes the title, a blank line, then desc
						// with the same line-break conversion.
						voicepack_content_tv.setText(new StringBuffer(title_Str).append("\n\n").append(pkgDesc_Str.replace("\\n", "\n")).toString());
					}
					// Show icon from SP
					String modules_Str = "ClubSIM_STORE_AVATAR";

					String defkey_Str = "voice_icon";

					// Base64 icon stored under ClubSIM_STORE_AVATAR; used only when the row has no
					// avatar.
					String packIcon_Str = getPreference(modules_Str, defkey_Str, "");

					ImageView icon_iv = (ImageView) dynamicViewLL.findViewById(R.id.voicepack_content_image);
					/** use runtime server icon	*/
					if ( avatar_Str.equalsIgnoreCase("")) {
						log("packages's avatar icon", "is empty");
						icon_iv.setVisibility(View.VISIBLE);

						// default display icon when no stored icon is available
						if (packIcon_Str.length() <= 0) {
							log("packIcon fail", "use app default icon");
							if( pkgname_Str.toLowerCase().contains("talk 2 u") )
								icon_iv.setImageResource( R.drawable.idd_icon);
						} else {
							log("packIcon pass", defkey_Str);
							/** Custom Icon */
							byte[] decodedByte = Base64.decode(packIcon_Str,
									Base64.DEFAULT);
							// decodeByteArray returns null for bytes it cannot decode, and the
							// null bitmap then clears the image.
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									decodedByte, 0, decodedByte.length);
							icon_iv.setImageBitmap(bitmap);
						}
					}
					else
					{
						log("packages's avatar icon", "not empty");
						// Same decoding as the stored icon, but from the row's own avatar string.
						byte[] decodedByte = Base64.decode(avatar_Str,
								Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(
								decodedByte, 0, decodedByte.length);
						icon_iv.setImageBitmap(bitmap);

					}
					// Set Tnc Btn color
					Button tncBtn = (Button) dynamicViewLL.findViewById(R.id.contentTncBtn);
					tncBtn.setTextColor(ContextCompat.getColor(this,
							R.color.green));
					tncBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View viewParam) {
							Bundle bundle = new Bundle();
							// The terms link comes from the row's tnc value captured when the
							// layout was built.
							bundle.putString("target_url", tnc_Str);
							bundle.putString("type", voiceType);
							openActivity(TNCWebview.class, bundle);
						}
					});

					// Read options
					JSONArray optionsArray = row
							.optJSONArray("options");
					// A missing options array skips the loop, leaving the option fields at their
					// earlier values, which start as "". With three options, vasCode ends up as
					// the third option's vascode.
					for (int t = 0; optionsArray != null && t < optionsArray.length(); t++) {
						JSONObject optionsRow = optionsArray
								.getJSONObject(t);
						optionDesc = optionsRow
								.getString("desc");

						normalPrice = optionsRow
								.getString("normalprice");

						cpPrice = optionsRow
								.getString("cpprice");

						maxQty = optionsRow.getString("maxqty");

						vasCode = optionsRow.getString("vascode");
					}// </ End of optionsArray for-loop >//

				}// </ End of validation empty in-line if-condition >//

				// Retrieve the package result (from ACTION210) stored in shared preference
				String actionResult_Str = getPreference("ClubSIM_ACTION210",
						"result", "");
				// The ACTION210 result is read from preferences, not requested here; if it is
				// empty the page shows an error after the package layout is already drawn.
				if (!actionResult_Str.equalsIgnoreCase(""))
					setupPackageDetails(actionResult_Str);
				else {
					log("ACTION 210: ", "empty");
					showError();
				}
			} else {
				log("ACTION 230: ", "Fail");
				showError();
			}
		} catch (JSONException e) {

			// Handling json file exceptions
			log("ACTION 230: ", "JSONException Fail" + e.toString());
			showError();
		}
	}

	/**
	 * Fills the expiry text and the renew switch from an ACTION210 result and attaches the switch,
	 * row and buy-more listeners. Every key read from the matching row must exist, or parsing
	 * stops with showError.
	 */
	public void setupPackageDetails(String result) {
		try {
			// Declare all the elements what packages have
			String category_Color = "";
			String category_Str = "";
			String title_Str = "";
			String desc_Str = "";
			String nickname_Str = "";
			String showusage_Str = "";
			String dataentitlement_Str = "";
			String dataunit_Str = "";
			String showexpiry_Str = "";
			String expiry_Str = "";

			// Parse package application form using json file
			if (!result.equalsIgnoreCase("")) {

				JSONObject dataObj = new JSONObject(result);

				// Read pkg's information from json file
				JSONArray pkgs = dataObj.optJSONArray("packages");
				// Rows are matched on name, case-insensitively. If several match, the last one
				// wins; if none match, the strings stay "" and autoRenewStatus keeps its earlier
				// value.
				for (int j = 0; j < pkgs.length(); j++) {

					// Read choosing entry from brand's pkg
					JSONObject row = pkgs.getJSONObject(j);
					if (row.getString("name").equalsIgnoreCase(packageName)) {

						category_Str = row.getString("category");
						category_Color = row.getString("color");
						title_Str = row.getString("title");
						desc_Str = row.getString("desc");
						nickname_Str = row.getString("profilelabel");
						showusage_Str = row.getString("showusage");
						dataentitlement_Str = row
								.getString("dataentitlement");
						dataunit_Str = row.getString("dataunit");
						showexpiry_Str = row.getString("showexpiry");
						expiry_Str = row.getString("expiry");
						autoRenewStatus = row.getString("autorenew");
					}
				}
			}

			// Set channel settings
			if (autoRenewOn) {
				showView(R.id.autorenewtv);
				showView(R.id.autorenewtv2);
				showView(R.id.autorenew_OnOffBtn);
			} else {
				hideView(R.id.autorenewtv);
				hideView(R.id.autorenewtv2);
				hideView(R.id.autorenew_OnOffBtn);
			}

			showView(R.id.activetv);

			// The buy-more label stays hidden here even though its text and listener are set.
			hideView(R.id.data_pack_buy_more_tv);

			// Set entry's active date
			TextView activetv = (TextView) findViewById(R.id.activetv);
			// With no matching row, formatDate receives "".
			String expiry_text = formatDate(expiry_Str);
			activetv.setText(getResources()
					.getString(R.string.profile_active_text)
					.replace("xx", expiry_text));

			final ImageButton renewBtn = ((ImageButton) findViewById(R.id.autorenew_OnOffBtn));

			// Same rule as updateRenewButton: on only when the status is "yes" and the formatted
			// stored selection is non-empty.
			if( autoRenewStatus.equalsIgnoreCase("yes") ) {
				if( !formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "")).equalsIgnoreCase("") ) {
					renewBtn.setBackgroundResource(R.drawable.bn_on) ;
					renewOn = true;
				} else {
					renewBtn.setBackgroundResource(R.drawable.bn_off) ;
					renewOn = false;
				}
			} else {
				renewBtn.setBackgroundResource(R.drawable.bn_off) ;
				renewOn = false;
			}

			// Set RELATIVELAYOUT Btn click listener event
			RelativeLayout renewRL = (RelativeLayout) findViewById(R.id.renew_rl);
			renewRL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The request is always the opposite of the drawn state: on asks for "no", off
					// asks for "yes".
					final String cur_renewBtn_Status = (renewOn) ? "no" : "yes";
					trackEvent("PROFILE-VOICE","RENEW=" + cur_renewBtn_Status.toUpperCase());
					boolean proceed = false;

					String selectedMRT = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "") );
					// proceed is true only when the formatted stored selection is non-empty.
					proceed = selectedMRT.equalsIgnoreCase("") ? false : true;

					// Turning on with no selection shows a plain alert and sends nothing. Turning
					// on with one asks for confirmation, with the selection in the message.
					// Turning off with one asks for confirmation. Turning off with none matches no
					// branch, so the tap does nothing.
					if( !proceed && cur_renewBtn_Status.equalsIgnoreCase("yes")) {
						showAlertDialog("", getResources().getString(R.string.ceks_turn_no_card_message),
								getResources().getString(R.string.dialog_ok_text), dismissListener);
					} else if( proceed && cur_renewBtn_Status.equalsIgnoreCase("yes")) {
						DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Sends the vasCode of the last parsed option; the switch redraws
								// only when the ACTION880 reply arrives.
								updateAutoRenew(vasCode, cur_renewBtn_Status);
							}
						};
						selectedMRT = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "") );
						showConfirmDialog("",
								getResources().getString(R.string.ceks_turn_on_confirm_message).replace("xx", selectedMRT),
								getResources().getString(R.string.dialog_ok_text),
								getResources().getString(R.string.profile_payment_cancel),
								onConfirmClick,
								dismissListener);
					} else if( proceed && cur_renewBtn_Status.equalsIgnoreCase("no") ) {
						DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								updateAutoRenew(vasCode, cur_renewBtn_Status);
							}
						};
						selectedMRT = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "") );
						showConfirmDialog("",
								getResources().getString(R.string.ceks_turn_off_confirm_message) ,
								getResources().getString(R.string.dialog_ok_text),
								getResources().getString(R.string.profile_payment_cancel),
								onConfirmClick,
								dismissListener);
					}

				}
			});


			// Set renew button click listener event
			renewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same decision as the row listener above, so a tap on the button and a tap on
					// its row behave the same.
					final String cur_renewBtn_Status = (renewOn) ? "no" : "yes";
					trackEvent("PROFILE-VOICE","RENEW=" + cur_renewBtn_Status.toUpperCase());
					boolean proceed = false;

					String selectedMRT = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "") );
					proceed = selectedMRT.equalsIgnoreCase("") ? false : true;

					if( !proceed && cur_renewBtn_Status.equalsIgnoreCase("yes")) {
						showAlertDialog("", getResources().getString(R.string.ceks_turn_no_card_message),
								getResources().getString(R.string.dialog_ok_text), dismissListener);
					} else if( proceed && cur_renewBtn_Status.equalsIgnoreCase("yes")) {
						DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// As in the row listener, renewOn changes only after the ACTION880
								// reply passes checkResponse.
								updateAutoRenew(vasCode, cur_renewBtn_Status);
							}
						};
						selectedMRT = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "") );
						showConfirmDialog("",
								getResources().getString(R.string.ceks_turn_on_confirm_message).replace("xx", selectedMRT),
								getResources().getString(R.string.dialog_ok_text),
								getResources().getString(R.string.profile_payment_cancel),
								onConfirmClick,
								dismissListener);
					} else if( proceed && cur_renewBtn_Status.equalsIgnoreCase("no") ) {
						DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								updateAutoRenew(vasCode, cur_renewBtn_Status);
							}
						};
						selectedMRT = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "") );
						showConfirmDialog("",
								getResources().getString(R.string.ceks_turn_off_confirm_message) ,
								getResources().getString(R.string.dialog_ok_text),
								getResources().getString(R.string.profile_payment_cancel),
								onConfirmClick,
								dismissListener);
					}

				}
			});


			// Set buy more button click listener event
			TextView activeBtn = (TextView) findViewById(R.id.data_pack_buy_more_tv);
			activeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					trackEvent("PROFILE-VOICE-BUYMORE","");
					// Opens the package list with no extras.
					openActivity(VoicePack.class, null);
				}
			});
		} catch (JSONException e) {

			// Handle json file exceptions
			log("ACTION 210: ", "JSONException Fail" + e.toString());
			showError();
		}
	}

	/**
	 * Routes an ACTION230 reply by package count: more than one goes to the multi layout. One or
	 * zero uses index 0; with zero, getJSONObject(0) throws and the page shows an error.
	 */
	public void checkMultiPackage(String result) {
		try {
			log("checkMultipackage - ACTION 230: ", result);
			// Catch (result, code, desc) from json file
			JSONObject dataObj = new JSONObject(result);

			String result_Str = dataObj.getString("result");

			String code_Str = dataObj.getString("code");


			String desc_Str = dataObj.getString("description");

			if (result_Str.equalsIgnoreCase("success")) {
				// Build up package layout
				JSONArray packages = dataObj.optJSONArray("packages");

				// packages comes from optJSONArray, which returns null when the key is absent.
				if (packages.length() > 1) {
					setupMultiPackageLayout( result );
				} else {
					setupSinglePackageLayout(result, 0);
				}
			} else {
				log("checkMultipackage - ", "ACTION 230 Fail");
				showError();
			}
		} catch (JSONException e) {
			// Handling json file exceptions
			log("checkMultipackage - ", "JSONException Fail" + e.toString());
			showError();
		}
	}

	/**
	 * Inflates one multipack_display_content view per package, then finds the index whose pkgname
	 * matches packageName and passes it to setupSinglePackageLayout. That call clears the
	 * container again before adding its own layout.
	 */
	public void setupMultiPackageLayout(String result) {

		// Add data package layout
		LinearLayout dynamicViewLL = (LinearLayout) findViewById(R.id.voicepack_dynamic_linear_content_ll);

		// Detect whether package's layout is added
		if (dynamicViewLL.getRootView() != null) {
			dynamicViewLL.removeAllViews();
		}

		// Parse package application form using json file
		try {

			JSONObject dataObj = new JSONObject(result);

			String result_Str = dataObj.getString("result");

			String code_Str = dataObj.getString("code");

			String desc_Str = dataObj.getString("description");

			// Analysis package acton result
			if (result_Str.equalsIgnoreCase("success")) {

				// Begin to read package layout for each row and display
				JSONArray packagesArray = dataObj.optJSONArray("packages");
				if (packagesArray != null) {
					int rows = packagesArray.length();
					// Declare the layout of each package and corresponding UI elements
					View addLayout = null;
					ArrayList<View> layoutList = new ArrayList<View>();
					// Each inflation creates a separate view; one shared view could not be added
					// to the container twice.
					for( int i = 0; i < rows; i++) {
						addLayout = getLayoutInflater().inflate(
								R.layout.multipack_display_content, null);
						layoutList.add(addLayout);
					}


					// Dynamically add all multi-pack display content layout
					for( int i = 0; i < layoutList.size(); i++)
						dynamicViewLL.addView(layoutList.get(i));

					// Find the package matching the requested package name
					int targetPackage = -1;
					// Matching ignores case, and when several rows match, the last index wins.
					for (int j = 0; j < packagesArray.length(); j++) {
						JSONObject row = packagesArray.getJSONObject(j);

						String pkgName_Str = row.getString("pkgname");
						if( pkgName_Str.equalsIgnoreCase(packageName) ) {
							targetPackage = j;
						}

					} // end for-loop

					// No match shows an error and skips the ACTION210 details.
					if( targetPackage != -1 )
						setupSinglePackageLayout(result, targetPackage);
					else {
						log("setupMultiPackagelayout - ", "Not Found");
						showError();
					}
				}
			} else {
				log("setupMultiPackagelayout - ", "ACTION 230 Fail");
				showError();
			}
		} catch (JSONException e) {
			// Handling json file exceptions
			log("setupMultiPackagelayout - ", "JSONException Fail" + e.toString());
			showError();
		}
	}

	/**
	 * Hides the date, switch, labels and buy-more controls until data arrives; setupPackageDetails
	 * shows the ones it needs.
	 */
	public void setupViews() {

		setThemeColor(ContextCompat
				.getColor(this, R.color.pink));
		refreshHeader();

		hideView(R.id.activetv);
		hideView(R.id.autorenewtv);
		hideView(R.id.autorenewtv2);
		hideView(R.id.autorenew_OnOffBtn);
		hideView(R.id.data_pack_buy_more_tv);
	}
	/**
	 * Send an ACTION 230 request to acquire the voice packages
	 */
	public void sendPackageRequest() {
		// get Shared Preference
		String sid_Str = getPreference("ClubSIM_Login", "sid", "");
		String mrt_Str = "";
		// The stored selection is sent only for a logged-in session; otherwise mrt stays "".
		if (!sid_Str.equalsIgnoreCase(""))
			mrt_Str = getPreference("ClubSIM_selectedMRT", "selectedMRT",
					"");

		// Prepare to request data package for application
		// Check the language t display
		String lang = "eng";
		String current = getLanguage();
		// Only a "zh" locale switches to "chi"; every other language requests "eng".
		if (current.equalsIgnoreCase("zh"))
			lang = "chi";

		// Call data package & application
		String resquestAction = "230";

		// With no session the URL is the domain followed by
		// ?action=230&lang=eng&platform=android&sid=&mrt=&cat=voice.
		String payloadPrefix = "?";
		String payloadSuffix1 = "";

		// Payload
		payloadSuffix1 += "action=" + resquestAction;
		payloadSuffix1 += "&lang=" + lang;
		payloadSuffix1 += "&platform=android";
		payloadSuffix1 += "&sid=" + sid_Str;
		payloadSuffix1 += "&mrt=" + mrt_Str;

		payloadSuffix1 += "&cat=" + "voice";


		String payload_Str = getResources().getString(R.string.domain)
				+ payloadPrefix;
		payload_Str += payloadSuffix1;

		// keep the session id out of the log
		String logPayload_Str = sid_Str.equalsIgnoreCase("") ? payload_Str
				: payload_Str.replace("&sid=" + sid_Str, "&sid=***");
		log("Action 230 request", logPayload_Str);

		// The task reports back to onResponse with ACTION230, which routes the reply to
		// checkMultiPackage.
		RequestTask requestTask = new RequestTask(this, this,
				ActionType.ACTION230,
				getResources().getString(R.string.dialog_loading_message));
		requestTask.execute(payload_Str);

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Titlebar
		initWindow();
		setContentView(R.layout.voicepack_profile);

		//GA
		setupToolbar(990001);
		// This page id matches the category checkResponse uses for ACTION880 replies.
		setPageId(70000020);

		try {
			// Read voice_type and the package name from the extras
			// If the intent has no extras, the NPE that follows is caught below and the fields
			// keep their defaults.
			intentExtras = getIntent().getExtras();
			voiceType = intentExtras.getString("type");
			packageName = intentExtras.getString("packagename");
			// A missing "packagename" extra also throws here and is caught, leaving targetUrl "".
			if( packageName.contains("86") ) {
				targetUrl = intentExtras.getString("target_url");
			}
		} catch (Exception e) {
			log("get Bundle ",e.toString());
		}
	}

	/**
	 * <ul>
	 * <li>Reset the actionBar</li>
	 * <li>Setup UI</li>
	 * <li>Connect to server</li>
	 * </ul>
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only on the first resume or when the session differs from the token captured
		// at the last reload.
		if (sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey)) {
			// The new token is stored before the request, so a later resume with the same session
			// does not reload.
			sessionKey = getSessionKey();

			trackEvent("PROFILE-VOICE","");
			// Records this screen as the current chat module in preferences.
			savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_PROF_VOICE");
			setupViews();
			sendPackageRequest();
		}
	}
}// End of Profile_VoicePack
