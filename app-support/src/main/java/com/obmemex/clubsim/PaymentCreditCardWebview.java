/*
 * Runs a credit-card payment page inside a WebView and turns its outcome into a checkout result.
 * onCreate copies the payment details from the intent extras and loads target_url. PageWebClient
 * shows a progress dialog while pages load, using the shared pageLoading and redirecting flags.
 * When a page whose URL contains both "result.jsp" and "clsmw" finishes, the WebView is hidden and
 * the page body is read through JavaScript. A status of "0" with a non-empty payref sends an
 * action 250 request. Its reply opens Checkout on success and Checkout_Fail otherwise, as does any
 * other web status.
 */
package com.obmemex.clubsim;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;

public class PaymentCreditCardWebview extends BaseActivity implements ResponseListener{
	Bundle extras;
	ProgressDialog progressDialog;
	private WebView webView;
	/**
	 * Filled from the intent extras in onCreate, so any of these is null when its key is absent.
	 * They are passed on to the Checkout screens.
	 */
	String targetUrl, paymentType, paymentDetails, expiry, optionCpPrice, optionNormalPrice;
	/**
	 * payRef holds the reference taken from the web result. action250Url holds the last request
	 * URL, which is saved when the server reports a failure.
	 */
	private String payRef, action250Url;
	public PaymentCreditCardWebview() {
	}
			
	/**
	 * The empty defaults are replaced in onCreate by the matching extras values.
	 */
	public String vasCode = "", creditCardAutorenew = "", userQty = "", autorenewCheckbox = "";
	/**
	 * Both flags are shared between the PageWebClient callbacks to tell a fresh page load apart
	 * from a redirect.
	 */
	boolean pageLoading = true, redirecting = false;
	
	/**
	 * The tk argument is added to the query only when it is non-empty. checkPaymentResult passes
	 * "", so its requests never include tk.
	 */
	public void requestAction250 (String paytype, String payref, String tk) {
				
		final String sid = getPreference("ClubSIM_Login", "sid", "");
		String mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		String lang;
		
		// "zh" in any letter case maps to "chi", and every other language maps to "eng".
		if (getLanguage().equalsIgnoreCase("zh"))
			lang = "chi";
		else 
			lang = "eng";	
		
		String actionUrl = "";

		// Values are joined exactly as given. For example, lang "eng" and sid "abc" produce
		// "?action=250&lang=eng&platform=android&sid=abc&mrt=...".
		actionUrl = actionUrl+ "?" + "action=" + "250";
		actionUrl = actionUrl+ "&lang="+lang;
		actionUrl = actionUrl+ "&" + "platform=" + "android";
		actionUrl = actionUrl+ "&" + "sid=" + sid;
		actionUrl = actionUrl+ "&" + "mrt=" + mrt;
		actionUrl = actionUrl+ "&" + "qty=" + userQty;
		// Only "true", in any letter case, gives autorenew=yes; any other value gives no.
		actionUrl = actionUrl+ "&" + "autorenew=" + (autorenewCheckbox.equalsIgnoreCase("true") ? "yes" : "no");
		actionUrl = actionUrl+ "&" + "vascode=" + vasCode;
		actionUrl = actionUrl+ "&" + "paytype=" + paytype;
		actionUrl = actionUrl+ "&" + "payref=" + payref;
		if (!tk.equalsIgnoreCase(""))
			actionUrl = actionUrl+ "&" + "tk=" + tk;
		
		String urlString = getResources().getString(R.string.domain) + actionUrl.toString();
		
		// Keeping the full URL lets a failed reply store exactly what was requested.
		action250Url = urlString;
		
		log("Action 250 request - ", urlString); 	 
		
		// The reply comes back through onResponse tagged ACTION250.
		RequestTask requestTask = new RequestTask(this, this, ActionType.ACTION250, getResources().getString(R.string.dialog_loading_message)); 
		
		requestTask.execute(urlString);

	}

	@Override
	public void onResponse(String json,ActionType actionType){

		if (json.equalsIgnoreCase("") || json.equalsIgnoreCase("timeout")) {

			showError();

		}else{

			switch (actionType) {
				case ACTION250:
					try {
						log("ACTION 250: ",json);

						JSONObject action250Obj = new JSONObject(json);

						String result = action250Obj.getString("result");
						String code = action250Obj.getString("code");
						String action250Description = action250Obj.getString("description");

						// On success the expiry sent to Checkout is the one from this reply, not
						// the one received in the extras. If the expiry key is missing, the catch
						// shows the error instead.
						if (result.equalsIgnoreCase("success")) {
							String newExpiry = action250Obj.getString("expiry");
							
							Bundle extras = new Bundle();
							
							extras.putString("type", paymentType);
							extras.putString("details", paymentDetails);
							extras.putString("ref", payRef);
							extras.putString("expiry", newExpiry);
							extras.putString("options_cpprice", optionCpPrice);
							extras.putString("options_normalprice", optionNormalPrice);

							openActivity(Checkout.class, extras);
							
						} else {
							// On failure the request URL is saved under "action250error" before
							// Checkout_Fail opens with the server's description.
							savePreference("ClubSIM", "action250error", action250Url);
							final Bundle extras = new Bundle();
							extras.putString("type", paymentType);
							extras.putString("details", paymentDetails);

							extras.putString("error_message", action250Description);

							openActivity(Checkout_Fail.class, extras);
						}

						// The return skips the break, so only a JSONException path reaches it.
						return;

					} catch (JSONException e) {

						log("Payment ERROR - ", e.toString());

						showError();

					}

					break;
			}
		}
	}

