/*
 * Shows the purchase-success screen for a store pack and then refreshes the stored login data.
 * onCreate reads the purchase details from the launching intent into the fields. buildContent then
 * inflates a checkout block and a pay-summary block, fills them from those fields, and themes the
 * screen by pack type. Finally it sends a network request whose reply reaches onResponse as
 * ACTION160; a successful reply is saved to the "ClubSIM_Login" preferences.
 */
package com.obmemex.clubsim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.ResponseListener;

public class Checkout extends BaseActivity implements ResponseListener {

	/**
	 * Purchase details copied from the intent extras in onCreate; chinaNumber has no default, so
	 * it stays null unless the extras supply it.
	 */
	String type = "", details = "", ref = "", expiry = "", normalPrice = "", cpPrice = "", chinaNumber;

	@Override
	public void onResponse(String result, ActionType action) {

		// Both an empty body and the literal "timeout" count as a failed call and only show the
		// generic error.
		if (!result.equalsIgnoreCase("") && !result.equalsIgnoreCase("timeout")) {

			if (action == ActionType.ACTION200) {

				// Delegates to the inherited checkResponse with page id 70000051 and an empty
				// bundle.
				checkResponse(result, 70000051, new Bundle());

			} else if (action == ActionType.ACTION160) {

				try {
					log("ACTION 160: ", result);
					JSONObject json = new JSONObject(result);
					String resultCode = json.getString("result");
					String code = json.getString("code");
					String description = json.getString("description");

					// Every field below is read with getString, which throws on a missing key.
					// Because all reads happen before savePreferences, a reply missing any key
					// saves nothing and shows the error instead. A non-"success" result silently
					// saves nothing.
					if (resultCode.equalsIgnoreCase("success")) {

						String mSID = json.getString("sid");
						String mcpID = json.getString("clubid");
						String mcpBal = json.getString("cpbal");
						String mName = json.getString("name");

						String primrt = json.getString("primrt");
						String mrtlist = json.getString("mrtlist");
						String aftergraceperiod = json.getString("aftergraceperiod");
						String hkidkyc = json.getString("hkidkyc");
						String addressproofkyc = json.getString("addressproofkyc");
						String subscribedwelcomepack = json.getString("subscribedwelcomepack");

						HashMap<String, String> rows = new HashMap<String, String>();

						rows.put("result", json.getString("result"));
						rows.put("code", code);
						rows.put("description", description);
						rows.put("sid", mSID);
						rows.put("clubid", mcpID);
						rows.put("cpbal", mcpBal);
						rows.put("name", mName);
						rows.put("primrt", primrt);
						rows.put("mrtlist", mrtlist);
						rows.put("aftergraceperiod", aftergraceperiod);
						rows.put("hkidkyc", hkidkyc);
						rows.put("addressproofkyc", addressproofkyc);
						rows.put("subscribedwelcomepack", subscribedwelcomepack);

						savePreferences("ClubSIM_Login", rows);

						// Reads the value back from preferences to confirm the save.
						log("update mrtlist - ", getPreference("ClubSIM_Login", "mrtlist", ""));

					}

				} catch (JSONException e) {
					log("ACTION 160: ", "JSONException Fail" + e.toString());

					showError();

				}

			}

		} else {

			showError();

		}

	}

