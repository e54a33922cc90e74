/*
 * Shows the profile page for one subscribed content pack, picked by the "type" and "packagename"
 * intent extras, and lets the user switch its auto-renewal on or off. Each first or
 * session-changed resume sends an ACTION230 request. onResponse passes the reply to
 * checkMultiPackage, which either draws the only package or, through setupMultiPackage, finds the
 * entry whose pkgname matches packageName and draws that one with setupSinglePackage.
 * setupSinglePackage fills the detail layout, keeps the last purchase option in fields, then
 * passes a cached ACTION210 reply to setupProfileLayout for the expiry line and the renew toggle.
 * The toggle's confirm dialogs call updateAutoRenew with the stored vasCode, and an ACTION880
 * reply redraws the toggle through updateAutoRenewButton.
 */
package com.obmemex.clubsim;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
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

public class Profile_GameEntertainmentPack extends BaseActivity implements ResponseListener{
		
	/**
	 * Extras of the launching intent, read once in onCreate; getExtras gives null when the intent
	 * carried none.
	 */
	public Bundle intentExtras;
	/**
	 * Copied from the drawn package's autorenew field in the ACTION230 reply. setupProfileLayout
	 * uses it only to show or hide the auto-renew label and toggle, not to choose the toggle's
	 * on/off image.
	 */
	boolean autoRenewFlag=false;
	/**
	 * Auto-renew value last read from the ACTION210 entry for packageName or from an ACTION880
	 * reply; "yes" in any case is the only value that can draw the toggle as on.
	 */
	String autoRenewStatus = "";
	/**
	 * Mirrors the toggle image last drawn: true only when the status was "yes" and a formatted MRT
	 * was present. Clicks read it to choose the request, so it is set alongside every
	 * setBackgroundResource on the toggle.
	 */
	boolean renewButtonOn = false;
	/**
	 * These five hold the values of the last entry in the package's options array, because each
	 * loop pass overwrites them; vasCode is what the renew dialogs send.
	 */
	String optionDesc;
	String normalPrice;
	String cpPrice;
	String maxQty;
	String vasCode;
	/**
	 * Session key stored at the last refresh in onResume; empty until the first one.
	 */
	String sessionKey = "";
	
	/**
	 * Pack category from the "type" extra. It is sent as cat in ACTION230 and compared
	 * case-insensitively with game, entertainment, sport, education, magazine, music and wc2018 to
	 * pick texts, colours, icons and event names; any other value leaves those elements as the
	 * layout defines them.
	 */
	String packageType = "";
	/**
	 * Compared case-insensitively with pkgname in ACTION230 entries and with name in ACTION210
	 * entries.
	 */
	String packageName = ""; //the name in the packages json response

	// Set auto-renew ImageButton ON/OFF
	public void updateAutoRenewButton(String inputStr) {
		// Runs for an ACTION880 reply that passed checkResponse. Each getString throws when its
		// key is missing, so a reply lacking result, code, description or autorenew is only logged
		// and leaves the toggle, renewButtonOn and autoRenewStatus unchanged.
		ImageButton autorenewBtn= (ImageButton)findViewById(R.id.autorenew_OnOffBtn);
		try {
			JSONObject jObj = new JSONObject(inputStr);
			String result = jObj.getString("result");
			String code = jObj.getString("code");
			String desc = jObj.getString("description");
			String auto_renew = jObj.getString("autorenew");
			log("updateRenewButton autorenew - ", auto_renew);
			
			// On needs both "yes" and a non-empty formatted MRT; for example, autorenew "YES" with
			// no stored MRT still draws the off image and sets renewButtonOn false.
			if(auto_renew.equalsIgnoreCase("yes")) {
				String selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
				if(!selected_mrt.equalsIgnoreCase("")) {
					autorenewBtn.setBackgroundResource(R.drawable.bn_on);
					renewButtonOn = true;
				}
				else {
					autorenewBtn.setBackgroundResource(R.drawable.bn_off);
					renewButtonOn = false;
				}
				
			}
			else {
				autorenewBtn.setBackgroundResource(R.drawable.bn_off);
				renewButtonOn = false;
			}
			// Stored even when the MRT check forced the image off, so autoRenewStatus can read
			// "yes" while renewButtonOn is false.
			autoRenewStatus = auto_renew;
			
		}
		catch (JSONException e) {
			log("updateRenewButton autorenew - ", e.toString());
		}
	}
	
