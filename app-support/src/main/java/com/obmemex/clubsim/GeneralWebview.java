/*
 * Opens the URL passed in the "target_url" extra in a WebView with JavaScript on and caching off.
 * A loading dialog is shown while each page loads and dismissed when it finishes. onResponse only
 * reports empty or timeout messages through showError.
 */
package com.obmemex.clubsim;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class GeneralWebview extends BaseActivity implements ResponseListener{

	private WebView webView;
	String targetUrl;
	Bundle extras;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();
		setContentView(R.layout.generalwebview);
		setupToolbar(990001);
		// Without extras, the exception is caught and logged, and targetUrl stays null when
		// setupWebView loads it.
		try{
			extras = getIntent().getExtras();
			targetUrl = extras.getString("target_url");
			log("target_url - ", targetUrl);
		}catch(Exception e){

			log("Exception - ", e.toString());
		}


		setupWebView();
		setupExtras();

	}

	public void setupWebView(){

		webView = (WebView) findViewById(R.id.general_webview);


		// PageWebViewClient drives the loading dialog. setupWebView must run after onCreate has
		// read targetUrl.
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.loadUrl(targetUrl);


	}

	public void setupExtras(){


	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	private class PageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Null check because a page can finish before any dialog has been created.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A new dialog is only made when none is showing, so pages that start before the last
			// one finishes do not stack dialogs.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(GeneralWebview.this);

				progressDialog.setMessage(getResources().getString(R.string.dialog_loading_message));
				progressDialog.show();
			}

		}
	}



	@Override
	public void onResponse(String message, ActionType actionType) {


		if(message.equalsIgnoreCase("") || message.equalsIgnoreCase("timeout")){
			showError();
		}
		else{
			// ACTION200 replies are accepted here, but nothing is done with them.
			if(actionType == ActionType.ACTION200){
			}
		}
	}
}
