/*
 * Shows a terms-and-conditions web page in a WebView, using the target_url and type extras of the
 * launching intent. onCreate reads both extras, loads the URL through initWebView, then calls
 * showTermsForType to set the header and tracking for that type. TncWebViewClient shows a progress
 * dialog while a page loads and dismisses it when the page finishes. Both callbacks share the
 * loadingDialog field. onResponse only reacts to an empty or "timeout" result.
 */
package com.obmemex.clubsim;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

@SuppressLint("SetJavaScriptEnabled") public class TNCWebview extends
		BaseActivity implements ResponseListener {

	private WebView webView;

	String contentType;
	String targetUrl;
	String blank = "";
	Bundle extras;

	/**
	 * Created by onPageStarted and dismissed by onPageFinished; stays null until the first page
	 * starts loading.
	 */
	ProgressDialog loadingDialog;

	@SuppressLint("ResourceAsColor") @Override public void onResponse(String result, ActionType actionType) {
		// Only the empty and "timeout" results are handled here; any other result is ignored.
		if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("timeout")) {
			showError();
		}
	}

	/**
	 * webview client
	 */
	private class TncWebViewClient extends WebViewClient {

		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};

		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A new dialog is made only when none is showing. A second page start, such as a
			// redirect before the first page finishes, therefore does not stack a second dialog on
			// top of the first.
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				loadingDialog = new ProgressDialog(TNCWebview.this);
				String msg = getResources().getString(R.string.dialog_loading_message);
				loadingDialog.setMessage(msg);
				loadingDialog.show();
			}
		};

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){
				// an invalid certificate is handled by the platform default, which cancels the load
				super.onReceivedSslError(view, handler, error);
			}
	}

	public TNCWebview() {
		super();
	}

	/**
	 * Each case tracks a screen name, sets the header with a page id and colour, then refreshes
	 * it. An unknown type only refreshes the header. contentType must be non-null, because a
	 * switch on a null String throws NullPointerException. Only "game" and "entertainment" put a
	 * "type" entry into the header bundle.
	 */
	public void showTermsForType() {
		Bundle bundle = new Bundle();
		int colorId = R.color.bluegreen;

		switch (contentType) {
		case "music":
			trackScreen("STORE-EDUCATION-T&C","");
			colorId = R.color.bluegreen4;
			setupHeader(70000012, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		case "magazine":
			trackScreen("STORE-EDUCATION-T&C","");
			colorId = R.color.purple3;
			setupHeader(70000012, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		// TravelPack opens this screen with type "travel", which lands in this group.
		case "travel":
		case "travel-abc":
		case "travel-macau":
			trackScreen("STORE-TRAVEL-T&C","");
			colorId = R.color.orange2;
			setupHeader(70000013, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		case "game":
			trackScreen("STORE-GAME-T&C","");
			colorId = R.color.bluegreen;
			bundle.putString("type", "game");
			setupHeader(70000011, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		case "education":
		case "others":
			trackScreen("STORE-EDUCATION-T&C","");
			colorId = R.color.blue;
			setupHeader(70000012, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		case "data":
			trackScreen("STORE-DATA-T&C","");
			colorId = R.color.orange;
			setupHeader(70000012, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		case "sport":
			trackScreen("STORE-SPORT-T&C","");
			colorId = R.color.bluegreen;
			setupHeader(70000012, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		case "entertainment":
			trackScreen("STORE-ENTERTAINMENT-T&C","");
			bundle.putString("type", "entertainment");
			colorId = R.color.purple;
			setupHeader(70000014, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		case "voice":
		case "LIANLIAN":
			trackScreen("STORE-VOICE-T&C","");
			colorId = R.color.green;
			setupHeader(70000015, bundle, ContextCompat.getColor(this, colorId));
			refreshHeader();
			break;
		default:
			refreshHeader();
			break;
		}
	}

	/**
	 * init webview
	 */
	public void initWebView() {

		webView = (WebView) findViewById(R.id.tnc_webview);
		webView.setWebViewClient(new TncWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load fetch the page from the network instead of the WebView
		// cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(targetUrl);

	}


	/**
	 * Order matters here. setContentView must run before initWebView looks up the WebView, and the
	 * extras must be read before initWebView loads targetUrl and showTermsForType switches on
	 * contentType.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		setContentView(R.layout.tncwebview);
		setupToolbar(990001);
		try {
			extras = getIntent().getExtras();
			contentType = extras.getString("type");
			targetUrl = extras.getString("target_url");
		} catch (Exception e) {

		}
		log("TNCWeb - ", contentType.toString());

		initWebView();
		showTermsForType();
	}

	@Override protected void onResume() {
		super.onResume();
	}

}
