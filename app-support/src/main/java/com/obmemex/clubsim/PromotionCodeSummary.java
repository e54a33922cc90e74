/*
 * Shows a promotion code's free add-ons before the user confirms it, then submits the code for the
 * chosen mobile number. onCreate reads the add-on JSON and the code from the launching intent.
 * Each onResume clears the description, lets setUpPromotion turn every add-on into a category icon
 * and a coloured line, then runs setupView to fill in the login id, the number button and the
 * button handlers. The OK button calls sendPromotionCheck, whose reply comes back through
 * onResponse and opens PromotionCodeSummaryResult with the outcome. The selected number is shared
 * with other screens through the "ClubSIM_selectedMRT" preference rather than through a field.
 */
package com.obmemex.clubsim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class PromotionCodeSummary extends BaseActivity implements ResponseListener{

	//UI
	LinearLayout iconLayout;
	TextView descriptionView;
	TextView loginIdView;
	Button selectMrtButton;
	Button cancelButton;
	Button okButton;

    /**
     * Raw "freevas" extra, which may hold a single JSON object or an array of them. It stays empty
     * when the intent has no extras, because onCreate swallows that failure.
     */
    String freevasJson = "";
    String promoCode = "";
    /**
     * HTML that appendDescription builds up across all add-ons. onResume resets it so that
     * returning to this screen does not repeat lines.
     */
    String descriptionHtml = "";
    
    /*
     * 
     * Method to add color icons
     * 
     */
    
    public void showIcon(String category){
    	
    	log("setupIcon - ", category);
    	
    	ImageView gameIcon = (ImageView)findViewById(R.id.promotioncode_icon_game);
    	ImageView entertainmentIcon = (ImageView)findViewById(R.id.promotioncode_icon_entertainment);
    	ImageView travelIcon = (ImageView)findViewById(R.id.promotioncode_icon_travel);
    	ImageView dataIcon = (ImageView)findViewById(R.id.promotioncode_icon_data);
    	ImageView voiceIcon = (ImageView)findViewById(R.id.promotioncode_icon_voice);
    	    	
    	// Only makes the matching icon visible and never hides one, so with several add-ons every
    	// named category shows. Matching is case-sensitive, so "Game" or an unknown category
    	// changes nothing.
    	switch(category){    		
			case "game":
				gameIcon.setVisibility(View.VISIBLE);
				break;
			case "entertainment":
				entertainmentIcon.setVisibility(View.VISIBLE);
				break;
			case "travel":
				travelIcon.setVisibility(View.VISIBLE);
				break;
			case "data":
				dataIcon.setVisibility(View.VISIBLE);
				break;
			case "voice":
				voiceIcon.setVisibility(View.VISIBLE);
				break;
			default:
				break;
    	}
    }
    
    public void appendDescription(String category, String description, String color){
    	
    	// Every branch, default included, appends the same markup. For example, category "data",
    	// description "1GB" and color "#ff0000" add <font color=#ff0000>1GB</font><br/>. Any
    	// markup inside the description is rendered as markup.
    	switch(category){
			case "game":	
				descriptionHtml = descriptionHtml + ("<font color=" + color + ">" + description + "</font>" + "<br/>");			
				break;
			case "entertainment":
				descriptionHtml = descriptionHtml + ("<font color=" + color + ">" + description + "</font>" + "<br/>");		
				break;
			case "travel":
				descriptionHtml = descriptionHtml + ("<font color=" + color + ">" + description + "</font>" + "<br/>");		
				break;
			case "data":
				descriptionHtml = descriptionHtml + ("<font color=" + color + ">" + description + "</font>" + "<br/>");		
				break;
			case "voice":
				descriptionHtml = descriptionHtml + ("<font color=" + color + ">" + description + "</font>" + "<br/>");		
				break;
			default:
				descriptionHtml = descriptionHtml + ("<font color=" + color + ">" + description + "</font>" + "<br/>");
				break;
    	}
    	
    	// The whole accumulated HTML is re-parsed and set again on each call, so after n add-ons
    	// the view holds n lines.
    	descriptionView.setText(Html.fromHtml(descriptionHtml));
    }
    

    @Override
    public void onResponse(String jsonBody, ActionType actionType) {

        // An empty body or the literal "timeout" is ignored and no error is shown. Any other body
        // for an unhandled action type reaches showError below.
        if ( !jsonBody.equalsIgnoreCase("") && !jsonBody.equalsIgnoreCase("timeout") ){
            switch (actionType){  
                case ACTION285:
                                                  
		            try {
		                
		            	log("ACTION 285: ", jsonBody);
		            	// All three keys are required. A missing key throws JSONException, which
		            	// lands in the catch and then falls into default and showError.
		            	JSONObject jsonObj        = new JSONObject(jsonBody);   
					    String result             = jsonObj.getString("result");
						String code               = jsonObj.getString("code");
						String desc               = jsonObj.getString("description");
						
		                // The result screen opens either way. On success the message is empty; on
		                // failure the server's description is passed for display. The comparison
		                // ignores case, so "SUCCESS" also counts.
		                if (result.equalsIgnoreCase("success")) {
		                	//go to success page
		                	Bundle resultBundle = new Bundle();
		        			resultBundle.putString("result",result);
		        			resultBundle.putString("resultMessage","");
							openActivity(PromotionCodeSummaryResult.class, resultBundle);
		                } else {
		                	//go to error page
		                	Bundle resultBundle = new Bundle();
		        			resultBundle.putString("result",result);
		        			resultBundle.putString("resultMessage",desc);
							openActivity(PromotionCodeSummaryResult.class, resultBundle);
		                }
		                // Returning here is what skips the showError after the switch. A parse
		                // failure has no break, so it drops into default and then into showError.
		                return;
		       
		                
		    		} catch (JSONException e) {
		    	        	log("ACTION 285: ", "JSONException Fail"+e.toString());
		    	    }  
		            
                default:
                    break;     
            }
            
            showError();
            
        }
        
    }
    
    /*
     * 
     * Method to setup UI
     * 
     */
      
    public void setupView() {
    	
    	//set login name if have。

    	setupHeader(70000063, new Bundle(), ContextCompat.getColor(this, R.color.purple));
        refreshHeader();
    	
        String loginID = getPreference("ClubSIM_LoginSetting", "loginID", "");
    	// Each "xx" in the resource string is replaced with the stored login id, which is empty
    	// when none is saved.
    	loginIdView.setText(getResources().getString(R.string.promotioncode_loginID).replace("xx", loginID));
    
    	//mrt number check
    	String selectedMRT = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
    	
        // Shows the number last saved under "ClubSIM_selectedMRT", or "-" when none is stored.
        if (!selectedMRT.equalsIgnoreCase("")){   	
        	//已分派
        	selectMrtButton.setText(getResources().getString(R.string.promotioncode_mobileno).replace("xx", selectedMRT));
        	
        }else{
            selectMrtButton.setText("-");
        }
        
        HashMap<String, String> mrtList = getMrtMap();
           
        // The button only gets its picker background with more than one number. With one or none,
        // selectMrt opens no dialog either, so a tap only reads back the stored value.
        if (mrtList.size()>1){
            selectMrtButton.setBackgroundResource(R.drawable.bn_mobile);
            selectMrtButton.setClickable(true);
        }else{
            selectMrtButton.setBackgroundColor(Color.TRANSPARENT);
            selectMrtButton.setClickable(false);
        }
          
        //Select MRT
        selectMrtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {         
            	
            	//show select MRT dialog
            	selectMrt();
            }
        });
        
        //Cancel Button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {         
            	finish();
                // Replaces the default exit transition with a fade.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        
        //Ok Button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {         
            	        
            	//get Login info
            	String mrtListStr = getPreference("ClubSIM_Login", "mrtlist", "");
            	
            	// Requires a non-empty "mrtlist" login preference and a promotion code from the
            	// intent; if either is empty, an error is shown and no request is sent. The
            	// selected number is not checked here.
            	if (mrtListStr.equalsIgnoreCase("") || promoCode.equalsIgnoreCase("")){//if not login/promotion code is empty
            		//show error
        			showError();
                }else{
                	sendPromotionCheck();
                }
            	
            }  
        });
        
    }
    
    /*
     * 
     * Method to select MRT
     * 
     */
    
	public String selectMrt() {
    	
        HashMap<String, String> mrtMap = getMrtMap();
        
        if (mrtMap.size() > 1){
    		//dynamic mrt
    		List<String> mrtList = new ArrayList<String>();
    		// Dialog entries are the map keys in HashMap iteration order, which is neither sorted
    		// nor insertion order.
    		for (Map.Entry<String, String> entry : mrtMap.entrySet()) {
    			mrtList.add(entry.getKey());
    		}

			final CharSequence[] items = mrtList.toArray(new CharSequence[mrtList.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		       
		    builder.setTitle(getResources().getString(R.string.login_choose_using_sim));  
		    builder.setItems(items, new DialogInterface.OnClickListener() {  
		        @Override
		        public void onClick(DialogInterface dialog, int which) {  
		        	
		        	log("mrtselected - ", String.valueOf(items[which]));
		        	
		        	// Saving first and then reading back keeps the button text equal to the stored
		        	// value that sendPromotionCheck will send.
		        	savePreference("ClubSIM_selectedMRT" , "selectedMRT" , String.valueOf(items[which]));
		        	
	            	//show selected number
	            	String selectedMRT = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
	            	
			        if (!selectedMRT.equalsIgnoreCase("")){   	
			        	//已分派
			        	selectMrtButton.setText(getResources().getString(R.string.promotioncode_mobileno).replace("xx", selectedMRT));
			        	
			        }else{
			            selectMrtButton.setText("-");
			        }
			        
		        }});
		
		    builder.setCancelable(true);
		    builder.show();
			
    	}

    	
        // The dialog is asynchronous, so this returns the number stored before the call, not the
        // one the user is about to pick. That choice is saved later, in the item click handler.
        return getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
         
    }
    
    /*
     * 
     * Method to send promotion code check request
     * 
     */
    
    public void sendPromotionCheck() {
	   
    	String requestLang = getLanguage();
	    // Only "zh" (in any case) gives "chi"; every other language, such as "en" or "fr", gives
	    // "eng".
	    requestLang = requestLang.equalsIgnoreCase("zh")?"chi":"eng";
	      
	    log("promotionCodeCheckRequest - ", "pass");
	    HashMap<String, String> nameValuePairs = new HashMap<String, String>();
	    nameValuePairs.put("url", getResources().getString(R.string.domain));
	    nameValuePairs.put("action", "285");
	    nameValuePairs.put("platform", "android"); 
	    nameValuePairs.put("lang", requestLang);
	    nameValuePairs.put("sid", getPreference("ClubSIM_Login" , "sid" , ""));
	    nameValuePairs.put("pcode", promoCode);
	    // sid and mrt come from preferences and are sent as empty strings when nothing is stored.
	    nameValuePairs.put("mrt", getPreference("ClubSIM_selectedMRT" , "selectedMRT" , ""));
        	        
	    log("promotionCodeCheckRequest - ", nameValuePairs.toString());
	    // Tagged ACTION285 so that the reply is handled by that case in onResponse.
	    NetworkTask task = new NetworkTask(this, this, ActionType.ACTION285, getResources().getString(R.string.dialog_loading_message));
	    task.execute(nameValuePairs);
	    
	}

    /*
     * 
     * Method to setup Promotion
     * 
     */
    
    public void setUpPromotion() {
        
    	if (!freevasJson.equalsIgnoreCase("")) {
			
    		try {
    			
    			// Wrap the value so that either a single object or an array can be read
    			JSONObject jsonFreevasData = new JSONObject("{\"freevas\": " + freevasJson + "}");
    			JSONObject jsonFreevasDataObj = jsonFreevasData.optJSONObject("freevas");
    			JSONArray jsonFreevasDataArray = jsonFreevasData.optJSONArray("freevas");
    			
    			if (jsonFreevasDataObj!=null) {
    				/* Only 1 freevas object returned */ 	
                    
                    String color = jsonFreevasDataObj.getString("color");
                    String name = jsonFreevasDataObj.getString("name");
                    String validity = jsonFreevasDataObj.getString("validity");
                    String category = jsonFreevasDataObj.getString("category");
                    String desc = jsonFreevasDataObj.getString("desc");
                    
                    showIcon(category);
                    appendDescription(category, desc, color);
                                        			
    			}  else if (jsonFreevasDataArray!=null) {
    				/* Multiple Freevas object returned  */
					for (int i = 0; i < jsonFreevasDataArray.length(); i++) {
						// Each element must be an object with all five keys. A failure part way
						// through leaves the earlier icons and lines shown and then calls
						// showError.
						JSONObject jsonFreevasOneObj = jsonFreevasDataArray.getJSONObject(i);
						
                        String color = jsonFreevasOneObj.getString("color");
                        String name = jsonFreevasOneObj.getString("name");
                        String validity = jsonFreevasOneObj.getString("validity");
                        String category = jsonFreevasOneObj.getString("category");
                        String desc = jsonFreevasOneObj.getString("desc");
                        
                        showIcon(category);
                        appendDescription(category, desc, color);
                        
					}
    			} else {
    				// Reached when the value parses but is neither an object nor an array, e.g.
    				// freevasJson "5".
    				log("setUpPromotionJSON -  ", "JSONException Fail");
                    showError(); 
    			}
    			
    			
            } catch (JSONException e) {
    	        	log("setUpPromotionJSON -  ", "JSONException Fail"+e.toString());
    	        	showError();
    	    } 
        	
        }else{
			// No add-on data came with the intent.
			showError();
        }
    	
	}

    
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.initWindow();
		// The layout must be set before the findViewById calls below can find these views.
		setContentView(R.layout.promotioncodesummary);  


		setupToolbar(990001);
		setPageId(70000010);
		
		
	  
		//get UI
		iconLayout = (LinearLayout) findViewById(R.id.promotioncode_icon_ll);
		descriptionView = (TextView) findViewById(R.id.promotioncode_desc);
		loginIdView = (TextView) findViewById(R.id.login_id_tv);
		selectMrtButton = (Button) findViewById(R.id.promotioncode_selectMrtBtn);
		cancelButton = (Button) findViewById(R.id.promotioncode_cancelBtn);
		okButton = (Button) findViewById(R.id.promotioncode_okBtn);
	  
	    try {
	      	  
	    	// getExtras may return null. The resulting exception is swallowed, so both fields keep
	    	// their empty defaults, which later send setUpPromotion and the OK button to
	    	// showError.
	    	Bundle extras = getIntent().getExtras();
	    	
	    	freevasJson = extras.getString("freevas", "");
	    	promoCode = extras.getString("pcode", "");
	    	   
        } catch(Exception e) {}
	    
      
	}
	
	@Override
	protected void onResume() {
      
		super.onResume();
		
		// Reset before setUpPromotion so that each resume rebuilds the description from scratch.
		descriptionHtml = "";
		
        //set up promotion
		setUpPromotion();
	  
		//setup the screen
		setupView();
		
	}
                  

}