	public void setupViews(){

	}
	
	public void setupWebView(){

		webView = (WebView) findViewById(R.id.general_webview);


		webView.setWebViewClient(new PageWebClient());

		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load fetch from the network. targetUrl must already be read
		// from the extras before this call.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(targetUrl);
	}
	public void checkPaymentResult () {
		// The JavaScript returns the whole body markup of the page currently shown.
		webView.evaluateJavascript("(function(){return window.document.body.outerHTML})();", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				handleResult(s);
			}
			// Parses the page text as JSON. A page whose text lacks "status" leads to no action,
			// so the WebView stays hidden.
			public void handleResult(String html) {				
				// evaluateJavascript delivers the value as a JSON-encoded string, so the text
				// arrives wrapped in quotes with its inner quotes escaped. The next line keeps the
				// span from the first "{" to the last "}" and removes every backslash. For
				// example, "<body>{\"status\":\"0\",\"payref\":\"9\"}</body>" becomes
				// {"status":"0","payref":"9"}.
				log("target_result html before", html.substring(1, html.length()-1));
				
				// Cut the JSON object out of the page body and drop the escaping
				String target_result = html.substring(Math.max(0, html.indexOf("{")), (Math.max(Math.max(0, html.indexOf("{")), html.lastIndexOf("}"))+1)).replace("\\", "");
				log("target_result html", target_result);
				if (target_result.contains("status")) {
					try {
						JSONObject webCallbackObj = new JSONObject(target_result);
						
						String status = webCallbackObj.getString("status");
						String tmpPayref = webCallbackObj.getString("payref");

						// Success needs status exactly "0" and a non-empty payref. Every other
						// combination clears payRef and opens Checkout_Fail with an empty message.
						if (status.equalsIgnoreCase("0") && !tmpPayref.equalsIgnoreCase("")) {
								payRef = tmpPayref;
								requestAction250("CC", tmpPayref, "");
						} else {
							payRef = "";
							
							Bundle extras = new Bundle();
							extras.putString("type", paymentType);
							extras.putString("details", paymentDetails);

							extras.putString("error_message", "");	
							openActivity(Checkout_Fail.class, extras);							
						}												
						
					}  catch (JSONException e) {
						
						log("JSON - ", e.toString());
						
						showError();
						
					}
				}
				
			}
		});
		
		
	}
	
	/**
	 * Trace of the flags: onPageStarted clears pageLoading. A URL change during a load sets
	 * redirecting, and that load's onPageFinished only clears redirecting again. A finish without
	 * a redirect sets pageLoading and dismisses the dialog.
	 */
	private class PageWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			
			if (!redirecting) 
				pageLoading = true;


			if (pageLoading && !redirecting){
				if (progressDialog != null) {
					progressDialog.dismiss();
				}    
			}else{
				redirecting = false;
			}

			// A result page needs both substrings in its URL. Every other page is made visible
			// again.
			if (url.contains("result.jsp") && url.contains("clsmw")){
				//Hide page
				webView.setVisibility(View.INVISIBLE);
				//Check if payment is success and make action 250
				checkPaymentResult();
			}else{
				//Show page
				webView.setVisibility(View.VISIBLE);
			}


		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			pageLoading = false;

			// The dialog is created only while the field is null.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(PaymentCreditCardWebview.this);
				progressDialog.setMessage(getResources().getString(R.string.dialog_loading_message));
				progressDialog.show();
			}  
		}
		
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){
			// Never load a page whose certificate fails validation
			handler.cancel();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			if (!pageLoading)
				redirecting = true;
			
			pageLoading = false;

			// Loading the URL here and returning true cancels the WebView's own navigation, so
			// every link goes through this same view and client.
			view.loadUrl(url);
			
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();

		setContentView(R.layout.payment_creditcard_webview);

		setupToolbar(990001);

		try {

			// Any exception here, including null extras, is only logged. Fields not yet assigned
			// keep their defaults, and setupWebView still runs.
			extras = getIntent().getExtras();

			targetUrl = extras.getString("target_url");
			paymentType = extras.getString("type");
			paymentDetails = extras.getString("details");
			vasCode = extras.getString("options_vascode");
			creditCardAutorenew = extras.getString("creditcard_autorenew");
			userQty = extras.getString("user_qty");
			autorenewCheckbox = extras.getString("autorenew_checkboxResult");
			expiry = extras.getString("expiry");
			optionCpPrice = extras.getString("options_cpprice");
			optionNormalPrice = extras.getString("options_normalprice");
			log("target_url - ", targetUrl);
		} catch (java.lang.Exception e) {
			log("Exception - ", e.toString());
			
		}

		setupWebView();
		setupViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