	public void buildContent() {

		LinearLayout dlcLinear = (LinearLayout) findViewById(R.id.dynamic_linear_content_ll);
		ArrayList<View> mViewList = new ArrayList<View>();

		// Stay 0 and "" unless a type branch below sets them. For "wc2018", packTitle is never
		// set, so the summary starts with an empty title line.
		int backgroundResId = 0, iconResId = 0;
		String packTitle = "";

		// Runs once, so the list holds exactly two views: checkout_content at index 0 and
		// paysummary_content at index 1.
		for (int i = 0; i < 1; i++) {

			View view = getLayoutInflater().inflate(R.layout.checkout_content, null);
			View view2 = getLayoutInflater().inflate(R.layout.paysummary_content, null);

			mViewList.add(view);
			mViewList.add(view2);

		}

		for (int i = 0; i < mViewList.size(); i++) {

			// Each view is attached before it is filled. Both lookups go through the view itself,
			// not the activity.
			dlcLinear.addView(mViewList.get(i));

			// Odd entries are the pay summary views
			if (i % 2 != 0) {

				if (type.equalsIgnoreCase("game")) {

					trackEvent("STORE-GAME-CONGRATS", "");

					packTitle = getResources().getString(R.string.gamepack_title);
					backgroundResId = R.drawable.rounded_top_bluegreen;
					iconResId = R.drawable.icon_game_pack;

				} else if (type.equalsIgnoreCase("data")) {

					trackEvent("STORE-DATA-CONGRATS", "");

					packTitle = getResources().getString(R.string.data_pack_title);
					backgroundResId = R.drawable.rounded_top_orange;
					iconResId = R.drawable.icon_data_pack;

				} else if (type.equalsIgnoreCase("entertainment")) {

					trackEvent("STORE-ENTERTAINMENT-CONGRATS", "");

					packTitle = getResources().getString(R.string.store_entertainment_pack_title);
					backgroundResId = R.drawable.rounded_top_purple;
					iconResId = R.drawable.icon_entertainment_pack;

				} else if (type.equalsIgnoreCase("voice")) {

					trackEvent("STORE-VOICE-CONGRATS", "");

					packTitle = getResources().getString(R.string.store_voice_pack_title);
					backgroundResId = R.drawable.rounded_top_green;
					iconResId = R.drawable.icon_voice_pack;

				} else if (type.equalsIgnoreCase("voice_idd")) {

					trackEvent("STORE-IDD-CONGRATS", "");

					packTitle = getResources().getString(R.string.store_voice_pack_title);
					backgroundResId = R.drawable.rounded_top_green;
					iconResId = R.drawable.idd_icon;

				} else if (type.contains("travel")) {

					if (type.toLowerCase().contains("macau")) {

						trackEvent("STORE-TRAVEL-MACAU-CONGRATS", "");

						packTitle = getResources().getString(R.string.travelpack_macau_datapack_title);

					} else {

						trackEvent("STORE-TRAVEL-WORLDWIDE-CONGRATS", "");

						packTitle = getResources().getString(R.string.travelpack_international_datapack_title);

					}

					backgroundResId = R.drawable.rounded_top_orange2;
					iconResId = R.drawable.icon_travel_pack;

				} else if (type.equalsIgnoreCase("sport")) {

					trackEvent("STORE-SPORT-CONGRATS", "");

					packTitle = getResources().getString(R.string.sport_pack_title);
					backgroundResId = R.drawable.rounded_top_yellowgreen;
					iconResId = R.drawable.icon_sport;

				}

				else if (type.equalsIgnoreCase("education")) {

					trackEvent("STORE-EDUCATION-CONGRATS", "");
					packTitle = getResources().getString(R.string.education_pack_title);
					backgroundResId = R.drawable.rounded_top_blue;
					iconResId = R.drawable.icon_entertainment_pack;

				}

				else if (type.equalsIgnoreCase("magazine")) {

					trackEvent("STORE-MAGAZINE-CONGRATS", "");
					packTitle = getResources().getString(R.string.store_magazine_pack_title);

					backgroundResId = R.drawable.rounded_top_purple2;

					iconResId = R.drawable.icon_entertainment_pack;

				}

				else if (type.equalsIgnoreCase("music")) {

					trackEvent("STORE-MUSIC-CONGRATS", "");
					packTitle = getResources().getString(R.string.store_music_pack_title);

					backgroundResId = R.drawable.rounded_top_bluegreen2;

					iconResId = R.drawable.icon_entertainment_pack;

				}

				else if (type.equalsIgnoreCase("wc2018")) {

					trackEvent("STORE-WORLDCUP-CONGRATS", "");

					backgroundResId = R.drawable.rounded_top_bluegreen;
					iconResId = R.drawable.icon_game_pack;

				}

				String acquiredText = getResources().getString(R.string.checkbox_acquired_title);

				TextView top = (TextView) mViewList.get(i).findViewById(R.id.content_top_tv);
				top.setText(acquiredText);
				top.setBackgroundResource(backgroundResId);

				ImageView packImg = (ImageView) mViewList.get(i).findViewById(R.id.content_image);

				// The preference key is the type plus "_icon", except "voice_idd", which maps to
				// "voice_icon_idd". For example, "data" looks up "data_icon". A stored Base64
				// image takes priority over the bundled drawable.
				String packIcon = getPreference("ClubSIM_STORE_AVATAR",
						type.equalsIgnoreCase("voice_idd") ? "voice_icon_idd" : type + "_icon", "");

				if (packIcon.length() > 0) {

					log("packIcon pass", "" + type);

					byte[] decodedString = Base64.decode(packIcon, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					packImg.setImageBitmap(decodedByte);

				} else {

					packImg.setImageResource(iconResId);

				}

				TextView mContentTV2 = (TextView) mViewList.get(i).findViewById(R.id.content_tv);

				// The pricing template has "xx" replaced by normalPrice and "yy" by cpPrice. The
				// expiry line is appended only when expiry is non-empty.
				if (expiry.equalsIgnoreCase("")) {

					mContentTV2.setText(packTitle + "\n" + getResources().getString(R.string.checkout_pricing).replace("xx", normalPrice).replace("yy", cpPrice));

				} else {

					mContentTV2.setText(packTitle
							+ "\n"
							+ getResources().getString(R.string.checkout_pricing).replace("xx", normalPrice).replace("yy", cpPrice) + "\n"
							+ getResources().getString(R.string.checkout_expiryon).replace("xx", expiry));

				}

			} else {

				// The success text is filled only when a reference number was passed.
				if (!ref.equalsIgnoreCase("")) {

					TextView mContentTV1 = (TextView) mViewList.get(i).findViewById(R.id.checkout_content_tv2);
					mContentTV1.setText(getResources().getString(R.string.checkout_success_details) + "\n" + getResources().getString(R.string.ref_number_text) + ref);

					if (chinaNumber != null) {
						// When chinaNumber is present, it overwrites the text just set with a
						// formatted message taking ref and chinaNumber as arguments.
						mContentTV1.setText(getString(R.string.purchase_success_msg_lianlian, ref, chinaNumber));
					}

				}

			}

		}

		// Colours are chosen again here because the card styling above covers only the pay-summary
		// view, while this applies to the whole screen. From "travel" onward the tests match
		// substrings, and any unmatched type falls back to bluegreen.
		int color1 = 0;

		if (type.equalsIgnoreCase("game")) {

			color1 = ContextCompat.getColor(this, R.color.bluegreen);

		} else if (type.equalsIgnoreCase("data")) {

			color1 = ContextCompat.getColor(this, R.color.orange);

		} else if (type.equalsIgnoreCase("entertainment")) {

			color1 = ContextCompat.getColor(this, R.color.purple);

		} else if (type.equalsIgnoreCase("voice") || type.equalsIgnoreCase("voice_idd")) {

			color1 = ContextCompat.getColor(this, R.color.green);

		} else if (type.contains("travel")) {

			color1 = ContextCompat.getColor(this, R.color.orange2);

		} else if (type.contains("sport")) {

			color1 = ContextCompat.getColor(this, R.color.yellowgreen);

		}

		else if (type.contains("education")) {

			color1 = ContextCompat.getColor(this, R.color.blue);

		}

		else if (type.contains("magazine")) {

			color1 = ContextCompat.getColor(this, R.color.purple3);

		}

		else if (type.contains("music")) {

			color1 = ContextCompat.getColor(this, R.color.bluegreen4);

		}

		else {

			color1 = ContextCompat.getColor(this, R.color.bluegreen);

		}

		setThemeColor(color1);

		refreshHeader();

		// Fires the ACTION160 request after the content is drawn; its reply is handled
		// asynchronously in onResponse.
		requestMrtList();

		Button mOkButton = (Button) findViewById(R.id.checkout_okBtn);
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens page 70000010, the same id this screen registers in onCreate.
				openPage(70000010, new Bundle());
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();

		setContentView(R.layout.checkout);

		// If the intent has no extras, getExtras returns null and the exception is swallowed, so
		// the fields keep their defaults.
		try {

			Bundle extras = getIntent().getExtras();
			type = extras.getString("type");
			details = extras.getString("details");
			ref = extras.getString("ref");
			expiry = extras.getString("expiry");
			cpPrice = extras.getString("options_cpprice");
			normalPrice = extras.getString("options_normalprice");
			chinaNumber = extras.getString("china_number");

		} catch (Exception e) {

		}

		setupToolbar(990000);

		setPageId(70000010);

		// Must run after setContentView, because it looks up views in the checkout layout.
		buildContent();

	}

	/**
	 * Not calling super makes the system back action do nothing, so the OK button is the only way
	 * off this screen.
	 */
	@Override
	public void onBackPressed() {

		// Back navigation is disabled on this screen

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Uses the session id saved at login, or an empty string if none is stored. The device
	 * language "zh" becomes "chi" and any other value becomes "eng".
	 */
	public void requestMrtList() {

		log("action 160", "pass");
		String sid = getPreference("ClubSIM_Login", "sid", "");

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", getResources().getString(R.string.domain));
		param.put("action", "160");
		param.put("platform", "android");
		param.put("sid", sid);

		String lang = getLanguage();
		lang = lang.equalsIgnoreCase("zh") ? "chi" : "eng";

		param.put("lang", lang);

		// This activity is passed as both the context and the listener, so the reply comes back to
		// onResponse tagged ACTION160.
		NetworkTask networkTask = new NetworkTask(this, this, ActionType.ACTION160, getResources().getString(R.string.dialog_loading_message));
		networkTask.execute(param);

	}

}
