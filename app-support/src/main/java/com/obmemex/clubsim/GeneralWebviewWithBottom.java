/*
 * Loads the URL from the "target_url" extra in a WebView with JavaScript on and caching off, and
 * shows a loading dialog while pages load. Its client loads most links inside the same WebView. A
 * link whose URL contains "/mobile-inform" opens the Login screen instead. The dialog is dismissed
 * when a page finishes and again on destroy.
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

public class GeneralWebviewWithBottom extends BaseActivity implements ResponseListener{

	private WebView webView;
	String targetUrl;
	Bundle extras;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();
		setContentView(R.layout.generalwebview_bottom);
		setupToolbar(990001);


		setPageId(70000010);

		// A missing extras bundle throws here. The exception is logged and targetUrl stays null.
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
		webView.setWebViewClient(new BottomPageWebViewClient());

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

	@Override
	protected void onDestroy() {
		// Dismisses any open dialog before the activity goes away, so it is not left attached to a
		// destroyed window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private class BottomPageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			log("onPageFinished - ", url);
			super.onPageFinished(view, url);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			log("onPageStarted - ", url);
			// A new dialog is created only when none is showing, so consecutive page starts reuse
			// the visible one.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(GeneralWebviewWithBottom.this);

				progressDialog.setMessage(getResources().getString(R.string.dialog_loading_message));
				progressDialog.show();
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			log("shouldOverrideUrlLoading - ", url);



			// For a "/mobile-inform" URL, Login is opened and false is returned, so the WebView
			// also loads that URL itself. Every other URL is loaded explicitly here, and true
			// tells the WebView the load has been handled.
			if(url.contains("/mobile-inform")){


				openActivity(Login.class, null);


				return false;
			}
			else{
				view.loadUrl(url);
				return true;
			}

		}
	}



	@Override
	public void onResponse(String message, ActionType actionType) {
		// Empty or "timeout" messages show an error. The ACTION200 branch does nothing.
		if(message.equalsIgnoreCase("") || message.equalsIgnoreCase("timeout")){
			showError();
		}
		else{
			if(actionType == ActionType.ACTION200){


			}
		}
	}
}
