/*
 * Lets a signed-in user activate a SIM by number, then refreshes the stored account data and shows
 * the outcome in ActivationSIMResult. On each resume, setupViews wires the activate button, which
 * checks the typed number and passes it to requestAction900. requestAction900 keeps the number in
 * the mrt field. onResponse sends action 900 replies to handleAction900Response, and on success
 * saveSelectedMrt starts action 160. The action 160 reply is copied into the "ClubSIM_Login"
 * preferences before the success screen opens, so the mrt field set at the start is what both
 * result screens display.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.RequestTask;
import others.ResponseListener;

public class ActivationSIM extends BaseActivity implements ResponseListener {
	/**
	 * Number last submitted for activation; set by requestAction900 and read again when either
	 * reply opens the result screen, because the result bundles take the number from here rather
	 * than from the reply.
	 */
	String mrt = "";
	
	public void requestAction900(String mrt) {
		this.mrt = mrt;
		String sid = getPreference("ClubSIM_Login", "sid", "");
		// Any language matching "zh" regardless of case maps to "chi"; every other language, such
		// as "en", sends "eng".
		String lang = (this.getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng");
		String urlstring = "?"+"action="+"900";
		urlstring += "&lang="+lang;
		urlstring += "&platform="+"android";
		urlstring += "&sid="+sid;
		urlstring += "&mrt="+mrt;
		// The query goes after the domain string resource, giving domain +
		// "?action=900&lang=eng&platform=android&sid=...&mrt=..." with each value appended as it
		// stands.
		urlstring = this.getResources().getString(R.string.domain)+urlstring;
		log("Action 900 request", urlstring);
		new RequestTask(this, this, ActionType.ACTION900,
				this.getResources().getString(R.string.dialog_loading_message)).execute(urlstring);
	}

	@Override
	public void onResponse(String response, ActionType action) {
		// An empty body or the literal text "timeout" counts as a failed call for both actions and
		// only shows the error.
		if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout")) {
			this.showError();
			return;
		}
		if (action == ActionType.ACTION900) {
			this.handleAction900Response(response);
			return;
		}
		// Replies tagged with any other action are dropped without feedback.
		if (action != ActionType.ACTION160) {
			return;
		}
		try {
			this.log("ACTION 160: ", response);
			// getString throws JSONException when a key is absent, so a reply missing any field
			// read below skips the save and ends in showError after the catch.
			JSONObject json = new JSONObject(response);
			String result = json.getString("result");
			String code = json.getString("code");
			String description = json.getString("description");
			// A parsed reply whose result is not "success" returns here without an error dialog
			// and leaves the activity open.
			if (!result.equalsIgnoreCase("success")) {
				return;
			}
			String sid = json.getString("sid");
			String clubid = json.getString("clubid");
			String cpbal = json.getString("cpbal");
			String name = json.getString("name");
			String primrt = json.getString("primrt");
			String mrtlist = json.getString("mrtlist");
			HashMap<String, String> userInfoMap = new HashMap<String, String>();
			userInfoMap.put("result", json.getString("result"));
			userInfoMap.put("code", code);
			userInfoMap.put("description", description);
			userInfoMap.put("sid", sid);
			userInfoMap.put("clubid", clubid);
			userInfoMap.put("cpbal", cpbal);
			userInfoMap.put("name", name);
			userInfoMap.put("primrt", primrt);
			userInfoMap.put("mrtlist", mrtlist);


			//kyc status
			String after_grace_period = json.getString("aftergraceperiod");
			String hkidKyc = json.getString("hkidkyc");
			String addressproofkyc = json.getString("addressproofkyc");
			String subscribedwelcomepack = json.getString("subscribedwelcomepack");
			userInfoMap.put("aftergraceperiod", after_grace_period);
			userInfoMap.put("hkidkyc", hkidKyc);
			userInfoMap.put("addressproofkyc", addressproofkyc);
			userInfoMap.put("subscribedwelcomepack", subscribedwelcomepack);
			//kyc status end

			savePreferences("ClubSIM_Login", userInfoMap);
			log("update mrtlist - ", this.getPreference("ClubSIM_Login", "mrtlist", ""));
			Bundle bundle = new Bundle();

			// The bundle values here are fixed: the number comes from the mrt field and the result
			// is always "success".
			bundle.putString("active_mrt", this.mrt);
			bundle.putString("active_result", "success");
			this.openActivity(ActivationSIMResult.class, bundle);
			// Finishing removes this screen, so backing out of the result screen does not return
			// to the activation form.
			this.finish();
			this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			return;
		}
		catch (JSONException e) {
			log("ACTION 160: ", "JSONException Fail" + e.toString());
		}
		this.showError();
		
	}

	public void handleAction900Response(String response) {
		try {
			log("ACTION 230: ", response);
			JSONObject json = new JSONObject(response);
			String result = json.getString("result");
			String code = json.getString("code");
			String description = json.getString("description");
			// A non-success reply goes straight to the result screen marked "fail" and never
			// starts action 160, so the stored account data stays unchanged.
			if (!result.equalsIgnoreCase("success")) {
				Bundle bundle = new Bundle();
				bundle.putString("active_mrt", mrt);
				bundle.putString("active_result", "fail");
				this.openActivity(ActivationSIMResult.class, bundle);
				this.finish();
				this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return;
			}
			// Success opens no screen yet; the result screen is opened by the action 160 handler
			// once the refreshed account data is saved.
			this.saveSelectedMrt(mrt);
			return;
		}
		catch (JSONException e) {
			log("ACTION 900: ", "JSONException Fail" + e.toString());
			this.showError();
			return;
		}
	}

	public void saveSelectedMrt(String simnumber) {
		this.requestAction160();
		// The number is stored in its own preference file, separate from the login data that
		// action 160 overwrites.
		this.savePreference("ClubSIM_selectedMRT", "selectedMRT", simnumber+"");
	}

	public void setupViews() {
		// Rerun on every resume, so the shown club id follows the latest saved login data.
		setTextById(R.id.activationbox_loginid_tv, getPreference("ClubSIM_Login", "clubid", ""));
		final Button activationbox_activate_Btn = (Button) this.findViewById(R.id.activationbox_activate_Btn);
		Button activationbox_later_Btn = (Button) this.findViewById(R.id.activationbox_later_Btn);
		
		final EditText activationbox_mrt_et = (EditText) this.findViewById(R.id.activationbox_mrt_mrt_et);
		
		activationbox_activate_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 19 check.
				if(activationbox_mrt_et.getText().toString().equalsIgnoreCase("") || activationbox_mrt_et.getText().toString().length() > 8 || activationbox_mrt_et.getText().toString().startsWith("19")){
					// Reached when the field is empty, longer than eight characters, or starts
					// with "19": "19123456" and "123456789" are both refused, while "12345678"
					// goes on to action 900.
					showAlertDialog("", ActivationSIM.this.getResources().getString(R.string.activation_activate_empty), ActivationSIM.this.getResources().getString(R.string.dialog_ok_text), dismissListener);	
				}else{
					ActivationSIM.this.requestAction900(activationbox_mrt_et.getText().toString());
				}
			}
		});

		activationbox_later_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later simply closes the screen with a fade and sends no request.
				ActivationSIM.this.finish();
				ActivationSIM.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

	}

	public void requestAction160() {
		this.log("action 160", "pass");
		String sid = getPreference("ClubSIM_Login", "sid", "");
		HashMap<String, String> map = new HashMap<String, String>();
		// Unlike action 900, this request is built as a key/value map with the base URL under
		// "url" and handed to NetworkTask.
		map.put("url", this.getResources().getString(R.string.domain));
		map.put("action", "160");
		map.put("platform", "android");
		map.put("sid", sid);
		map.put("lang", (this.getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng"));
		new NetworkTask(this, this, ActionType.ACTION160,
				this.getResources().getString(R.string.dialog_loading_message)).execute(map);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initWindow();
		this.setContentView(R.layout.activationbox);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the current module in "ClubSIM_chat_module" each time the screen comes back to
		// the front.
		this.savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_SIM_ACTV");
		// Called from onResume rather than onCreate, so the listeners and the club id are set
		// again after every return to this screen.
		this.setupViews();
	}

	
}
