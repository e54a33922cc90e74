/*
 * Shows the user's data packs. onResume runs a load on the first resume or when the session
 * changes: it applies the theme and sends an action 230 request limited to the data category.
 * onResponse passes ACTION230 replies to showPackageList and ACTION880 replies to
 * updateRenewButton, but only after checkResponse accepts them. showPackageList inflates one row
 * per package, fills its text and terms button, and stores option values. It then calls
 * showPackages with the action 210 result cached in preferences, which sets the expiry label and
 * the buy-more handler. The fields keep values from the last entry processed, so later entries
 * overwrite earlier ones.
 */
package com.obmemex.clubsim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

public class Profile_DataPack extends BaseActivity implements ResponseListener{

    /**
     * Overwritten for each option in showPackageList. After a load they hold the last option of
     * the last package that has options.
     */
    String optionDesc = "", optionNormalPrice = "", optionCpPrice = "", optionMaxQty = "", optionVasCode = "";
    boolean contentAutorenew = false;
	/**
	 * Empty until the first load in onResume, which is what makes that first resume load.
	 */
	String sessionKey = "";
	String autorenewStatus = "";
	/**
	 * Set only by updateRenewButton. It is true only when autorenew is "yes" and a formatted MRT
	 * is stored.
	 */
	boolean autorenewEnabled = false;

	public Profile_DataPack() {
    }
	
    public void updateRenewButton (String autorenewInfo) {    	
    	// A reply missing any of the keys read below throws JSONException, which is only logged.
    	// In that case the button image and both fields keep their previous values.
    	ImageButton autorenew_ib = (ImageButton) findViewById(R.id.autorenew_OnOffBtn);
    	
		try {
			
			JSONObject renewInfo = new JSONObject(autorenewInfo);
			
			String result = renewInfo.getString("result");
			String code = renewInfo.getString("code");
			String description = renewInfo.getString("description");
			
			String autorenew = renewInfo.getString("autorenew");
			
			log("updateRenewButton autorenew - ", autorenew);
			
			if (autorenew.equalsIgnoreCase("yes")) {
				// For example, autorenew "YES" with no stored MRT gives the off image and
				// autorenewEnabled false.
				if (!formatMrt(getPreference("ClubSIM_selectedMRT", "selectedMRT", "")).equalsIgnoreCase("")) {
					autorenew_ib.setBackgroundResource(R.drawable.bn_on);
					autorenewEnabled = true;
				} else {
					autorenew_ib.setBackgroundResource(R.drawable.bn_off);
					autorenewEnabled = false;
				}
				
			} else {
				autorenew_ib.setBackgroundResource(R.drawable.bn_off);
				autorenewEnabled = false;
			}
			// Keeps the raw reply value, even when the button is shown as off.
			autorenewStatus = autorenew;
			
		} catch (JSONException e) {
			
			log("updateRenewButton autorenew - ", e.toString());
			
		}
    	

    	
    }
    
	@Override
	public void onResponse(String json,ActionType actionType){

		if (json.equalsIgnoreCase("") || json.equalsIgnoreCase("timeout")) {

			showError();

		}else{

			switch (actionType) {
				case ACTION230:
					// Uses the same page id that onCreate passes to setPageId. Nothing is parsed
					// unless checkResponse returns true.
					if(checkResponse(json, 70000020, new Bundle())){
						showPackageList(json);
					}
					break;
				case ACTION880:
					if(checkResponse(json, 70000020, new Bundle())){
						updateRenewButton(json);
					}
					break;
				default:break;
			}
		}
	}

/**
 * Rebuilds the action 210 JSON as text holding only entries whose category is "data" in any letter
 * case, then parses it again. For example, entries A(data), B(voice) and C(Data) give
 * {"packages":[A,C]}. If "packages" is absent, the string stays empty, all values stay "", and
 * formatDate receives "".
 */
public void showPackages(String action210result){

	    try {

		    JSONObject profileInfoObj = new JSONObject(action210result);

		    JSONArray content = profileInfoObj.optJSONArray("packages");

		    String packages_result = "";

		    if (content != null) {
			    packages_result = packages_result + "{\"packages\":[";
			    for (int i = 0; i < content.length(); i++) {
				    JSONObject contentObj = content.getJSONObject(i);
				    String category = contentObj.getString("category");
				    // The comma goes in only when the text does not still end with "[", so the
				    // first kept entry gets no leading separator.
				    if (category.equalsIgnoreCase("data")) {
					    // Separate array entries
					    if (!packages_result.endsWith("[")) {
						    packages_result = packages_result + ",";
					    }
					    packages_result = packages_result + content.getJSONObject(i);
				    }
			    }
			    packages_result = packages_result + "]}";
		    }


		    log("packages_result- ", packages_result);


		    String category = "", color = "", name = "", title = "", desc = "", profilelabel = "",
				    showusage = "", dataentitlement = "", dataunit = "", showexpiry = "", expiry = "";

		    if (!packages_result.equalsIgnoreCase("")) {

			    JSONObject contentJsonObj = new JSONObject(packages_result);

			    JSONArray packages_array = contentJsonObj.optJSONArray("packages");


			    // Each pass overwrites the same variables, so the last data package supplies the
			    // expiry and autorenewStatus. A package with no data entries leaves the loop
			    // empty. Any missing key throws and shows the error.
			    for (int i = 0; i < packages_array.length(); i++) {

				    JSONObject packagesObj = packages_array.getJSONObject(i);

				    category = packagesObj.getString("category");
				    color = packagesObj.getString("color");
				    name = packagesObj.getString("name");
				    title = packagesObj.getString("title");
				    desc = packagesObj.getString("desc");
				    profilelabel = packagesObj.getString("profilelabel");
				    showusage = packagesObj.getString("showusage");
				    dataentitlement = packagesObj.getString("dataentitlement");
				    dataunit = packagesObj.getString("dataunit");
				    showexpiry = packagesObj.getString("showexpiry");
				    expiry = packagesObj.getString("expiry");

				    autorenewStatus = packagesObj.getString("autorenew");

			    }

		    }

		    TextView buyMore_tv = (TextView) findViewById(R.id.data_pack_buy_more_tv);

		    // Set again on every call, so the newest listener replaces the previous one.
		    buyMore_tv.setOnClickListener(new View.OnClickListener() {
			                                  public void onClick(View v) {
			                                  
			                                  	  trackEvent("PROFILE-DATA-BUYMORE", "");
				                                  
				                                  openActivity(DataPack.class, null);

			                                  }
		                                  }
		    );

		    showView(R.id.activetv);

		    TextView active_tv = (TextView) findViewById(R.id.activetv);

		    String date = formatDate(expiry);

		    // The "xx" placeholder in the resource text is replaced by the formatted expiry date.
		    active_tv.setText(getResources().getString(R.string.profile_active_text).replace("xx", date));


	    } catch (JSONException e) {

		    log("ACTION 210: ","JSONException Fail" + e.toString());

		    showError();
	    }

    }

