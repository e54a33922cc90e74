/*
 * Shows the outcome of a promotion code submission, which PromotionCodeSummary passes in as the
 * "result" and "resultMessage" extras. onCreate reads the extras, and every onResume redraws the
 * screen from them through updateView. It shows either the login id and selected number or the
 * error message. Separately, onResponse handles an ACTION160 reply by copying the login details it
 * carries into the "ClubSIM_Login" preferences.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class PromotionCodeSummaryResult extends BaseActivity implements ResponseListener {

    String result;
    String resultMessage;
    public Bundle resultBundle;
	
	@Override
	public void onResponse(String jsonBody, ActionType actionType) {
        // Empty or "timeout" bodies show an error; other action types are ignored.
        if ( jsonBody.equalsIgnoreCase("") || jsonBody.equalsIgnoreCase("timeout") ){
        	showError();
        }else{
        	
        	switch (actionType){
            case ACTION160:
	            try {
	                log("ACTION 160: ", jsonBody);
	                JSONObject jsonObj       = new JSONObject(jsonBody);
	              
	                // This local result shadows the field, so a reply never changes what
	                // updateView displays.
	                String result            = jsonObj.getString("result");
	                String code              = jsonObj.getString("code");
	                String desc              = jsonObj.getString("description");
	                
	                if (result.equalsIgnoreCase("success")) {

		                // Every key is read before anything is saved. One missing key therefore
		                // throws, shows an error and leaves the stored login untouched.
		                String sid               = jsonObj.getString("sid");  
		                String clubid            = jsonObj.getString("clubid");
		                String cpbal             = jsonObj.getString("cpbal");
		                String name              = jsonObj.getString("name");
		                String primrt            = jsonObj.getString("primrt");
		                String mrtlist           = jsonObj.getString("mrtlist");
	                	            
	                	HashMap<String, String> userDetailSettingMap = new HashMap<String, String>();  
		                
	            		userDetailSettingMap.put("result", jsonObj.getString("result"));  
	                	userDetailSettingMap.put("code", code);
	    	    		userDetailSettingMap.put("description", desc);
	    	    		userDetailSettingMap.put("sid", sid);
	            		userDetailSettingMap.put("clubid", clubid);           	
	            		userDetailSettingMap.put("cpbal", cpbal);
	            		userDetailSettingMap.put("name", name);
	            		userDetailSettingMap.put("primrt", primrt);	                	
	                	userDetailSettingMap.put("mrtlist", mrtlist);
	      
	    	            String aftergraceperiod  = jsonObj.getString("aftergraceperiod");
	    	        	String hkidkyc           = jsonObj.getString("hkidkyc");
						String addressproofkyc   = jsonObj.getString("addressproofkyc");
						String subscribedWelcomePack = jsonObj.getString("subscribedwelcomepack");
	    	        
	    	    		userDetailSettingMap.put("aftergraceperiod", aftergraceperiod);
	    	    		userDetailSettingMap.put("hkidkyc", hkidkyc);
	    	    		userDetailSettingMap.put("addressproofkyc", addressproofkyc);
	    	    		userDetailSettingMap.put("subscribedwelcomepack", subscribedWelcomePack);
	    		
	                    // Written only on success. A non-success reply saves nothing and shows no
	                    // error.
	                    savePreferences("ClubSIM_Login", userDetailSettingMap);
	                    
	                    log("update mrtlist - ", getPreference("ClubSIM_Login", "mrtlist", ""));
	                	
	                }
		                
	    		} catch (JSONException e) {
	    	        	log("ACTION 160: ", "JSONException Fail"+e.toString());
	    	        	showError();
	    	}  	
                break;
            default:	    
	    		break;
        	}	
		
        }
	}
	
	public void updateView() {
		
		TextView loginIdTv = (TextView) findViewById(R.id.login_id_tv);
		TextView mobileTv = (TextView) findViewById(R.id.mobile_tv);		
		TextView errorMessageTv = (TextView) findViewById(R.id.iccid_result_message);
	  
		// Compared, ignoring case, with the result that PromotionCodeSummary passed through from
		// the server.
		if (result.equalsIgnoreCase("success")) {
			
			showView(R.id.login_id_tv);
			showView(R.id.mobile_tv);	
			
			String loginID = getPreference("ClubSIM_LoginSetting", "loginID", "");
			loginIdTv.setText(loginID);
			
			//set the mrt number
			String mrtNumber = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
			// Each "xx" in the title resource is replaced with the stored selected number, which
			// is empty if none is stored.
			mobileTv.setText(getResources().getString(R.string.scan_iccid_mrt_title).replace("xx", mrtNumber));
			
			Button button = (Button) findViewById(R.id.iccid_result_okBtn);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  
					// Both branches open the same page id that PromotionCodeSummary passes to
					// setPageId.
					openPage(70000010, new Bundle());
				}
			});
			
			
			// On success the passed resultMessage is empty, so a fixed success string is shown
			// instead.
			errorMessageTv.setText(getResources().getString(R.string.promotioncode_success));
			
		} else{
			
			hideView(R.id.login_id_tv);
			hideView(R.id.mobile_tv);
			
			hideView(R.id.login_id_title_tv);
			
			// The server's description from the failed request.
			errorMessageTv.setText(resultMessage);
			
			Button button = (Button) findViewById(R.id.iccid_result_okBtn);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  
					openPage(70000010, new Bundle());
				}
			});
			
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initWindow();
		setContentView(R.layout.iccid_result);
		
		try {
	    	  
	    	  // If the intent carries no extras, the exception is only logged and result stays
	    	  // null.
	    	  resultBundle = getIntent().getExtras();
	    	  
	    	  result = resultBundle.getString("result");
	    	  resultMessage = resultBundle.getString("resultMessage");
	    	  
	    	  
        } catch(Exception e) {
      	  
      	  log("get Bundle ", ""+e.toString());
        } 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every resume from the fields read in onCreate.
		updateView();
	}


}
