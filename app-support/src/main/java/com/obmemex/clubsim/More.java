/*
 * An Android screen for a "More" menu. onCreate inflates the layout, sets the toolbar and page id,
 * then calls setupButtons, which attaches click handlers for logout, transaction history, club
 * info and settings. The logout button is shown only when a non-empty session id is stored at
 * setup time. onResume records a tracking event and the current chat module on every resume.
 * onResponse reads ACTION110 JSON replies and calls onAction110Success when the result is
 * "success".
 */
package com.obmemex.clubsim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class More extends BaseActivity implements ResponseListener {

	public More() {
	}

	@Override
	public void onResponse(String json,ActionType actionType){

		// Empty and "timeout" replies count as transport failures and are handled before any
		// parsing. The match ignores case.
		if (json.equalsIgnoreCase("") || json.equalsIgnoreCase("timeout")) {

			showError();

		}else{

			switch (actionType) {
				case ACTION110:
					try {
						log("ACTION 110: ",json);

						JSONObject profileInfoObj = new JSONObject(json);
						// getString throws JSONException when any of these three keys is missing,
						// so such a reply shows the error even if it would have been a success.
						String result = profileInfoObj.getString("result");
						String code = profileInfoObj.getString("code");
						String description = profileInfoObj.getString("description");
						
						// Any other result value, compared without regard to case, returns quietly
						// with no error shown.
						if (result.equalsIgnoreCase("success")) {

							onAction110Success();
						}
						
						// The return skips the break, so only a JSONException path reaches it.
						// Other action types leave the switch with no effect.
						return;
						
					} catch (JSONException e) {

						showError();

					}

					break;
			}
		}
	}
	
	
	public void setupButtons(){

		// The header uses the same page id that onCreate passes to setPageId.
		setupHeader(70000040, new Bundle(), android.support.v4.content.ContextCompat.getColor(this, R.color.purple));

		refreshHeader();

		// The session id is read once here, so the logout button's visibility is fixed when
		// setupButtons runs. onResume does not call it again.
		final String sid = getPreference("ClubSIM_Login", "sid", "");

		final Button logout_btn = (Button) findViewById(R.id.logoutBtn);

		if (!sid.equalsIgnoreCase("")) {
			showView(R.id.logoutBtn);

			logout_btn.setOnClickListener(new Button.OnClickListener() {


				public void onClick(View v) {

					trackEvent("MORE-LOGOUT", "");

					// If no club id was stored, the empty default is passed to unregisterClub
					// unchanged.
					String clubId = getPreference("ClubSIM_Login", "clubid", "");

					unregisterClub(clubId);

					clearLoginSession();

					// Stores -1, not 0, as the message badge count before the logout finishes.
					putPrefInt("CLUBSIM_SETTING", "CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE", -1);

					finishLogout();

				}

			});
		}else{
			hideView(R.id.logoutBtn);
		}



		final Button transaction_history_btn = (Button) findViewById(R.id.transactionHistoryBtn);
		transaction_history_btn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				// Unlike logout, this handler reads the session id again at click time, so a login
				// made after setup is picked up.
				final String sid = getPreference("ClubSIM_Login", "sid", "");
				if (!sid.equalsIgnoreCase("")) {

					openActivity(TransactionHistory.class, null);

				}else{

					Bundle extras = new Bundle();

					openPage(7000041, extras);

				}

			}

		});
		
		
		final Button club_info_btn = (Button) findViewById(R.id.clubInfoBtn);
		club_info_btn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v){

				trackEvent("MORE-THE_CLUB_INFO", "");

				// Open The Club app, or its store page when it is not installed
				String packagename = "com.obmemex.theclub";
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher activity, which selects the store-page fallback.
				Intent linkIntent = getPackageManager().getLaunchIntentForPackage(packagename);

				if (linkIntent == null) {
					linkIntent = new Intent(Intent.ACTION_VIEW);
					linkIntent.setData(Uri.parse("market://details?id=" + packagename));
				}

				// NEW_TASK starts the other app in its own task rather than on top of this one.
				linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(linkIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}

		});

		
		final Button setting_btn = (Button) findViewById(R.id.settingsBtn);
		setting_btn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v){

				trackEvent("MORE-SETTINGS", "");

				final Bundle bundle = new Bundle();
				bundle.putBoolean("changeLang", false);

				openActivity(Setting.class, bundle);

			}

		});

	
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();

		setContentView(R.layout.more);

		setupToolbar(990001);

		setPageId(70000040);

		// setupButtons must come after setContentView, because findViewById returns null until the
		// layout is inflated.
		setupButtons();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the return from screens opened by the buttons.
		trackEvent("STORE-MORE", "");
		savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_MORE");
	}



}
