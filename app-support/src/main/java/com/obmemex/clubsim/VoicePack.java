/*
 * Shows the voice packages the server returns for request action 230 and lets the user start
 * buying one. onResume sends the request when the content area is empty, and onResponse passes the
 * reply to checkMultipackage, which draws either one package or a list of displayed packages.
 * Tapping a list item sets multiPackageMode and renders that package, so back and the toolbar left
 * button request again and rebuild the list instead of leaving. The option fields are shared
 * state: setupSinglePackageLayout fills them, the buy button copies them into a Bundle, and
 * optionVasCode also steers which package checkMultipackage opens.
 */
package com.obmemex.clubsim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.clubsim.common.Constants;
import com.obmemex.clubsim.customview.CSTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;

public class VoicePack extends BaseActivity implements ResponseListener {

	// options_desc
	// options_normalprice
	// options_cpprice
	// options_maxqty
	// options_vascode
	// creditcard_autorenew
	// tnc

	String optionDesc = "";
	/**
	 * Filled by setupSinglePackageLayout from the options array. Each option overwrites them, so
	 * with two options only the second one's desc, prices, quantity and vascode reach showPrice
	 * and the buy Bundle.
	 */
	String optionNormalPrice = "";
	String optionCpPrice = "";
	String optionMaxQty = "";
	/**
	 * Comes from the intent extra when serviceLevel is true, is set to null on back, and is
	 * overwritten by setupSinglePackageLayout. When non-null, checkMultipackage opens the package
	 * holding this vascode directly.
	 */
	String optionVasCode = "";
	String autoRenew = "";
	/**
	 * Starts as null, unlike the other strings; setupSinglePackageLayout sets it, and the buy
	 * handler and the KYC dialog read it.
	 */
	String tncUrl;
	String pkgName = "";
	/**
	 * Empty until the first onResume stores getSessionKey(); from then on it is compared through
	 * isSessionChanged.
	 */
	String sessionKey = "";
	/**
	 * True only after a list item opened a single package; it makes back rebuild the list instead
	 * of leaving.
	 */
	boolean multiPackageMode = false;
	boolean pendingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initWindow();
		setContentView(R.layout.voicepack);
		setupToolbar(990001);
        setPageId(70000010);
	}// end onCreate

	@Override
	protected void onResume() {
		super.onResume();
		
		// The buy button sets this same serviceLevel flag, together with options_vascode, when a
		// logged-out user buys an "86" package.
		if (getIntent() != null 
			&& getIntent().getExtras() != null
			&& getIntent().getExtras().getBoolean("serviceLevel") == true) {
			
			optionVasCode = getIntent().getExtras().getString("options_vascode");
			
		}
		
		// Once a session key is recorded and isSessionChanged reports false, the rest of onResume
		// returns early, including the content request.
		if (!sessionKey.equalsIgnoreCase("") && isSessionChanged(sessionKey) == false) {
			return;// no start chat module
		}
		// Stores the current key so the next onResume can tell whether the session changed.
		sessionKey = getSessionKey();
		savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_VOICE");
		
		LinearLayout dynamicLl = (LinearLayout) findViewById(R.id.voicepack_dynamic_linear_content_ll);
		log("voicepack_dynamic_linear_content_ll.getChildCount() - ", dynamicLl.getChildCount() + "");
		// Only an empty content area triggers a request, so a screen already showing a package or
		// a list keeps its views, even after a session change.
		if (dynamicLl.getChildCount() == 0) {
			requestAction230();
			// Runs before the reply arrives: it hides the buy button and footer until a package
			// with allowpurchase "yes" is rendered.
			launchPurchase();
		}
	}// end onResume

	@Override
	public void onBackPressed() {
		log("setBackStack- ", multiPackageMode + "");
		/*
		 * To avoid action230 will get vascode of selected package, 
		 * set optionVasCode as null while the back on button is pressed
		 */
		optionVasCode = null;
		// Because optionVasCode is now null, checkMultipackage picks its layout from the display
		// count alone and cannot reopen the package just left.
		if (multiPackageMode == true) {
			multiPackageMode = false;
			requestAction230();
		} else {
			super.onBackPressed();
		}
	}// end onBackPressed

	@Override
	public void setupToolbar(int toolbarType) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			toolbar.setContentInsetsAbsolute(0, 0);
		final ImageButton leftBtn = (ImageButton) findViewById(R.id.toolbar_leftBtn);
		ImageButton rightBtn = (ImageButton) findViewById(R.id.toolbar_rightBtn);
		View.OnClickListener onClickListener = null;
		
		switch (toolbarType) {
		case 990001:
			showView(R.id.toolbar_leftBtn);
			hideView(R.id.toolbar_rightBtn);

			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With no activity below this one in the task, finishing would leave nothing
					// to return to, so a page is opened by id instead.
					if (isTaskRoot()) {
						openPage(70000010, new Bundle());
					} else {
						log("setBackStack- ", multiPackageMode + "");
						/*
						 * To avoid action230 will get vascode of selected package, 
						 * set optionVasCode as null while the back on button is pressed
						 */
						optionVasCode = null;
						if (multiPackageMode == true) {
							multiPackageMode = false;
							requestAction230();
						} else {
							finish();
						}
					}
					// Applied after every branch, including the one that re-requests the list.
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			};
			leftBtn.setOnClickListener(onClickListener);
			break;
		// Only the right button is shown here; no listener is set for it in this case.
		case 990002:
			hideView(R.id.toolbar_leftBtn);
			showView(R.id.toolbar_rightBtn);

			break;
		case 990003:
			showView(R.id.toolbar_leftBtn);
			showView(R.id.toolbar_rightBtn);

			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isTaskRoot()) {
						openPage(70000010, new Bundle());
					} else {
						log("setBackStack- ", multiPackageMode + "");
						// Unlike 990001, this branch keeps optionVasCode, so the re-request can
						// reopen the package whose option matches the stored vascode instead of
						// showing the list.
						if (multiPackageMode == true) {
							multiPackageMode = false;
							requestAction230();
						} else {
							finish();
						}
					}
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			};
			leftBtn.setOnClickListener(onClickListener);
			break;
		case 990000:// hide both toolbar buttons
			hideView(R.id.toolbar_leftBtn);
			hideView(R.id.toolbar_rightBtn);
			break;
		case 990004:
			hideView(R.id.toolbar_leftBtn);
			showView(R.id.toolbar_rightBtn);
			
			// A non-empty sid means a logged-in user; the right button then opens a different page
			// id than for a logged-out user.
			if (!getPreference("ClubSIM_Login", "sid", "").equalsIgnoreCase("")) {
				showView(R.id.toolbar_rightBtn);
				onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPage(70000060, new Bundle());
						
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				};
			} else {
				onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openPage(70000061, new Bundle());
					}
				};
			}
			
			rightBtn.setOnClickListener(onClickListener);
			break;
		default:

			break;
		}// end switch
	}// end setupToolbar

	/**
	 * Chooses the layout for an action 230 reply. Example: packages A (storedisplay yes), B (yes)
	 * and C (no) with optionVasCode null give a count of 2, so the list is shown; if an option of
	 * C carries optionVasCode, C (index 2) is shown alone even though it is not displayed. With a
	 * count of 1 or 0, index 0 is shown whatever its storedisplay value.
	 */
	public void checkMultipackage(String jsonData){
		
		try {
			log("checkMultipackage - ACTION 230: ", jsonData);
			JSONObject myJsonObject = new JSONObject(jsonData);
			// getString throws JSONException when result, code or description is missing, which
			// ends in showError.
			String result = myJsonObject.getString("result");
			String code = myJsonObject.getString("code");
			String description = myJsonObject.getString("description");
	
			if (result.equalsIgnoreCase("success")) {
				JSONArray packagesObj = myJsonObject.optJSONArray("packages");
			
				int targetPackage = -1, storeDisplayCount = 0;
				// targetPackage keeps the package of the last option found carrying the current
				// optionVasCode, and -1 means no option carried it. Only packages whose
				// storedisplay is "yes" are counted, case-insensitively.
				for (int i = 0; packagesObj != null && i < packagesObj.length(); i++) {
					JSONObject packagesContent = packagesObj.getJSONObject(i);
					String storeDisplay = packagesContent.getString("storedisplay");
					
					if (optionVasCode != null) {
						// While optionVasCode is non-null, every package needs an options array
						// with a vascode on each option; a missing key throws and ends in
						// showError.
						JSONArray optionsObj = (JSONArray) packagesContent.get("options");
						for (int ii = 0; ii < optionsObj.length(); ii++) {
							JSONObject optionContent = optionsObj.getJSONObject(ii);
							String vasCode = optionContent.getString("vascode");
							if (vasCode.equals(optionVasCode)) {
								targetPackage = i;
							}
						}
					}
					
					if (storeDisplay.equalsIgnoreCase("yes")) {
						storeDisplayCount++;
					}
				}
				
				if (optionVasCode != null && targetPackage != -1) {// single pack
					setupSinglePackageLayout(jsonData, targetPackage);
				}else{
					if (storeDisplayCount > 1) {// multi pack
						setupMultiPackageLayout(jsonData);
					} else {// single pack
						setupSinglePackageLayout(jsonData, 0);
					}
				}
	        }else{
	        	log("checkMultipackage - ", "ACTION 230 Fail");
	        	showError();
	        }
			
		} catch (JSONException e) {
			log("checkMultipackage - ", "JSONException Fail" + e.toString());
			showError();
		}
	}
	
	/**
	 * Replaces the content area with one package at packageIndex of the reply, sets the icon,
	 * texts and terms button, copies the package's option into the shared fields, and sets up the
	 * buy button. Both checkMultipackage and a list item click call it.
	 */
	public void setupSinglePackageLayout(String jsonData, int packageIndex) {
		log("setupSinglePackagelayout - target", packageIndex + "");
		
    	LinearLayout dynamicLl = (LinearLayout) findViewById(R.id.voicepack_dynamic_linear_content_ll);
    	if (dynamicLl.getRootView() != null) {
    		// Removes the previous list or package so views do not stack.
    		dynamicLl.removeAllViews();
		}
    	
    	NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.travelpack_parent_sv);
    	// A package opened from a long list would otherwise keep the list's scroll offset.
    	nestedScrollView.scrollTo(0, 0);
    	
    	try {
    		JSONObject myJsonObject = new JSONObject(jsonData);
			String result = myJsonObject.getString("result");
			String code = myJsonObject.getString("code");
			String description = myJsonObject.getString("description");
	
			if (result.equalsIgnoreCase("success")) {
				String displayAllowPurchase = "", displayShowValidity = "", displaySubscribed = "", displayValidity = "";

				getPreference("ClubSIM_Login", "sid", "");
				
				JSONArray packages = myJsonObject.optJSONArray("packages");
				if (packages != null) {
					packages.length();
					// the whole package display
					dynamicLl.addView(getLayoutInflater().inflate(R.layout.voicepack_content, null));
					
					// packageIndex indexes the packages array. An index past its end throws
					// JSONException, which ends in showError.
					JSONObject packagesContent = packages.getJSONObject(packageIndex);
					displayAllowPurchase = packagesContent.getString("allowpurchase");
					String displayTitle = packagesContent.getString("title");
					// The category, color, image and tobeexpired values are discarded, but
					// getString still requires these keys; a missing one throws and ends in
					// showError.
					packagesContent.getString("category");
					String displayDesc = packagesContent.getString("desc");
					packagesContent.getString("color");
					String displayName = packagesContent.getString("name");
					packagesContent.getString("image");
					displayShowValidity = packagesContent.getString("showvalidity");
					displaySubscribed = packagesContent.getString("subscribed");
					displayValidity = packagesContent.getString("validity");
					packagesContent.getString("tobeexpired");
					autoRenew = packagesContent.getString("autorenew");
					// tnc is captured by the terms button listener, and tncUrl keeps the same URL
					// for the buy handler and the KYC dialog.
					final String tnc = tncUrl = packagesContent.getString("tnc");
					pkgName = packagesContent.getString("pkgname");
					String pkAvatar = "";
					// avatar is optional; without it pkAvatar stays empty and the icon falls back
					// below.
					if (packagesContent.has("avatar")) {
						pkAvatar = packagesContent.getString("avatar");
					}
					
					// For a "talk 2 u" package the avatar is stored under voice_icon_idd, even
					// when it is empty.
					if (pkgName.toLowerCase().contains("talk 2 u")) {
						savePreference("ClubSIM_STORE_AVATAR", "voice_icon_idd", pkAvatar);
					}
					
					// Icon order: an avatar when present; otherwise names containing "86" get
					// icon_voice_pack; otherwise the stored voice_icon Base64 image; otherwise
					// "talk 2 u" names get idd_icon. Example: "Talk 2 U Plus" with no avatar and
					// an empty voice_icon gets idd_icon.
					String packIcon = getPreference("ClubSIM_STORE_AVATAR", "voice_icon", "");
					ImageView contentImage = (ImageView) dynamicLl.findViewById(R.id.voicepack_content_image);
					if (pkAvatar.equalsIgnoreCase("")) {
						log("packages's avatar icon", "is empty");
						
						contentImage.setVisibility(View.VISIBLE);
						if (pkgName.toLowerCase().contains("86")) {
							contentImage.setImageResource(R.drawable.icon_voice_pack);
						}else {
							if (packIcon.length() > 0) {
								log("packIcon pass", "voice_icon");
								byte[] decodedString = Base64.decode(packIcon, Base64.DEFAULT);
								Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
								contentImage.setImageBitmap(bitmap);
							}else {
								log("packIcon fail", "use app default icon");
								if (pkgName.toLowerCase().contains("talk 2 u")) {
									contentImage.setImageResource(R.drawable.idd_icon);
								}else {
									if (pkgName.toLowerCase().contains("86")) {
										contentImage.setImageResource(R.drawable.icon_voice_pack);
									}
								}
							}
						}
					}else {
						log("packages's avatar icon", "not empty");
						byte[] decodedString = Base64.decode(pkAvatar, Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						contentImage.setImageBitmap(bitmap);
					}
					
					TextView titleTv = (TextView) dynamicLl.findViewById(R.id.voicepack_content_title_tv);
					titleTv.setText(displayName);
					TextView contentTv = (TextView) dynamicLl.findViewById(R.id.voicepack_content_tv);
					CSTextView mCSTextView= (CSTextView) findViewById(R.id.voicepack_additional_msg);
					// Uses startsWith, while the icon and KYC checks use contains. A name such as
					// "Plan 86" therefore gets the "86" icon and the KYC check but only the plain
					// title text.
					if(pkgName.startsWith("86")){
						StringBuffer packageDesc = new StringBuffer();
						// Literal backslash-n sequences in the server text become line breaks.
						packageDesc.append(displayTitle).append("\n\n").append(displayDesc.replace("\\n", "\n"));
						contentTv.setText(packageDesc.toString());
						if(displayAllowPurchase.equalsIgnoreCase("yes")){
							mCSTextView.setText(R.string.additional_msg_lianlian);
						}else{
							mCSTextView.setVisibility(View.VISIBLE);//only show Additional message when allow purchase is "no"
						}
					}else{
						contentTv.setText(displayTitle.replace("\\n", "\n"));
					}
					
					Button tncButton = (Button) dynamicLl.findViewById(R.id.contentTncBtn);
					tncButton.setTextColor(android.support.v4.content.ContextCompat.getColor(VoicePack.this, R.color.green));
					tncButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle tncBundle = new Bundle();
							tncBundle.putString("target_url", tnc);
							tncBundle.putString("type", "voice");
							openActivity(TNCWebview.class, tncBundle);
						}
					});
					
					// Copies every option in turn into the shared fields; this also replaces
					// optionVasCode with the last option's vascode.
					JSONArray options = packagesContent.optJSONArray("options");
					for (int ii = 0; ii < options.length(); ii++) {
						JSONObject optionContent = options.getJSONObject(ii);
						optionDesc = optionContent.getString("desc");
						optionNormalPrice = optionContent.getString("normalprice");
						optionCpPrice = optionContent.getString("cpprice");
						optionMaxQty = optionContent.getString("maxqty");
						optionVasCode = optionContent.getString("vascode");
					}
					
				}
	
				// If packages was missing, displayAllowPurchase stays "", so the buy button and
				// footer stay hidden.
				if (displayAllowPurchase.equalsIgnoreCase("yes")) {
					final Button buyBtn = (Button) findViewById(R.id.voicepack_buyBtn);
					
					// Example: showvalidity yes, subscribed no, validity "30" and autorenew yes
					// give the in-month buy text with "xx" replaced by "1"; validity "7" gives the
					// buy text with "xx" replaced by "7"; subscribed yes picks the extend texts
					// instead; showvalidity no gives the text without validity.
					String buyBtnText = null;
					if (displayShowValidity.equalsIgnoreCase("yes")) {
						if (displaySubscribed.equalsIgnoreCase("yes")) {
							if (displayValidity.equalsIgnoreCase("30") && autoRenew.equalsIgnoreCase("yes")) {
								buyBtnText = getResources().getString(R.string.extendBtn_with_validity_text_inMonth).replace("xx", "1");
							}else {
								buyBtnText = getResources().getString(R.string.extendBtn_with_validity_text).replace("xx", displayValidity);
							}
						} else {
							if (displayValidity.equalsIgnoreCase("30") && autoRenew.equalsIgnoreCase("yes")) {
								buyBtnText = getResources().getString(R.string.buyBtn_with_validity_text_inMonth).replace("xx", "1");
							}else {
								buyBtnText = getResources().getString(R.string.buyBtn_with_validity_text).replace("xx", displayValidity);
							}
						}
					} else {
						buyBtnText = getResources().getString(R.string.buyBtn_with_no_validity_text);
					}
					buyBtn.setText(buyBtnText);
					showView(R.id.voicepack_buyBtn);
					showView(R.id.footer_rl);
						
						buyBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Read at click time, so the check uses whatever the stored values
								// are when the user taps.
								String kycPassingFlag = getPreference("ClubSIM_Login", "hkidkyc", null);
								String addKycPassingFlag = getPreference("ClubSIM_Login", "addressproofkyc", null);
								String myClubId = getPreference("ClubSIM_Login", "clubid", null);
								String docType = getPreference("ClubSIM_Login", "docType", null);
								try {
									// KYC gate for "86" packages when a club id is stored. It
									// triggers when docType is neither hkid nor passport, or when
									// the HKID KYC flag is not "approved". docType is only read
									// when the club id is non-empty; a missing docType triggers it.
									if (pkgName.toLowerCase().contains("86") && myClubId != null
											&& myClubId.length() > 0
											&& ( docType == null || (!docType.toLowerCase().equals("hkid") && !docType.toLowerCase().equals("passport")) ||
												kycPassingFlag == null || !kycPassingFlag.toLowerCase().equals("approved"))) {
										HashMap<String, Object> bundle = new HashMap<String, Object>();
										bundle.put(Constants.KEY_IS_ADDR_KYC_REQ, true);
										bundle.put(Constants.KEY_IS_HKID_KYC_REQ, true);
										bundle.put(Constants.KEY_IS_ACTIVATE_LIAN, false);
										bundle.put(Constants.KEY_TNC_URL, tncUrl);
										// Returning here skips the tracking event and the whole
										// purchase flow until the dialog's KYC path is taken.
										showActivationDialog(bundle);
										return;
									}
								} catch(NullPointerException e) {e.printStackTrace();}
								
								trackEvent("STORE-GAME-BUY", "");
								
								Bundle voicepackBundle = new Bundle();
								// The type tells the next screen whether this is an IDD ("talk 2
								// u") or a plain voice purchase.
								if (pkgName.toLowerCase().contains("talk 2 u")) {
									voicepackBundle.putString("type", "voice_idd");
								}else {
									voicepackBundle.putString("type", "voice");
								}
								voicepackBundle.putString("options_desc", optionDesc);
								voicepackBundle.putString("options_normalprice", optionNormalPrice);
								voicepackBundle.putString("options_cpprice", optionCpPrice);
								voicepackBundle.putString("options_maxqty", optionMaxQty);
								voicepackBundle.putString("options_vascode", optionVasCode);
								voicepackBundle.putString("details", optionDesc);
								voicepackBundle.putString("creditcard_autorenew", autoRenew);
								// The quantity is fixed at 1 on this screen.
								voicepackBundle.putString("user_qty", "1");
								voicepackBundle.putString("tnc_forpayment", tncUrl);
								String sid = getPreference("ClubSIM_Login", "sid", "");
								// A logged-in user reaches PaySummary only if mrtlist contains
								// "mrt" and getActiveSimList is not empty; otherwise one of two
								// alert dialogs is shown.
								if (!sid.equalsIgnoreCase("")) {
									String mrtList = getPreference("ClubSIM_Login", "mrtlist", "");
									log("mrtlist - ", mrtList);
									
									if (mrtList.contains("mrt")) {//has mrt
										if (getActiveSimList().size() != 0) {//has activated sim 
											voicepackBundle.putString("global_pkgname", pkgName);
											
											// if user has activated simcard
											openActivity(PaySummary.class, voicepackBundle);
										}else {
											showAlertDialog(null, getResources().getString(R.string.dialog_message_noactivatesim), getResources().getString(R.string.dialog_ok_text), dismissListener);
										}
									}else {//no mrt - no active simcard
										showAlertDialog(null, getResources().getString(R.string.dialog_message_nosim), getResources().getString(R.string.dialog_ok_text), dismissListener);
									}
								} else {
									// A logged-out user buying an "86" package gets serviceLevel
									// true in the Bundle; other packages open a different page
									// with the same Bundle.
									if (pkgName.startsWith("86")) {
										voicepackBundle.putBoolean("serviceLevel", true);
										openPage(70000015, voicepackBundle);
									}else {
										// if user has not login yet
										openPage(70000050, voicepackBundle);
									}
								}
							}
						});
				}
		        
				// Shows the last option's prices; if the options array was empty, the fields keep
				// their earlier values.
				showPrice(optionCpPrice, optionNormalPrice);
	        }else{
	        	log("ACTION 230: ", "Fail");
	        	showError();
	        }
    	} catch (JSONException e) {
			log("ACTION 230: ", "JSONException Fail" + e.toString());
			showError();
		}
    }

	@Override
	public void onResponse(String response, ActionType actionType) {
		if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout")) {
			showError();
		}else {
			if (actionType == ActionType.ACTION230) {
				if (checkResponse(response, 70000015, new Bundle())) {
					checkMultipackage(response);
				}
			}
		}
	}
	
	/**
	 * Asks the user to complete registration: the positive button opens CameraMenu with the map as
	 * KYC info, and the negative button opens the terms page at the map's TNC URL. The dialog can
	 * be cancelled without taking either path.
	 */
	public void showActivationDialog(final HashMap<String, Object> bundle) {
		trackEvent("ACTIVATE_SIM", "");
		List<String> itemNameList = new ArrayList<String>();
		itemNameList.add(getResources().getString(R.string.activation_via_mobile_title));
		itemNameList.add(getResources().getString(R.string.activation_via_scanner_title));

		CharSequence[] array = itemNameList.toArray(new CharSequence[itemNameList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(VoicePack.this);
		builder.setTitle(getResources().getString(R.string.notice_registration_title));
		// Html.fromHtml renders the markup inside the body string.
		builder.setMessage(Html.fromHtml(getString(R.string.notice_registration_body)));
		builder.setPositiveButton(R.string.btn_continue_kyc,
		    new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent();
				intent.setClass(VoicePack.this, CameraMenu.class);
				// A HashMap is Serializable, so the whole map travels as one Intent extra.
				intent.putExtra(Constants.KEY_KYC_INFO, bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    }
		  }
		);
		builder.setNegativeButton(R.string.tnc_title,
			    new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					Bundle bundleTnc = new Bundle();
					bundleTnc.putString("target_url", (String) bundle.get(Constants.KEY_TNC_URL));
					bundleTnc.putString("type", "voice");
					openActivity(TNCWebview.class, bundleTnc);
			    }
			  }
			);
		builder.setCancelable(true);
		builder.show();
	}
	
	/**
	 * Builds one tappable item for each package whose storedisplay is "yes". It resets
	 * multiPackageMode and hides the buy button and footer, because the list offers no purchase
	 * directly.
	 */
	public void setupMultiPackageLayout(final String jsonData) {
		multiPackageMode = false;
		hideView(R.id.voicepack_buyBtn);
		hideView(R.id.footer_rl);
		
		LinearLayout dynamicLl = (LinearLayout) findViewById(R.id.voicepack_dynamic_linear_content_ll);
		if (dynamicLl.getRootView() != null) {
			dynamicLl.removeAllViews();
		}
		
    	try {
    		JSONObject myJsonObject = new JSONObject(jsonData);
			String result = myJsonObject.getString("result");
			String code = myJsonObject.getString("code");
			String description = myJsonObject.getString("description");
	
			if (result.equalsIgnoreCase("success")) {
				int storeDisplayCount = 0;
				String displayStoreDisplay = "";
				String displayImage = "";
				String displayPkgName = "";
				
				JSONArray packages = myJsonObject.optJSONArray("packages");
				// The first pass only counts displayed packages, so exactly that many item views
				// are inflated and added.
				for (int i = 0; i < packages.length(); i++) {
					JSONObject packagesContent = packages.getJSONObject(i);
					displayStoreDisplay = packagesContent.getString("storedisplay");
					if (displayStoreDisplay.equalsIgnoreCase("yes")) {
						storeDisplayCount++;
					}
				}
				
				if (packages != null) {
					// one item per displayed package
					List<View> packageList = new ArrayList<View>();
					for (int i = 0; i < storeDisplayCount; i++) {
						View viewItem = getLayoutInflater().inflate(R.layout.multipack_display_content, null);
						packageList.add(viewItem);
					}
					
					for (int i = 0; i < packageList.size(); i++) {
						dynamicLl.addView(packageList.get(i));
					}
					
					// index counts item views, while i counts packages. Example: storedisplay
					// values [no, yes, yes] map views 0 and 1 to packages 1 and 2.
					int index = 0;
					for (int i = 0; i < packages.length(); i++) {
						JSONObject packagesContent = packages.getJSONObject(i);
						displayStoreDisplay = packagesContent.getString("storedisplay");
						if (!displayStoreDisplay.equalsIgnoreCase("yes")) {
							continue;
						}
						
						displayImage = packagesContent.getString("image");
						displayPkgName = packagesContent.getString("pkgname");
						
						TextView contentTv = (TextView) packageList.get(index).findViewById(R.id.multipack_display_content_title);
						contentTv.setText(displayPkgName.replace("\\n", "\n"));
						
						// then replace the image
						final ImageView contentImage = (ImageView) packageList.get(index).findViewById(R.id.multipack_display_content_image);
						if (displayImage.length() > 0) {
							byte[] decodedString = Base64.decode(displayImage, Base64.DEFAULT);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// inSampleSize 2 decodes at half width and height, so a quarter of the
							// pixels are kept.
							options.inSampleSize = 2;
							Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
							contentImage.setImageBitmap(bitmap);
						}
						
						// hide the icon
						ImageView multiIcon = (ImageView) packageList.get(index).findViewById(R.id.multipack_display_content_icon_image);
						// INVISIBLE keeps the icon's space in the item layout, unlike GONE.
						multiIcon.setVisibility(View.INVISIBLE);
						
						final int position = i;
		        		RelativeLayout view = (RelativeLayout) packageList.get(index).findViewById(R.id.multipack_display_content_rl);
		        		view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Set before rendering so that back and the left toolbar button
								// later rebuild this list.
								multiPackageMode = true;
								setupSinglePackageLayout(jsonData, position);
							}
						});
		        		
		        		index++;
					}
				}
			
			} else {
				log("setupMultiPackagelayout - ", "ACTION 230 Fail");
				showError();
			}
    	} catch (JSONException e) {
			log("setupMultiPackagelayout - ", "JSONException Fail" + e.toString());
			showError();
		}
	}

	/**
	 * Hides the purchase controls, then sets the header in green and refreshes it.
	 */
	public void launchPurchase() {
		hideView(R.id.voicepack_buyBtn);
		hideView(R.id.footer_rl);
		
		setupHeader(70000015, new Bundle(), android.support.v4.content.ContextCompat.getColor(this, R.color.green));
        refreshHeader();
	}
	
	/**
	 * Builds the action 230 query and sends it. mrt is only filled in for a logged-in user, and
	 * lang is "chi" for zh and "eng" otherwise. Example when logged out in English: domain +
	 * "?action=230&lang=eng&platform=android&sid=&mrt=&cat=voice".
	 */
	public void requestAction230() {
		String query = "";
		String sid = getPreference("ClubSIM_Login", "sid", "");
		String mrtNo = "";
		if (!sid.equalsIgnoreCase("")) {
			mrtNo = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		}
		
		String lang = "";
		String langApp = getLanguage();
		if (langApp.equalsIgnoreCase("zh")) {
			lang = "chi";
		} else {
			lang = "eng";
		}
		
		String protocol = "230";
		query = query 
			+ "?"
			+ "action=" + protocol; 
		query = query + "&lang=" + lang;
		query = query + "&platform=android";
		query = query + "&sid=" + sid;
		query = query + "&mrt=" + mrtNo;
		query = query + "&cat=" + "voice";
		
		String url = getResources().getString(R.string.domain) + query;
		// the session id is masked in the log
		log("Action 230 request", url.replace("&sid=" + sid, "&sid=***"));
		
		// The reply comes back to onResponse tagged ACTION230, with the loading message shown
		// meanwhile.
		RequestTask rc = new RequestTask(VoicePack.this, VoicePack.this, ActionType.ACTION230, getResources().getString(R.string.dialog_loading_message));
		rc.execute(url);
	}
}// end VoicePack