	/**
	 * Draws the package at index target of the ACTION230 packages array into combined_main_ll. An
	 * index outside the array, or a required key missing from the entry, throws JSONException,
	 * which is logged and ends loading; with an empty array, which checkMultiPackage passes here
	 * as index 0, the lookup fails this way after the detail layout has been added.
	 */
	public void setupSinglePackage(String inputStr, int target) {
		
		log("setupSinglePackagelayout - target", ""+target);
		LinearLayout combined_large_content_ll = (LinearLayout)findViewById(R.id.combined_main_ll);
		// Clears whatever an earlier draw or setupMultiPackage added, so repeated replies do not
		// stack layouts.
		if(combined_large_content_ll.getRootView() != null){
			combined_large_content_ll.removeAllViews();
		}
		
		try {
			JSONObject jObj = new JSONObject(inputStr);
			
			String result = jObj.getString("result");
			String code = jObj.getString("code");
			String desc = jObj.getString("description");
			
			if(result.equalsIgnoreCase("success")){
				String sid = getPreference("ClubSIM_Login", "sid", "");
				
				JSONArray myArray = jObj.optJSONArray("packages");
				if ( null != myArray ) {
					
					int arrayLength = myArray.length();
					
					LayoutInflater layoutInflater = getLayoutInflater();
					// One detail layout is inflated per call; the later lookups on
					// combined_large_content_ll search inside it.
					View vv = layoutInflater.inflate(R.layout.details_large_content_profile, null);
					combined_large_content_ll.addView(vv);
					
					JSONObject myObject = myArray.getJSONObject(target);
					
					String fpayment = myObject.getString("allowpurchase");
					String atitle = myObject.getString("title").replace("\\n","\n");
					String category = myObject.getString("category");
					String bodytext = myObject.getString("desc");
					String color = myObject.getString("color");
					String bodytext2 = myObject.getString("name").replace("\\n","\n");
					String imagedata = myObject.getString("image");
					String showvalidity = myObject.getString("showvalidity");
					String subscribed = myObject.getString("subscribed");
					String validityperiod = myObject.getString("validity");
					String tobeexpired = myObject.getString("tobeexpired");
					// tnc and androidPackage are final so the click listeners below can capture
					// them.
					final String tnc = myObject.getString("tnc");
					String autorenew = myObject.getString("autorenew");
					String packagename_avatar = "";
					if(myObject.has("avatar")){ // a package may have no avatar
						packagename_avatar = myObject.getString("avatar");
					}
					
					final String androidPackage = myObject.getString("android");
					
					// Case-insensitive, so "Yes" or "YES" also set the flag.
					if(autorenew.equalsIgnoreCase("yes")){				
						autoRenewFlag=true;
					}
					else{
						autoRenewFlag=false;
					}
					
					Button startGameBtn = (Button)combined_large_content_ll.findViewById(R.id.startGameBtn);
					// Education, magazine, music and wc2018 reuse the sport pack's button text.
					if(packageType.equalsIgnoreCase("game")){
						String startgame_txt = getResources().getString(R.string.gamepack_startgame);
						startGameBtn.setText(startgame_txt);
					}else if(packageType.equalsIgnoreCase("entertainment")){
						String startgame_txt = getResources().getString(R.string.entertainment_start);
						startGameBtn.setText(startgame_txt);
					}else if(packageType.equalsIgnoreCase("sport")){
						String startgame_txt = getResources().getString(R.string.sportpack_startgame);
						startGameBtn.setText(startgame_txt);
					}else if(packageType.equalsIgnoreCase("education")){
						String startgame_txt = getResources().getString(R.string.sportpack_startgame);
						startGameBtn.setText(startgame_txt);
					}else if(packageType.equalsIgnoreCase("magazine")){
						String startgame_txt = getResources().getString(R.string.sportpack_startgame);
						startGameBtn.setText(startgame_txt);
					}
					else if(packageType.equalsIgnoreCase("music")){
						String startgame_txt = getResources().getString(R.string.sportpack_startgame);
						startGameBtn.setText(startgame_txt);
					}
					else if(packageType.equalsIgnoreCase("wc2018")){
						String startgame_txt = getResources().getString(R.string.sportpack_startgame);
						startGameBtn.setText(startgame_txt);
					}
					
					// An empty Android package name hides the button; the listener below is still
					// attached.
					if(androidPackage.equalsIgnoreCase("")){
						startGameBtn.setVisibility(View.GONE);
					}
					else {
						startGameBtn.setVisibility(View.VISIBLE);
					}
					
					startGameBtn.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String ANDROID_PACKAGE_NAME_UP = androidPackage;
							// getLaunchIntentForPackage returns null when no launchable app with
							// that package is installed; the fallback then opens the market
							// details URI for the same id.
							Intent launchIntent = getPackageManager().getLaunchIntentForPackage(ANDROID_PACKAGE_NAME_UP);
							
							if (launchIntent == null) {
								// app not installed: open its store page
								launchIntent = new Intent(Intent.ACTION_VIEW);
								launchIntent.setData(Uri.parse("market://details?id=" + ANDROID_PACKAGE_NAME_UP));
							}
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(launchIntent);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							
							// Tracking happens after the activity starts; an unknown packageType
							// only skips the event.
							if (packageType.equalsIgnoreCase("game")) {
								trackEvent("PROFILE-GAME-START_GAME", "ID="+ANDROID_PACKAGE_NAME_UP);
							}
							else if (packageType.equalsIgnoreCase("entertainment")) {
								trackEvent("PROFILE-ENTERTAINMENT-START_GAME", "ID="+ANDROID_PACKAGE_NAME_UP);
							}
							else if (packageType.equalsIgnoreCase("sport")) {
								trackEvent("PROFILE-SPORT-START_GAME", "ID="+ANDROID_PACKAGE_NAME_UP);
							}
							else if (packageType.equalsIgnoreCase("education")) {
								trackEvent("PROFILE-EDUCATION-START", "ID="+ANDROID_PACKAGE_NAME_UP);
							}
							else if (packageType.equalsIgnoreCase("magazine")) {
								trackEvent("PROFILE-MAGAZINE-START", "ID="+ANDROID_PACKAGE_NAME_UP);
							}
							else if (packageType.equalsIgnoreCase("music")) {
								trackEvent("PROFILE-MUSIC-START", "ID="+ANDROID_PACKAGE_NAME_UP);
							}
							else if (packageType.equalsIgnoreCase("wc2018")) {
								trackEvent("PROFILE-WC2018-START", "ID="+ANDROID_PACKAGE_NAME_UP);
							}
							else {
								return;
							}
						}
					});
					
					TextView avatarTitle = (TextView)combined_large_content_ll.findViewById(R.id.large_content_title_tv);
					ImageView avatarImage = (ImageView) combined_large_content_ll.findViewById(R.id.large_content_image);
					
					// Each known type shows the entry's name as the title and differs only in
					// header drawable; wc2018 shares the game colour.
					if(packageType.equalsIgnoreCase("game")){
						avatarTitle.setText(bodytext2);
						avatarTitle.setBackgroundResource(R.drawable.rounded_top_bluegreen);
					}
					else if(packageType.equalsIgnoreCase("entertainment")){
						avatarTitle.setText(bodytext2);
						avatarTitle.setBackgroundResource(R.drawable.rounded_top_purple);
					}
					else if(packageType.equalsIgnoreCase("sport")){
						avatarTitle.setText(bodytext2);
						avatarTitle.setBackgroundResource(R.drawable.rounded_top_yellowgreen);
					}
					else if(packageType.equalsIgnoreCase("education")){
						avatarTitle.setText(bodytext2);
						avatarTitle.setBackgroundResource(R.drawable.rounded_top_blue);
					}
					else if(packageType.equalsIgnoreCase("magazine")){
						avatarTitle.setText(bodytext2);
						avatarTitle.setBackgroundResource(R.drawable.rounded_top_purple2);
					}
					else if(packageType.equalsIgnoreCase("music")){
						avatarTitle.setText(bodytext2);
						avatarTitle.setBackgroundResource(R.drawable.rounded_top_bluegreen2);
					}
					else if(packageType.equalsIgnoreCase("wc2018")){
						avatarTitle.setText(bodytext2);
						avatarTitle.setBackgroundResource(R.drawable.rounded_top_bluegreen);
					}
					
					// Icon source order: the entry's avatar, then a Base64 icon saved under key
					// "<packageType>_icon" (e.g. "game_icon") in ClubSIM_STORE_AVATAR, then a
					// bundled drawable chosen by packageType.
					String savedPackIcon = getPreference("ClubSIM_STORE_AVATAR", packageType+"_icon", ""); // last stored pack icon
					if (!packagename_avatar.equalsIgnoreCase("")) { // packagename_avatar is not empty
						log("packages's avatar icon", "not empty");
						// decodeByteArray returns null when the bytes are not a decodable image,
						// which leaves the view with no bitmap.
						byte[] decodedString = Base64.decode(packagename_avatar, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						avatarImage.setImageBitmap(decodedByte);
					}
					else {
						log("packages's avatar icon", "is empty");
						// Only this branch forces the icon view visible.
						avatarImage.setVisibility(View.VISIBLE);
						if(savedPackIcon.length()>0)
						{
							log("packIcon pass", packageType+"_icon");
							byte[] decodedString = Base64.decode(savedPackIcon, Base64.DEFAULT);
							Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
							avatarImage.setImageBitmap(decodedByte);
						}
						else
						{
							log("packIcon fail", "use app default icon");
								if(packageType.equalsIgnoreCase("game")){
									avatarImage.setImageResource(R.drawable.icon_game_pack);
								}else if(packageType.equalsIgnoreCase("entertainment")){
									avatarImage.setImageResource(R.drawable.icon_entertainment_pack);
								}else if(packageType.equalsIgnoreCase("sport")){
									avatarImage.setImageResource(R.drawable.icon_sport);
								}else if(packageType.equalsIgnoreCase("education")){
									avatarImage.setImageResource(R.drawable.icon_education_01);
								}else if(packageType.equalsIgnoreCase("magazine")){
									avatarImage.setImageResource(R.drawable.icon_entertainment_pack);
								}
								else if(packageType.equalsIgnoreCase("music")){
									avatarImage.setImageResource(R.drawable.icon_entertainment_pack);
								}
								else if(packageType.equalsIgnoreCase("wc2018")){
									avatarImage.setImageResource(R.drawable.icon_game_pack);
								}
						}
					}
					
					TextView avatarTV = (TextView)combined_large_content_ll.findViewById(R.id.large_content_tv);
					avatarTV.setText(atitle.replace("\\n","\n"));
					
					// An empty desc leaves the bottom text view in whatever state the layout gives
					// it.
					if(!bodytext.equalsIgnoreCase("")){
						TextView body_bottomTV = (TextView)combined_large_content_ll.findViewById(R.id.large_content_bottom_tv);
						showView(R.id.large_content_bottom_tv);
						body_bottomTV.setText(bodytext.replace("\\n","\n"));
					}
					
					ImageView gameImage = (ImageView) combined_large_content_ll.findViewById(R.id.large_content_big_image);
					// The required image field supplies the big picture. inSampleSize 2 decodes at
					// half width and half height, so an 800x600 image becomes a 400x300 bitmap
					// with a quarter of the pixels.
					byte[] decodedString = Base64.decode(imagedata, Base64.DEFAULT);
					BitmapFactory.Options bfOptions = new BitmapFactory.Options();
					bfOptions.inSampleSize = 2;
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, bfOptions);
					gameImage.setImageBitmap(decodedByte);
					
					Button tncBtn = (Button)combined_large_content_ll.findViewById(R.id.contentTncBtn);
					if (packageType.equalsIgnoreCase("game")) {
						tncBtn.setTextColor(ContextCompat.getColor(this, R.color.bluegreen));
					} else if (packageType.equalsIgnoreCase("entertainment")) {
						tncBtn.setTextColor(ContextCompat.getColor(this, R.color.purple));
					} else if (packageType.equalsIgnoreCase("sport")) {
						tncBtn.setTextColor(ContextCompat.getColor(this, R.color.yellowgreen));
					} else if (packageType.equalsIgnoreCase("education")) {
						tncBtn.setTextColor(ContextCompat.getColor(this, R.color.blue));
					} else if (packageType.equalsIgnoreCase("magazine")) {
						tncBtn.setTextColor(ContextCompat.getColor(this, R.color.purple3));
					} else if (packageType.equalsIgnoreCase("music")) {
						tncBtn.setTextColor(ContextCompat.getColor(this, R.color.bluegreen4));
					} else if (packageType.equalsIgnoreCase("wc2018")) {
						tncBtn.setTextColor(ContextCompat.getColor(this, R.color.bluegreen));
					}
					// Opens the terms page for this package's tnc URL, passing packageType along
					// with it.
					tncBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("target_url", tnc);
							b.putString("type", packageType);
							openActivity(TNCWebview.class, b);
						}
					});

					// Sport, magazine and music share the entertainment subtitle; game, education
					// and wc2018 each have their own.
					TextView giftTitle = (TextView)combined_large_content_ll.findViewById(R.id.content_grid_title_tv);
					
					if(packageType.equalsIgnoreCase("game")){
						String gamePack_giftTitle_subtitle = getResources().getString(R.string.gamepack_gift_title);
						giftTitle.setText(gamePack_giftTitle_subtitle); // special sub-title 
					}
					else if(packageType.equalsIgnoreCase("entertainment")){
						String entertainment_giftTitle_subtitle = getResources().getString(R.string.entertainment_gift_subtitle);
						giftTitle.setText(entertainment_giftTitle_subtitle); // special sub-title
					}
					else if(packageType.equalsIgnoreCase("sport")){
						String entertainment_giftTitle_subtitle = getResources().getString(R.string.entertainment_gift_subtitle);
						giftTitle.setText(entertainment_giftTitle_subtitle); // special sub-title 
					}
					else if(packageType.equalsIgnoreCase("education")){
						String educationPack_giftTitle_subtitle = getResources().getString(R.string.education_pack_gift_title);
						giftTitle.setText(educationPack_giftTitle_subtitle); // special sub-title
					}
					else if(packageType.equalsIgnoreCase("magazine")){
						String entertainment_giftTitle_subtitle = getResources().getString(R.string.entertainment_gift_subtitle);
						giftTitle.setText(entertainment_giftTitle_subtitle); // special sub-title
					}
					else if(packageType.equalsIgnoreCase("music")){
						String entertainment_giftTitle_subtitle = getResources().getString(R.string.entertainment_gift_subtitle);
						giftTitle.setText(entertainment_giftTitle_subtitle); // special sub-title 
					}
					else if(packageType.equalsIgnoreCase("wc2018")){
						String worldcup_giftTitle_subtitle = getResources().getString(R.string.worldcup_gift_title);
						giftTitle.setText(worldcup_giftTitle_subtitle); // special sub-title 
					}
					
					// Free items become tappable rows inside redeem_rl_bottom, and the section is
					// hidden when the array is empty.
					JSONArray myInner3Array = myObject.optJSONArray("freeitems");
					int length = myInner3Array.length();
					
					RelativeLayout redeem_rl_bottom = (RelativeLayout)combined_large_content_ll.findViewById(R.id.redeem_rl_bottom);
										
					if(length==0){
						redeem_rl_bottom.setVisibility(View.GONE);
					}
					else{
						redeem_rl_bottom.setVisibility(View.VISIBLE);
					}
					
					if (length>0) {
						LinearLayout dynamic_linear_content = (LinearLayout)findViewById(R.id.redeem_gift_dynamic_linear_content_ll);
						ArrayList<View> arr = new ArrayList<View>();
						// Every row view is inflated and added before a second pass over the same
						// JSON array fills them by index, so arr.get(x) always matches the x-th
						// free item.
						for (int y = 0; y < length; y++){
							
							LayoutInflater li = getLayoutInflater();
							View vvv = li.inflate(R.layout.details_redeem_gift_item, null);
							
							// no bottom divider on the last item
							if(y==(length-1)){
								// With three items, only the row at index 2 hides its cell_bottom.
								View cell_bottom = vvv.findViewById(R.id.cell_bottom);
								cell_bottom.setVisibility(View.GONE);
							}
							
							arr.add(vvv);
						}
						
						for (int i = 0; i < arr.size(); i++) {
							dynamic_linear_content.addView(arr.get(i));
						}

						for (int x = 0; x < myInner3Array.length(); x++){
							JSONObject mySecondInner3Object = myInner3Array.getJSONObject(x);							
							String itemName = mySecondInner3Object.getString("name");
							String imageStr = mySecondInner3Object.getString("image");
							String codePram = mySecondInner3Object.getString("code");
							String detailStr = mySecondInner3Object.getString("detail");
							// vascode is both the tracked ID and one of the four extras passed to
							// RedeemWebview.
							final String vascode = mySecondInner3Object.getString("vascode");
							
							log("game_items - ", itemName + ", " + codePram + ", " +vascode);
							
							TextView giftContentTV = (TextView)arr.get(x).findViewById(R.id.redeem_gift_content_tv);
							giftContentTV.setText(itemName.replace("\\n","\n"));
							
							ImageView mImageView= (ImageView)arr.get(x).findViewById(R.id.redeem_gift_icon);
							decodedString = Base64.decode(imageStr, Base64.DEFAULT);
							decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
							mImageView.setImageBitmap(decodedByte);
							
							// Final copies let this row's listener capture this pass's values, so
							// each row opens its own item.
							final String redeemGameName = itemName;
							final String redeemGameCode = codePram;
							final String redeemGameDetail = detailStr;
							final String redeemGameVasCode = vascode;
							
							RelativeLayout redeem_gift_item_rl = (RelativeLayout)arr.get(x).findViewById(R.id.redeem_gift_item_rl);
							redeem_gift_item_rl.setOnClickListener( new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (packageType.equalsIgnoreCase("game")) {
										trackEvent("PROFILE-GAME-REDEEM_ITEM", "ID="+redeemGameVasCode);
									}
									else if (packageType.equalsIgnoreCase("entertainment")) {
										trackEvent("PROFILE-ENTERTAINMENT-REDEEM_ITEM", "ID="+redeemGameVasCode);
									}
									else if (packageType.equalsIgnoreCase("sport")) {
										trackEvent("PROFILE-SPORT-REDEEM_ITEM", "ID="+redeemGameVasCode);
									}
									else if (packageType.equalsIgnoreCase("education")) {
										trackEvent("PROFILE-EDUCATION-REDEEM_ITEM", "ID="+redeemGameVasCode);
									}
									else if (packageType.equalsIgnoreCase("magazine")) {
										trackEvent("PROFILE-MAGAZINE-REDEEM_ITEM", "ID="+redeemGameVasCode);
									}
									else if (packageType.equalsIgnoreCase("music")) {
										trackEvent("PROFILE-MUSIC-REDEEM_ITEM", "ID="+redeemGameVasCode);
									}
									else if (packageType.equalsIgnoreCase("wc2018")) {
										trackEvent("PROFILE-WORLDCUP-REDEEM_ITEM", "ID="+redeemGameVasCode);
									}
									// RedeemWebview opens even for an unknown packageType; only
									// the tracking event is skipped.
									Bundle b = new Bundle();
									b.putString("name", redeemGameName);
									b.putString("code", redeemGameCode);
									b.putString("detail", redeemGameDetail);
									b.putString("vascode", redeemGameVasCode);
									openActivity(RedeemWebview.class, b);
								}
							});
						}
					}
					
					// A missing options array counts as zero options and leaves the five fields as
					// they were. With several options each pass overwrites them, so options [A, B]
					// leave B's vascode in vasCode.
					JSONArray myInnerArray = myObject.optJSONArray("options");
					int arrayLength2 = myInnerArray != null ? myInnerArray.length() : 0;
					for (int i = 0; i < arrayLength2; i++) {
						JSONObject myInnerObject = myInnerArray.getJSONObject(i);
						optionDesc = myInnerObject.getString("desc");
						normalPrice = myInnerObject.getString("normalprice");
						cpPrice = myInnerObject.getString("cpprice");
						maxQty = myInnerObject.getString("maxqty");
						vasCode = myInnerObject.getString("vascode");
				    }
				}
				
				
				// The profile part comes from an ACTION210 reply stored in preferences, not
				// requested here. When present, setupProfileLayout runs and the return skips the
				// finishLoading call below; an empty value only logs and then ends loading.
				String actionResult = getPreference("ClubSIM_ACTION210", "result", "");
				if(!actionResult.equalsIgnoreCase("")){
					setupProfileLayout(actionResult);
					return;
				}
				else{
					log("ACTION 210: ", "empty");
				}
				
			}else{
				log("ACTION 230: ", "Fail");
			}
			finishLoading();
		}
		catch (JSONException e) {
			log("ACTION 230: ", "JSONException Fail" + e.toString());
			finishLoading();
		}
	}
	
	/**
	 * Callback from RequestTask. An empty or "timeout" result ends loading; otherwise ACTION230
	 * goes to checkMultiPackage and ACTION880 to the toggle, and any other action type is ignored.
	 */
	@Override
	public void onResponse(String result, ActionType actionType)
	{
		if (!result.equalsIgnoreCase("") && !result.equalsIgnoreCase("timeout")) {
			if (actionType == ActionType.ACTION230) {
				checkMultiPackage(result);
			}
			else if (actionType == ActionType.ACTION880) {
				// The same status code that onCreate passes to setPageId; the button is
				// redrawn only when checkResponse accepts the result with it.
				if(checkResponse(result, 70000020, new Bundle())){
					updateAutoRenewButton(result);
				}
			}
		}
		else {
			finishLoading();
		}
 
	}
	
	/**
	 * Draws the expiry line and the auto-renew toggle from an ACTION210 reply and attaches both
	 * renew click handlers. An empty inputStr skips parsing, so the expiry is formatted from an
	 * empty string and autoRenewStatus keeps its previous value; a JSONException is logged and
	 * ends loading.
	 */
	public void setupProfileLayout(String inputStr) { // for ACTION 210	
		
		log("setupJSONlayoutFromProfile result - ", inputStr);
		
		try {
			String my_expiry = "";
			
			if(!inputStr.equalsIgnoreCase("")){
				JSONObject jObj = new JSONObject(inputStr);
							
				JSONArray myArray = jObj.optJSONArray("packages");
				// Each entry is scanned, and if several match packageName the last wins. Only
				// my_expiry and autoRenewStatus outlive the loop; with no match, expiry stays
				// empty and autoRenewStatus keeps its earlier value.
				for (int i = 0; i < myArray.length(); i++) {
					
					JSONObject myObject = myArray.getJSONObject(i);
					
					String category = myObject.getString("name");
					
					String color = "";
					String atitle = "";
					String desc = "";
					String my_profilelabel = "";
					String my_dataentitlement = "";
					String my_dataunit = "";
					String my_showusage = "";
					String my_showexpiry = "";
					
					if(category.equalsIgnoreCase(packageName)){
						
						category = myObject.getString("category");
						color = myObject.getString("color");
						atitle = myObject.getString("title").replace("\\n","\n");
						desc = myObject.getString("desc");
						
						if (myObject.has("profilelabel")) {
							my_profilelabel = myObject.getString("profilelabel");
						}
						
						if (myObject.has("showusage")){
							my_showusage = myObject.getString("showusage");
						}
						if (myObject.has("dataentitlement")) {
							my_dataentitlement = myObject.getString("dataentitlement");
						}
						if (myObject.has("dataunit")) {
							my_dataunit = myObject.getString("dataunit");
						}
						if (myObject.has("showexpiry")) {
							my_showexpiry = myObject.getString("showexpiry");
						}
						if (myObject.has("expiry")) {
							my_expiry = myObject.getString("expiry");
						}
						else {
							my_expiry = "";
						}
						
						if (myObject.has("autorenew")) {
							autoRenewStatus = myObject.getString("autorenew");
						}
						else {
							autoRenewStatus = "";
						}
					}
					
					
				}
			}
			
			// Visibility follows the ACTION230 flag set in setupSinglePackage, which runs first on
			// this path; the on/off image below follows the ACTION210 status instead.
			if(autoRenewFlag){
				showView(R.id.autorenewtv);
				showView(R.id.autorenewtv2);
				showView(R.id.autorenew_OnOffBtn);
			} else {
				hideView(R.id.autorenewtv);
				hideView(R.id.autorenewtv2);
				hideView(R.id.autorenew_OnOffBtn);
			}

			showView(R.id.activetv);
			
			TextView activeTV = (TextView)findViewById(R.id.activetv);
			// The formatted expiry replaces the "xx" placeholder in the profile text.
			my_expiry = formatDate(my_expiry);
			String activeStr = getResources().getString(R.string.profile_active_text);
			activeStr = activeStr.replace("xx", my_expiry);
			activeTV.setText(activeStr);
			
			ImageButton autorenewBtn= (ImageButton)findViewById(R.id.autorenew_OnOffBtn);
			// Same rule as updateAutoRenewButton: on only for "yes" with a non-empty formatted
			// MRT, and renewButtonOn is set together with the image.
			if(autoRenewStatus.equalsIgnoreCase("yes")) {
				String selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
				if(!selected_mrt.equalsIgnoreCase("")){
					autorenewBtn.setBackgroundResource(R.drawable.bn_on);
					renewButtonOn = true;
				}
				else{
					autorenewBtn.setBackgroundResource(R.drawable.bn_off);
					renewButtonOn = false;
				}
			}
			else{
				autorenewBtn.setBackgroundResource(R.drawable.bn_off);
				renewButtonOn = false;
			}
			RelativeLayout renew_rl = (RelativeLayout)findViewById(R.id.renew_rl);
			// renew_rl and the toggle get listeners with identical bodies, so a change to one
			// needs the same change in the other.
			renew_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
									
					// With the toggle drawn on, renewButtonOn is true and the request becomes
					// "no"; drawn off, it becomes "yes".
					final String renewChoice = renewButtonOn ? "no" : "yes";// decide by current status
					
					if (packageType.equalsIgnoreCase("game")) {
						trackEvent("PROFILE-GAME", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("entertainment")) {
						trackEvent("PROFILE-ENTERTAINMENT", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("sport")) {
						trackEvent("PROFILE-SPORT", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("education")) {
						trackEvent("PROFILE-EDUCATION", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("magazine")) {
						trackEvent("PROFILE-MAGAZINE", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("music")) {
						trackEvent("PROFILE-MUSIC", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("wc2018")) {
						trackEvent("PROFILE-WC2018", "RENEW="+renewChoice.toUpperCase());
					}
					
					// need check debit
					String selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
					// No MRT and turning on shows an alert and stops; an MRT and turning on asks
					// to confirm with the MRT put into the message's "xx"; an MRT and turning off
					// asks to confirm; no MRT and turning off does nothing.
					boolean hasDebit = !selected_mrt.equalsIgnoreCase("");
					
					if (!hasDebit && renewChoice.equalsIgnoreCase("yes")) {
						String msgText = getResources().getString(R.string.ceks_turn_no_card_message);
						String okTitle = getResources().getString(R.string.dialog_ok_text);
						showAlertDialog("", msgText, okTitle, dismissListener);
						return;
					}
					else if(hasDebit && renewChoice.equalsIgnoreCase("yes")) {
						// The request fires only from the dialog's OK button, and vasCode is read
						// from the field at that moment, not when the dialog opened.
						DialogInterface.OnClickListener ok_dialog = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateAutoRenew(vasCode, renewChoice);
							}
						};
						
						selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
						String msgText = getResources().getString(R.string.ceks_turn_on_confirm_message);
						msgText = msgText.replace("xx", selected_mrt);
						String okTitle = getResources().getString(R.string.dialog_ok_text);
						String cancelTitle = getResources().getString(R.string.profile_payment_cancel);
						showConfirmDialog("", msgText, okTitle, cancelTitle, ok_dialog, dismissListener);
					}
					else if(hasDebit && renewChoice.equalsIgnoreCase("no")) {
						DialogInterface.OnClickListener ok_dialog = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateAutoRenew(vasCode, renewChoice);
							}
						};
						
						selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
						String msgText = getResources().getString(R.string.ceks_turn_off_confirm_message);
						String okTitle = getResources().getString(R.string.dialog_ok_text);
						String cancelTitle = getResources().getString(R.string.profile_payment_cancel);
						showConfirmDialog("", msgText, okTitle, cancelTitle, ok_dialog, dismissListener);
					}
					else {
						return;
					}
				}
			});
			// Same flow as the renew_rl listener above.
			autorenewBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
									
					final String renewChoice = renewButtonOn ? "no" : "yes";// decide by current status
					
					if (packageType.equalsIgnoreCase("game")) {
						trackEvent("PROFILE-GAME", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("entertainment")) {
						trackEvent("PROFILE-ENTERTAINMENT", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("sport")) {
						trackEvent("PROFILE-SPORT", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("education")) {
						trackEvent("PROFILE-EDUCATION", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("magazine")) {
						trackEvent("PROFILE-MAGAZINE", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("music")) {
						trackEvent("PROFILE-MUSIC", "RENEW="+renewChoice.toUpperCase());
					}
					else if (packageType.equalsIgnoreCase("wc2018")) {
						trackEvent("PROFILE-WC2018", "RENEW="+renewChoice.toUpperCase());
					}
					
					// need check debit
					String selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
					boolean hasDebit = !selected_mrt.equalsIgnoreCase("");
					if (!hasDebit && renewChoice.equalsIgnoreCase("yes")) {
						String msgText = getResources().getString(R.string.ceks_turn_no_card_message);
						String okTitle = getResources().getString(R.string.dialog_ok_text);
						showAlertDialog("", msgText, okTitle, dismissListener);
						return;
					}
					else if(hasDebit && renewChoice.equalsIgnoreCase("yes")) {
						DialogInterface.OnClickListener ok_dialog = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateAutoRenew(vasCode, renewChoice);
							}
						};
						
						selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
						String msgText = getResources().getString(R.string.ceks_turn_on_confirm_message);
						msgText = msgText.replace("xx", selected_mrt);
						String okTitle = getResources().getString(R.string.dialog_ok_text);
						String cancelTitle = getResources().getString(R.string.profile_payment_cancel);
						showConfirmDialog("", msgText, okTitle, cancelTitle, ok_dialog, dismissListener);
					}
					else if(hasDebit && renewChoice.equalsIgnoreCase("no")) {
						DialogInterface.OnClickListener ok_dialog = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateAutoRenew(vasCode, renewChoice);
							}
						};
						
						selected_mrt = formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""));
						String msgText = getResources().getString(R.string.ceks_turn_off_confirm_message);
						String okTitle = getResources().getString(R.string.dialog_ok_text);
						String cancelTitle = getResources().getString(R.string.profile_payment_cancel);
						showConfirmDialog("", msgText, okTitle, cancelTitle, ok_dialog, dismissListener);
					}
					else {
						return;
					}
				}
			});
							
		}
		catch (JSONException e) {
			log("ACTION 210: ", "JSONException Fail" + e.toString());
			finishLoading();
		}
	}
	
	/**
	 * Routes an ACTION230 reply by package count: more than one goes to setupMultiPackage for a
	 * name match, while one or zero goes to setupSinglePackage with index 0. A non-success result
	 * or unparsable reply only ends loading.
	 */
	public void checkMultiPackage(String inputStr) {
		try {
			log("checkMultipackage - ACTION 230: ", inputStr);
			JSONObject jObj = new JSONObject(inputStr);
			String result = jObj.getString("result");
			String code = jObj.getString("code");
			String desc = jObj.getString("description");
			int array_total_length = 0;
			
			if(result.equalsIgnoreCase("success")){
				JSONArray myArray = jObj.optJSONArray("packages");
				array_total_length = myArray.length();
				
				if(array_total_length>1){
					setupMultiPackage(inputStr);
				}
				else{
					setupSinglePackage(inputStr, 0);
				}

			}else{
				log("checkMultipackage - ", "ACTION 230 Fail");
				finishLoading();
			}
		}
		catch (JSONException e) {
			log("checkMultipackage - ", "JSONException Fail" + e.toString());
			finishLoading();
		}
	}
	
	/**
	 * Adds one multipack_display_content view per package, then draws the entry whose pkgname
	 * equals packageName (case-insensitive, last match wins) with setupSinglePackage, which clears
	 * the container first. With no match, the multipack views stay and loading ends; each entry
	 * needs image and pkgname keys or the JSONException path ends loading.
	 */
	public void setupMultiPackage(String inputStr) {
		
		LinearLayout combined_large_content_ll = (LinearLayout)findViewById(R.id.combined_main_ll);
		if(combined_large_content_ll.getRootView() != null){
			combined_large_content_ll.removeAllViews();
		}
		
		try {
			JSONObject jObj = new JSONObject(inputStr);
			
			String result = jObj.getString("result");
			String code = jObj.getString("code");
			String desc = jObj.getString("description");
			int match_target = -1;
			
			if(result.equalsIgnoreCase("success")){
				JSONArray myArray = jObj.optJSONArray("packages");
				if ( null != myArray ) {
					
					ArrayList<View> arr = new ArrayList<View>();
					int arrayLength = myArray.length();
					
					// For three packages and a match at index 1, three views are added here and
					// then replaced by setupSinglePackage(inputStr, 1).
					for (int z = 0; z < arrayLength; z++){
						LayoutInflater layoutInflater = getLayoutInflater();
						View vv = layoutInflater.inflate(R.layout.multipack_display_content, null);
						arr.add(vv);
					}
					
					for (int i = 0; i < arr.size(); i++) {
						combined_large_content_ll.addView(arr.get(i));
					}
					
					for (int i = 0; i < myArray.length(); i++) {
						JSONObject myObject = myArray.getJSONObject(i);
						
						String imagedata = myObject.getString("image");
						String pkgname = myObject.getString("pkgname");
						
						if(pkgname.equalsIgnoreCase(packageName)){
							match_target = i;
						}
					}
				}
				else {
					return;
				}
				
				if(match_target == -1){
					// the selected package is not in the response
					log("setupMultiPackagelayout - ", "Not Found");
					finishLoading();
				}
				else {
					setupSinglePackage(inputStr, match_target);
				}
				
			}else{
				log("setupMultiPackagelayout - ", "ACTION 230 Fail");
				finishLoading();
			}
		}
		catch (JSONException e) {
			log("setupMultiPackagelayout - ", "JSONException Fail" + e.toString());
			finishLoading();
		}
	}

	/**
	 * Resets the page before a refresh: pink theme, refreshed header, and hidden active and
	 * auto-renew views, which only setupProfileLayout shows again.
	 */
	public void initViews() {
		setThemeColor(ContextCompat.getColor(this, R.color.pink));
		refreshHeader();
		hideView(R.id.activetv);
		hideView(R.id.autorenewtv);
		hideView(R.id.autorenewtv2);
		hideView(R.id.autorenew_OnOffBtn);
	}
	
	/**
	 * Builds the ACTION230 URL, for example
	 * domain?action=230&lang=eng&platform=android&sid=S&mrt=M&cat=game, with the values appended
	 * as they are. The MRT is read only when a sid is stored; otherwise mrt is empty. The reply
	 * arrives in onResponse as ActionType.ACTION230.
	 */
	public void requestPackageInfo(){ // ACTION 230
		
		String sid = getPreference("ClubSIM_Login", "sid", "");
		String mrt = "";
		if(!sid.equalsIgnoreCase("")){
			mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		}
		
		String category = packageType;
		
		// Only a language of "zh", in any case, maps to chi; everything else maps to eng.
		String languageStr = getLanguage().equalsIgnoreCase("zh") ?  "chi" : "eng";
		
		String mUrl = getResources().getString(R.string.domain)+"?"+"action"+"="+"230";
		mUrl += "&"+"lang"+"="+languageStr;
		mUrl += "&"+"platform"+"="+"android";
		mUrl += "&"+"sid"+"="+sid;		
		mUrl += "&"+"mrt"+"="+mrt;
		mUrl += "&"+"cat"+"="+category;
		
		log("Action 230 request", mUrl);
		
		// This activity serves as both context and listener, and the loading message is shown
		// while the request runs.
		new RequestTask(this, this, ActionType.ACTION230, getResources().getString(R.string.dialog_loading_message)).execute(mUrl);

	}


	
	
	
	
	/**
	 * Sets the content view before reading extras and setting up the toolbar. If reading the
	 * extras throws, for example when the intent carried none, the error is logged and unassigned
	 * fields keep their empty defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initWindow();
		
		setContentView(R.layout.profile_combined_game_entertainment);
		
		// for bundle info.
		try{
			 intentExtras = getIntent().getExtras();
			 packageType = intentExtras.getString("type");
			 packageName = intentExtras.getString("packagename");
		 }
		 catch (Exception e)
		 {
			 log("get Bundle ", e.toString());
		 }
		
		setupToolbar(990001);
		// 70000020 is the same code onResponse checks for ACTION880.
		setPageId(70000020);
				
		// The page starts with profile views hidden; the first onResume then requests data.
		initViews();
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// The first resume always refreshes; later resumes refresh only when isSessionChanged
		// reports sessionKey as changed. sessionKey is updated on each refresh.
		if(sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey)){
			sessionKey = getSessionKey();
			// Page-view events use the same per-type names as the renew events, with an empty
			// detail.
			if (packageType.equalsIgnoreCase("game")) {
				trackEvent("PROFILE-GAME", "");
			}
			else if (packageType.equalsIgnoreCase("entertainment")) {
				trackEvent("PROFILE-ENTERTAINMENT", "");
			}
			else if (packageType.equalsIgnoreCase("sport")) {
				trackEvent("PROFILE-SPORT", "");
			}
			else if (packageType.equalsIgnoreCase("education")) {
				trackEvent("PROFILE-EDUCATION", "");
			}
			else if (packageType.equalsIgnoreCase("magazine")) {
				trackEvent("PROFILE-MAGAZINE", "");
			}
			else if (packageType.equalsIgnoreCase("music")) {
				trackEvent("PROFILE-MUSIC", "");
			}
			else if (packageType.equalsIgnoreCase("wc2018")) {
				trackEvent("PROFILE-WC2018", "");
			}
			
			// Records this page's module name under ClubSIM_chat_module before the request is
			// sent.
			savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_PROF_GAME");
			
			// initViews hides the views from the last draw until the new replies redraw them;
			// requestPackageInfo starts the ACTION230, checkMultiPackage, setupSinglePackage,
			// setupProfileLayout chain.
			initViews();
			requestPackageInfo();
		}
	}
	
}
