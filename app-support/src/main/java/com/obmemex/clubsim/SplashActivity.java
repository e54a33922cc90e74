/*
 * Runs the launch sequence as a chain of server requests whose responses all return to onResponse,
 * told apart by ActionType. onCreate first checks the intent extras for a push message, then calls
 * requestConfig. requestConfig clears the cached banner preferences and sends the config request.
 * The config response saves the travel links, stores each banner's link and text under indexed
 * keys, and starts an image load for each banner. Depending on whether a session id is stored, it
 * next requests login (ACTION160) or store categories (ACTION240), and a login response always
 * goes on to store categories. The store-category response picks the next screen from the
 * terms-accepted flag, an SMS deep-link extra and the saved login data. Every step shares its
 * state through named preference groups.
 */
package com.obmemex.clubsim;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.ImageLoadTask;
import others.NetworkTask;
import others.RequestTask;
import others.ResponseListener;

public class SplashActivity extends BaseActivity implements  ResponseListener {
	private static boolean isInitialized = false;
	public SplashActivity() {

	}

	/**
	 * Positions 1 to 10 map to IMAGE001 to IMAGE010, and any other value maps to IMAGE000. The
	 * callers pass a 0-based loop index, so the first banner gets IMAGE000, the second IMAGE001,
	 * and banners at index 11 and above also get IMAGE000.
	 */
	public void loadBannerImage(String url, int position) {

		ActionType imageType;

		switch (position) {
			case 1 :
				imageType = ActionType.IMAGE001;
				break;
			case 2 :
				imageType = ActionType.IMAGE002;
				break;
			case 3 :
				imageType = ActionType.IMAGE003;
				break;
			case 4 :
				imageType = ActionType.IMAGE004;
				break;
			case 5 :
				imageType = ActionType.IMAGE005;
				break;
			case 6 :
				imageType = ActionType.IMAGE006;
				break;
			case 7 :
				imageType = ActionType.IMAGE007;
				break;
			case 8 :
				imageType = ActionType.IMAGE008;
				break;
			case 9 :
				imageType = ActionType.IMAGE009;
				break;
			case 10 :
				imageType = ActionType.IMAGE010;
				break;
			default :
				imageType = ActionType.IMAGE000;
		}

		// Load the banner image from its link
		this.log("Image request", url);
		ImageLoadTask imageLoadTask = new ImageLoadTask(this, this, imageType);
		imageLoadTask.execute(url);
	}