	public void showPackageList(String action230result){
		
		final LinearLayout contentLL = (LinearLayout) findViewById(R.id.datapack_dynamic_linear_content_ll);
		
        // Clears the rows of a previous load so that a reload does not add them a second time.
        if(contentLL.getRootView()!=null){
            contentLL.removeAllViews();
        }
        
        try {

    		log("ACTION 230: ", action230result);
    		
	        JSONObject profileInfoObj = new JSONObject(action230result);

	        String result = profileInfoObj.getString("result");
	        String code = profileInfoObj.getString("code");
	        String description = profileInfoObj.getString("description");

	        
	        if (result.equalsIgnoreCase("success")) {

		        JSONArray packages_array = profileInfoObj.optJSONArray("packages");

		        if (packages_array != null) {
			        int packagesArrayRow = packages_array.length();
			        final ArrayList<View> packagesArrayRow_view_list = new ArrayList<View>();

			        // All rows are inflated and added before any are filled, so row i matches
			        // packages_array entry i in the loop below.
			        for (int i = 0; i < packagesArrayRow; i++) {
				        packagesArrayRow_view_list.add(getLayoutInflater().inflate(R.layout.datapack_content, null));
			        }

			        for (int i = 0; i < packagesArrayRow_view_list.size(); i++) {
				        contentLL.addView(packagesArrayRow_view_list.get(i));
			        }

			        // Searching from the container returns the first matching view, which is the
			        // image of the first row.
			        final ImageView packageIcon = (ImageView) contentLL.findViewById(R.id.datapack_content_image);

			        String packIcon = getPreference("ClubSIM_STORE_AVATAR", "data_icon", "");
			        if (!packIcon.equalsIgnoreCase("")) {
				        log("packIcon is not empty", "data_icon");
				        // The stored avatar text is Base64. decodeByteArray returns null for bytes
				        // that do not form an image.
				        byte[] decodedString = Base64.decode(packIcon, Base64.DEFAULT);
				        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				        packageIcon.setImageBitmap(decodedByte);
			        }

			        for (int i = 0; i < packages_array.length(); i++) {

				        JSONObject packagesObj = packages_array.getJSONObject(i);

				        // Every key is read with getString, so a package missing one throws. The
				        // remaining rows stay unfilled, and the catch shows the error.
				        String allowpurchase = packagesObj.getString("allowpurchase");
				        String title = packagesObj.getString("title");
				        String category = packagesObj.getString("category");
				        String desc = packagesObj.getString("desc");
				        String color = packagesObj.getString("color");
				        String name = packagesObj.getString("name");
				        String image = packagesObj.getString("image");
				        String showvalidity = packagesObj.getString("showvalidity");
				        String validity = packagesObj.getString("validity");
				        String tobeexpired = packagesObj.getString("tobeexpired");
				        String autorenew = packagesObj.getString("autorenew");
				        final String tnc = packagesObj.getString("tnc");

				        if (autorenew.equalsIgnoreCase("yes")) {
					        contentAutorenew = true;
				        } else {
					        contentAutorenew = false;
				        }

				        TextView title_tv = (TextView) packagesArrayRow_view_list.get(i).findViewById(R.id.datapack_content_tv);
				        // Literal backslash-n sequences in the server title become real line
				        // breaks.
				        title_tv.setText(title.replace("\\n", "\n"));

				        Button gotoTNC = (Button) packagesArrayRow_view_list.get(i).findViewById(R.id.contentTncBtn);
						gotoTNC.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.orange));
				        gotoTNC.setOnClickListener(new Button.OnClickListener() {

						                           public void onClick(View v) {

							                           Bundle extras = new Bundle();

							                           // tnc is final so the listener can capture this
							                           // package's own terms URL. The type passed is
							                           // "voice".
							                           extras.putString("target_url", tnc);
							                           extras.putString("type", "voice");

							                           openActivity(TNCWebview.class, extras);

						                           }

					                           }

				        );



				        // The buy-more label and content_rl belong to the page, not the row, so
				        // each package overwrites them and the last package's validity is shown.
				        TextView buy_more_btn_tv = (TextView) findViewById(R.id.data_pack_buy_more_tv);

				        hideView(R.id.content_rl);

				        buy_more_btn_tv.setText(getResources().getString(R.string.extendBtn_with_validity_text).replace("xx", validity));

				        TextView remaining_tv = (TextView) packagesArrayRow_view_list.get(i).findViewById(R.id.datapack_content_remaining);
						// A package with an empty description has its remaining-text view removed
						// from the layout.
						if (!desc.equalsIgnoreCase("")) {
							remaining_tv.setText(desc);
						} else {
							remaining_tv.setVisibility(View.GONE);
						}

				        JSONArray optionsArray = packagesObj.optJSONArray("options");

				        // The null check lets packages without "options" skip the loop. When
				        // options exist, the last one's values remain in the fields.
				        for (int j = 0; optionsArray != null && j < optionsArray.length(); j++) {

					        JSONObject optionsObj = optionsArray.getJSONObject(j);

					        optionDesc = optionsObj.getString("desc");
					        optionNormalPrice = optionsObj.getString("normalprice");
					        optionCpPrice = optionsObj.getString("cpprice");
					        optionMaxQty = optionsObj.getString("maxqty");
					        optionVasCode = optionsObj.getString("vascode");

				        }


				        // Runs once per package with the same cached result. When that cache is
				        // empty, the error is shown once per package.
				        final String action210result = getPreference("ClubSIM_ACTION210", "result", "");
				        if (!action210result.equalsIgnoreCase("")) {
					        showPackages(action210result);
				        }else {
					        log("ACTION 210: ", "empty");

					        showError();
				        }

			        }
		        }


	        }else {
	        	// A non-success result shows the error. The container has already been cleared by
	        	// then.
	        	log("ACTION 230: ", "Fail");

	        	showError();
	        }
	        
		}catch (JSONException e) {
	
	         log("ACTION 230: ", "JSONException Fail" + e.toString());
	         
	         showError();
	         
		}
		
	}

	public void applyTheme(){

		setThemeColor(android.support.v4.content.ContextCompat.getColor(this, R.color.pink));
		// The header is refreshed after the color changes so it redraws in the new theme.
		refreshHeader();

	}

	public void requestDataPacks () {
		String mrt = "";

		final String sid = getPreference("ClubSIM_Login", "sid", "");

		// The stored MRT is sent only with a session. Without one, the request carries an empty
		// mrt value.
		if (!sid.equalsIgnoreCase("")) {
			mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		}

		String lang;

		if (getLanguage().equalsIgnoreCase("zh"))
			lang = "chi";
		else
			lang = "eng";

		String actionUrl = "";
	
		actionUrl = actionUrl+ "?" + "action=" + "230";
		actionUrl = actionUrl+ "&lang="+lang;
		actionUrl = actionUrl+ "&" + "platform=" + "android";
		actionUrl = actionUrl+ "&" + "sid=" + sid;
		actionUrl = actionUrl+ "&" + "mrt=" + mrt;
		actionUrl = actionUrl+ "&" + "cat=data";
		
		String urlString = getResources().getString(R.string.domain) + actionUrl;
		
		log("Action 230 request", urlString); 	 
		
		// The reply arrives in onResponse tagged ACTION230.
		new RequestTask(this, this, ActionType.ACTION230, getResources().getString(R.string.dialog_loading_message)).execute(urlString);
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();

		setContentView(R.layout.datapack_profile);

		setupToolbar(990001);

		// onCreate sends no request, because loading is left to onResume.
		setPageId(70000020);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads on the first resume, or when isSessionChanged reports a change. sessionKey is set
		// on each load.
		if (sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey)) {

			// The key is stored before the request, so a later resume with the same session skips
			// reloading.
			sessionKey = getSessionKey();

			trackEvent("PROFILE-DATA", "");

			savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_PROF_DATA");

			applyTheme();

			requestDataPacks();
		}
	}


}
