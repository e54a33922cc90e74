/*
 * Shows a redeem page in a WebView, loading the detail URL passed in the intent. When a session id
 * is stored, the selected mobile number is appended to that URL. The page reloads on every resume,
 * and a loading dialog is shown from the start of each page load until it finishes.
 */
package com.obmemex.clubsim;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class RedeemWebview extends BaseActivity implements ResponseListener {
	
	Bundle extras;
	
	private WebView webView;
	ProgressDialog progressDialog;
	
	String name;
	String code;
	String detailUrl;
	String vasCode = "";
	
	@Override
	public void onResponse(String jsonBody, ActionType actionType) {

		if ( jsonBody.equalsIgnoreCase("") || jsonBody.equalsIgnoreCase("timeout") ) 
		{
			// Empty or timed-out response, show error message
			showError();
		} 
		else 
		{
			switch (actionType)
			{  
				case ACTION200:
					
					break;
					
		    	default:
		    		break;  
		    			    			
			}
		}
		
	}
	
	public void setupScreen(){
		
		setupHeader(70000016, new Bundle(), ContextCompat.getColor(this, R.color.bluegreen));
	    refreshHeader();		
	    
	}
	
	public void loadRedeemPage(){
		
		//Load redeem page for redeem procedure
		String url = detailUrl;
		
		String selectedMRT = "";
	
		// A non-empty stored sid counts as logged in. Without it, or without a selected number,
		// the URL loads unchanged.
		if (!getPreference("ClubSIM_Login" , "sid" , "").equalsIgnoreCase("")){
			//logged in: append the selected number for the reward page
			
			selectedMRT = getPreference("ClubSIM_selectedMRT" , "selectedMRT" , ""); 

			if (!selectedMRT.equalsIgnoreCase("")){
				// Appended with "&", which presumes detailUrl already has a query string, e.g.
				// "page?id=5" becomes "page?id=5&mrt=12345678".
				url += "&mrt=" + selectedMRT;
			}	
			
		}
		
	    //the page region load area
		webView = (WebView)findViewById(R.id.redeem_webview);
		
		//Create class object for our WebViewClient
        webView.setWebViewClient(new RedeemWebClient());
      
        // Form data is not saved, scripts run, and the cache is bypassed so that each load fetches
        // the page fresh.
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
		
	}
	
	private class RedeemWebClient extends WebViewClient {
		
        @Override
        public void onPageFinished(WebView view, String url) 
        {      
            super.onPageFinished(view, url);    
           
            // The field is null until the first page starts loading.
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
           
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            
            progressDialog = new ProgressDialog(RedeemWebview.this);
            progressDialog.setMessage(getResources().getString(R.string.dialog_loading_message));
            progressDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link loads inside this WebView instead of handing off to another app.
            view.loadUrl(url);
            return true;
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	  
	    initWindow();
	    
	    setContentView(R.layout.redeemwebview);
	
	  
	    setupToolbar(990001);
	    setPageId(70000020);
	   
	  
	    try {
	      	  
	    	extras = getIntent().getExtras();
	    	
	    	// Missing extras throw inside the try and are dropped silently, leaving these fields
	    	// null.
	    	name = extras.getString("name");
	    	code = extras.getString("code");
	    	detailUrl = extras.getString("detail");
	    	vasCode = extras.getString("vascode");
	    	   
        } catch(Exception e) {
      	  
        }
	   
	}
	
	@Override
	protected void onResume() {
      
		super.onResume();
       	
        //load the content by webview
	    loadRedeemPage();
	    
		//setup the screen
		setupScreen();
		
	}
	
}