	@Override
	public void onResponse(String response, ActionType type) {

		// Checked before the type, so an empty or timeout body shows an error for every action;
		// response must be non-null.
		if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout")) {
			this.showError();
		}
		// ACTION 001
		else if (type == ActionType.ACTION001) {
			try {
				log("ACTION -1: ", response);
				JSONObject action001Output = new JSONObject(response);

				// getString throws JSONException when a key is missing; the catch below only logs
				// it, so no further request is sent.
				String result = action001Output.getString("result");
				String code = action001Output.getString("code");
				String description = action001Output.getString("description");

				JSONArray banners = action001Output
						.optJSONArray("banners");
				// A missing "banners" array counts as empty, so the saved count becomes 0.
				if (banners == null)
					banners = new JSONArray();

				log("banners.length() - ", "" + banners.length());
				// Saved before the result branches, so the next requestConfig knows how many
				// indexed banner keys to clear.
				savePreference("ClubSIM_BANNER", "num_of_banner", "" + banners.length());

				JSONObject bannerImageDetails;

				// Result values are tested in order: noupdate, minorupdate, forceupdate. Code
				// "9999" is examined only when none of them match; any other combination does
				// nothing.
				if (result.equalsIgnoreCase("noupdate")) {

					// These reads come before the next request, so a missing link key stops the
					// chain here.
					String voucher_txn = action001Output.getString("abc_voucher_txn_link");
					String voucher_status = action001Output.getString("abc_voucher_status_link");
					String roaming_status = action001Output.getString("abc_roaming_status_link");

					savePreference("ClubSIM_Travel", "voucher_txn", voucher_txn);
					savePreference("ClubSIM_Travel", "voucher_status", voucher_status);
					savePreference("ClubSIM_Travel", "roaming_status", roaming_status);

					String sid = this.getPreference("ClubSIM_Login", "sid", "");

					// With a stored sid, the login response later requests store categories;
					// without one, the code goes straight there.
					if (!sid.equalsIgnoreCase("")) {
						this.requestLogin();
					} else {

						// ACTION 240
						this.requestStoreCategory();
					}

					log("banners.length() - ", "" + banners.length());

					// Banner i is stored under the "#i" suffix. Indexes start at 0, matching the
					// clearing loop in requestConfig.
					for (int i = 0; i < banners.length(); i++) {
						bannerImageDetails = banners.getJSONObject(i);
						String imageLink = bannerImageDetails
								.getString("imagelink");
						String hrefLink = bannerImageDetails
								.getString("hreflink");
						String text = bannerImageDetails.getString("text");

						log("imagelink - ", imageLink);
						log("hreflink - ", hrefLink);
						log("text - ", text);

						savePreference("ClubSIM_BANNER",
								"banner_hreflink#" + i,
								hrefLink);
						savePreference("ClubSIM_BANNER", "banner_text#" + i,
								text);

						loadBannerImage(imageLink, i);
					}

				} else if (result.equalsIgnoreCase("minorupdate")) {

					// Opens the app's store listing through ACTION_VIEW and closes the splash.
					DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							log("minor update download listener ", "");
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id="
											+ "com.obmemex.clubsim")));
							finish();
						}
					};

					// "Later" continues on the same path as noupdate: login if a sid exists,
					// otherwise store categories.
					DialogInterface.OnClickListener laterListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String sid = getPreference("ClubSIM_Login", "sid", "");

							if (!sid.equalsIgnoreCase("")) {
								requestLogin();
							} else {
								requestStoreCategory();
							}
						}
					};

					this.showConfirmDialog("",
							getResources().getString(
									R.string.force_update_message),
							getResources().getString(
									R.string.force_update_download),
							getResources().getString(
									R.string.minor_update_later),
							downloadListener, laterListener);

					// These run after the dialog is requested, so a missing key here still leaves
					// the dialog in place.
					String voucher_txn = action001Output.getString("abc_voucher_txn_link");
					String voucher_status = action001Output.getString("abc_voucher_status_link");
					String roaming_status = action001Output.getString("abc_roaming_status_link");

					savePreference("ClubSIM_Travel", "voucher_txn", voucher_txn);
					savePreference("ClubSIM_Travel", "voucher_status", voucher_status);
					savePreference("ClubSIM_Travel", "roaming_status", roaming_status);

					log("banners.length() - ", "" + banners.length());

					for (int i = 0; i < banners.length(); i++) {
						bannerImageDetails = banners.getJSONObject(i);
						String imageLink = bannerImageDetails
								.getString("imagelink");
						String hrefLink = bannerImageDetails
								.getString("hreflink");
						String text = bannerImageDetails.getString("text");

						log("imagelink - ", imageLink);
						log("hreflink - ", hrefLink);
						log("text - ", text);

						savePreference("ClubSIM_BANNER",
								"banner_hreflink#" + i,
								hrefLink);
						savePreference("ClubSIM_BANNER", "banner_text#" + i,
								text);

						loadBannerImage(imageLink, i);
					}
				} else if (result.equalsIgnoreCase("forceupdate")) {

					// The forced-update dialog has only this download action, and nothing on this
					// path requests login or store categories, so the chain goes no further.
					DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							log("minor update download listener ", "");
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id="
											+ "com.obmemex.clubsim")));
							finish();
						}
					};

					this.showAlertDialog("",
							getResources().getString(
									R.string.force_update_message),
							getResources().getString(
									R.string.force_update_download),
							downloadListener);

					String voucher_txn = action001Output.getString("abc_voucher_txn_link");
					String voucher_status = action001Output.getString("abc_voucher_status_link");
					String roaming_status = action001Output.getString("abc_roaming_status_link");

					savePreference("ClubSIM_Travel", "voucher_txn", voucher_txn);
					savePreference("ClubSIM_Travel", "voucher_status", voucher_status);
					savePreference("ClubSIM_Travel", "roaming_status", roaming_status);

					log("banners.length() - ", "" + banners.length());

					for (int i = 0; i < banners.length(); i++) {
						bannerImageDetails = banners.getJSONObject(i);
						String imageLink = bannerImageDetails
								.getString("imagelink");
						String hrefLink = bannerImageDetails
								.getString("hreflink");
						String text = bannerImageDetails.getString("text");

						log("imagelink - ", imageLink);
						log("hreflink - ", hrefLink);
						log("text - ", text);

						savePreference("ClubSIM_BANNER",
								"banner_hreflink#" + i,
								hrefLink);
						savePreference("ClubSIM_BANNER", "banner_text#" + i,
								text);

						loadBannerImage(imageLink, i);
					}
				} else if (code.equalsIgnoreCase("9999")) {

					log("ACTION -1: ", "-1 Error");
					this.showAlertDialog("", description, getResources().getString(
							R.string.dialog_ok_text), dismissListener);
				}
			} catch (JSONException e) {
				log("ACtION -1 - ", e.toString());
			}
		}

		else if (type == ActionType.ACTION240) {
			if (response.equalsIgnoreCase("") || response == null) {
				showError();
			} else {
				// The raw response body is stored unparsed for later use.
				savePreference("ClubSIM_STORE", "store_cat", response);

				// A zero delay still posts the navigation to the main looper, so it runs after
				// onResponse returns rather than inside it.
				new Handler().postDelayed(new Runnable() {

					public void run() {

						log("is first launch - ", ""
								+ getPrefBoolean("ClubSIM_TNC", "tncAccepted", false));

						// come MainActivity directly
						if (getPrefBoolean("ClubSIM_TNC",
								"tncAccepted", false)) {

							boolean isFromSMS = false;
							Intent mainIntent = null;

							// Deep Link from SMS
							try {
								// If the extras lack "isFromSMS", from is null and the exception
								// is caught, so isFromSMS stays false.
								Bundle b = getIntent().getExtras();

								if (b != null) {
									String from = b.getString("isFromSMS");

									if (from.equalsIgnoreCase("yes")) {
										isFromSMS = true;
									}
								}

							} catch (Exception e) {
								log("SplashActivity", "" + e);
							}

							if (isFromSMS) {
								log("SplashActivity isFromSMS", "pass");

								// With no stored sid, Login opens with a page_id extra; finish
								// isn't called on this path, so the splash stays below it.
								if (getPreference("ClubSIM_Login", "sid", "").equalsIgnoreCase("")) {

									Bundle b = new Bundle();
									mainIntent = new Intent();
									mainIntent.setClass(SplashActivity.this, Login.class);
									mainIntent.putExtra("page_id", 70000020);
									mainIntent.putExtras(b);
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(mainIntent);

								} else {

									String mrtlist = getPreference("ClubSIM_Login","mrtlist", "");
									log("mrtlist - ", mrtlist);

									// A substring test on the stored mrtlist string, not a parsed
									// lookup.
									if (mrtlist.contains("mrt")) {
										List<String> activationKeyList = new ArrayList<String>();

										// Collects map keys whose status equals, ignoring case,
										// one of four statuses.
										for (Map.Entry<String, String> entry : getMrtMap().entrySet()) {
											if (entry.getValue().equalsIgnoreCase("PENDING-FOR-ACTIVATE") || entry.getValue().equalsIgnoreCase("IN-PROGRESS") || entry.getValue().equalsIgnoreCase("DELIVERING") || entry.getValue().equalsIgnoreCase("ORDERED"))
												activationKeyList.add(entry.getKey());
										}

										// Profile opens only if there is an active SIM. Otherwise
										// an alert is shown and run returns early, skipping the
										// shared transition at the end.
										if (getActiveSimList().size() != 0) {
											mainIntent = new Intent(SplashActivity.this, Profile.class);
										} else {
											showAlertDialog(null, SplashActivity.this.getResources().getString(R.string.dialog_message_noactivatesim), SplashActivity.this.getResources().getString(R.string.dialog_ok_text), dismissListener);
											SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
											return;
										}
									} else {
										mainIntent = new Intent(SplashActivity.this, MainActivity.class);
									}

									// REORDER_TO_FRONT brings an existing instance of the target
									// activity forward instead of stacking a new one.
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(mainIntent);
									finish();
									SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								}
							} else {
								// A launch that isn't an SMS deep link always goes to
								// MainActivity.
								mainIntent = new Intent(SplashActivity.this, MainActivity.class);
								mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(mainIntent);

								finish();
							}

						}
						// for first time launch
						else {
							Intent tncIntent = new Intent(SplashActivity.this, TNC.class);
							tncIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(tncIntent);

							finish();
						}

						// Runs after every branch except the early return for a missing active
						// SIM.
						SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}, 0);
			}
		}

		else if (type == ActionType.ACTION160) {

			try {
				log("ACTION 160: ", response);
				JSONObject jsonResult = new JSONObject(response);

				String result = jsonResult.getString("result");
				String code = jsonResult.getString("code");
				String description = jsonResult.getString("description");

				// On success, thirteen fields go into one map and are saved together; a missing
				// key throws, and the catch shows an error instead.
				if (result.equalsIgnoreCase("success")) {
					String sid = jsonResult.getString("sid");
					String clubid = jsonResult.getString("clubid");
					String cpbal = jsonResult.getString("cpbal");
					String name = jsonResult.getString("name");
					String primrt = jsonResult.getString("primrt");
					String mrtlist = jsonResult.getString("mrtlist");
					String aftergraceperiod = jsonResult.getString("aftergraceperiod");
					String hkidkyc = jsonResult.getString("hkidkyc");
					String addressproofkyc = jsonResult.getString("addressproofkyc");
					String subscribedwelcomepack = jsonResult.getString("subscribedwelcomepack");

					HashMap<String, String> login = new HashMap<String, String>();
					login.put("result", jsonResult.getString("result"));
					login.put("code", code);
					login.put("description", description);
					login.put("sid", sid);
					login.put("clubid", clubid);
					login.put("cpbal", cpbal);
					login.put("name", name);
					login.put("primrt", primrt);
					login.put("mrtlist", mrtlist);
					login.put("aftergraceperiod", aftergraceperiod);
					login.put("hkidkyc", hkidkyc);
					login.put("addressproofkyc", addressproofkyc);
					login.put("subscribedwelcomepack", subscribedwelcomepack);

					savePreferences("ClubSIM_Login", login);
					log("update mrtlist - ", getPreference("ClubSIM_Login", "mrtlist", ""));

					this.requestStoreCategory();

				} else {
					// A failed login still moves on to store categories, so launch isn't blocked.
					this.requestStoreCategory();
				}

			} catch (JSONException e) {
				log("ACTION 160: ", "JSONException Fail" + e.toString());
				showError();
			}

		}
	}

	public void requestConfig() {

		// The stored count must parse as an integer; the default "0" makes the loop run zero
		// times.
		String num_of_banners = getPreference("ClubSIM_BANNER", "num_of_banner", "0");
		log("clear banner size - ", num_of_banners);
		// clear banner prefs
		int num_of_banners_int = Integer.parseInt(num_of_banners);
		for (int i = 0; i < num_of_banners_int; i++) {
			savePreference("ClubSIM_BANNER", "banner_hreflink#" + i, "");
			savePreference("ClubSIM_BANNER", "banner_text#" + i, "");
			// Also blanks banner_image#i alongside the two keys the config response writes.
			savePreference("ClubSIM_BANNER", "banner_image#" + i, "");
		}
		// The count stays 0 until a new config response saves the real number.
		savePreference("ClubSIM_BANNER", "num_of_banner", "0");

		final int actionNumber = -1;
		String lang = "";

		// Resolve SID
		String sid = getPreference("ClubSIM_Login", "sid", "");

		// Resolve Version code
		String ver = getAppVersion();

		// Resolve language code
		String localeLang = getLanguage();

		// Only "zh", ignoring case, maps to "chi"; every other locale sends "eng".
		if (localeLang.equalsIgnoreCase("zh")) {
			lang = "chi";
		} else {
			lang = "eng";
		}

		// Building request url
		String request_url = "?" + "action=" + actionNumber;
		request_url = request_url + "&lang=" + lang;
		request_url = request_url + "&platform=android";
		// With no session, this yields "&sid=". For example, an English launch produces the domain
		// followed by "?action=-1&lang=eng&platform=android&sid=&ver=" plus the version.
		request_url = request_url + "&sid=" + sid;
		request_url = request_url + "&ver=" + ver;
		request_url = getResources().getString(R.string.domain) + request_url;

		log("Action -1 request", request_url);

		// All parameters resolved, start http request
		RequestTask httpRequestTask = new RequestTask(this, this,
				ActionType.ACTION001, null);
		// The ACTION001 tag is the type that onResponse's config branch matches.
		httpRequestTask.execute(request_url);
	}

	public void requestStoreCategory() {

		final int actionNumber = 240;
		String lang = "";

		// Resolve SID
		String sid = getPreference("ClubSIM_Login", "sid", "");

		// Resolve Version code
		String ver = getAppVersion();

		// Resolve language code
		String localeLang = getLanguage();

		if (localeLang.equalsIgnoreCase("zh")) {
			lang = "chi";
		} else {
			lang = "eng";
		}

		// Building request url
		String request_url = "?" + "action=" + actionNumber;
		request_url = request_url + "&lang=" + lang;
		request_url = request_url + "&platform=android";
		request_url = request_url + "&sid=" + sid;
		request_url = request_url + "&ver=" + ver;
		// Built the same way as the config URL, with 240 as the action number and an ACTION240
		// tag.
		request_url = getResources().getString(R.string.domain) + request_url;

		log("Action " + actionNumber + " request", request_url);

		// All parameters resolved, start http request
		RequestTask httpRequestTask = new RequestTask(this, this,
				ActionType.ACTION240, null);
		httpRequestTask.execute(request_url);
	}

	/**
	 * Unlike the two GET requests, this sends a form POST from a parameter map that includes the
	 * base URL under "url" and omits "ver".
	 */
	public void requestLogin() {

		log("action 160", "pass");

		final int actionNumber = 160;

		// Resolve SID
		String sid = getPreference("ClubSIM_Login", "sid", "");

		// Post parameters
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", getResources().getString(R.string.domain));
		params.put("action", String.valueOf(actionNumber));
		params.put("platform", "android");
		params.put("sid", sid);

		String localeLang = getLanguage();
		if (localeLang.equalsIgnoreCase("zh")) {
			params.put("lang", "chi");

		} else {
			params.put("lang", "eng");
		}

		// All parameters resolved, start http post
		NetworkTask formPostTask = new NetworkTask(this, this,
				ActionType.ACTION160, getResources().getString(
						R.string.dialog_loading_message));
		formPostTask.execute(params);
	}

	/**
	 * Each extra is copied as a string only when a "type" key is present. An "ll_msg_in" type
	 * opens that screen, and the splash keeps going to requestConfig behind it. A null extra value
	 * throws NullPointerException, which is caught and printed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.splash);
		try {
			Bundle b = getIntent().getExtras();

			if (b != null) {
				HashMap<String, String> actionMap = new HashMap<String, String>();
				if (b.containsKey("type")) {
					Set<String> keys = b.keySet();
					Iterator<String> iterator = keys.iterator();

					while (iterator.hasNext()) {
						String key = iterator.next();
						actionMap.put(key, b.get(key).toString());
					}

					Intent lianlianIntent = new Intent();
					String message_type = actionMap.get("type");

					switch (message_type) {
						case "ll_msg_in":

							lianlianIntent.setClass(this, LianLianWebView.class);
							lianlianIntent.putExtra("lianlian_push_notification", actionMap);
							this.startActivity(lianlianIntent);
							this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							break;
						default:
							break;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		this.initWindow();

		// Starts the request chain; every later step is driven by onResponse.
		this.requestConfig();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sends this local broadcast on every resume, not only on the first launch.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CLUBSIM_PROFILE_BADGE_MESSAGE"));
	}

}
