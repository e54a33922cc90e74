/*
 * Landing page for the CNY campaign: builds a three-card horizontal picker and a start button that
 * checks the user's eligibility with the campaign server. Without a stored sid the button opens
 * page 70000064. Otherwise checkEligibility sends the KYC states and SIM values, and the CNY003
 * reply either opens CNYMain or shows the server's error text.
 */
package com.obmemex.clubsim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.DSVOrientation;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.CardItem;
import others.CardPickerAdapter;
import others.RequestTask;
import others.ResponseListener;

public class CNYFirstPage extends BaseActivity implements ResponseListener {
	private static int requestCode = 55535;
	String label = "";
	Button startButton;
	private DiscreteScrollView itemPicker;
	private Context context;

	@Override
	public void onResponse(String response, ActionType action) {
		// Empty or timed-out replies are ignored here, without any error dialog.
		if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout")) {
			return;
		}
		if (action == ActionType.CNY003) {
			log("CNY003 Eligibility - ", response);
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				// getBoolean and getString throw when a key is missing, which ends in showError.
				boolean eligible = json.getBoolean("eligible");
				String errorMessage = json.getString("errorMessage");
				if (eligible) {
					this.trackEvent("CNY-ELIGIBLE-PASS", "");
					this.openActivity(CNYMain.class, null);
				} else {
					this.trackEvent("CNY-ELIGIBLE-FAIL", "");
					// The dialog text is the errorMessage from the reply, so the server decides
					// what an ineligible user reads.
					this.showAlertDialog("", errorMessage, this.getResources().getString(R.string.dialog_ok_text), dismissListener);
				}
			} catch (JSONException e) {
				log("Error Eligibility - ", e.toString());
				this.showError();
			}
			return;
		}
	}

	public void setupStartButton() {
		this.setupHeader(70000064, new Bundle(), ContextCompat.getColor(this, R.color.cny_color2));
		this.refreshHeader();
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored sid skips the check and opens page 70000064, the same id given
				// to the header.
				if (CNYFirstPage.this.getPreference("ClubSIM_Login", "sid", "").equalsIgnoreCase("")) {
					CNYFirstPage.this.openPage(70000064, new Bundle());
					return;
				}
				CNYFirstPage.this.checkEligibility();
			}
		});
	}

	public void initPicker() {
		setupPicker();
	}

	public void checkEligibility() {
		String sid = getPreference("ClubSIM_Login", "sid", "");
		this.prepareRequest();
		String lang = (this.getLanguage().equalsIgnoreCase("zh") ? "zh" : "en");
		// Each KYC state falls back to "NONE" when it has never been stored.
		String hkidkyc = this.getPreference("ClubSIM_Login", "hkidkyc", "NONE");
		String addressproofkyc = this.getPreference("ClubSIM_Login", "addressproofkyc", "NONE");
		this.log("KYC - ID - ",hkidkyc);
		this.log("KYC - ADDRESS - ",addressproofkyc);
		this.getMrtMap();
		String mrtResult = "";
		for (Map.Entry<String, String> entry : this.getMrtMap().entrySet()) {
			mrtResult += ",";
			mrtResult += entry.getValue();
		}
		// Each value is prefixed with a comma, and then the first comma is removed: values "A" and
		// "B" give ",A,B" and then "A,B", while an empty map gives "".
		mrtResult = mrtResult.replaceFirst(",", "");
		log("mrtResult", mrtResult);
		String urlstring = "common/campaign-eligibility?" + "&sid=" + sid;
		urlstring += "&lang=" + lang;
		urlstring += "&idKyc=" + hkidkyc;
		urlstring += "&addrKyc=" + addressproofkyc;
		urlstring += "&simStatus=" + mrtResult;
		// The campaign path is appended to the cny_domain resource, not to the domain used by the
		// activation requests.
		urlstring = this.getResources().getString(R.string.cny_domain) + urlstring;
		log("checkEligibility request", urlstring);
		new RequestTask(this, this, ActionType.CNY003, this.getResources().getString(R.string.dialog_loading_message)).execute(urlstring);
	}

	public void setupPicker() {
		ArrayList<CardItem> cards = new ArrayList<CardItem>();
		// Builds three cards with ids 2, 3 and 4, titled "2", "3" and "4", all sharing one
		// drawable.
		for (int i = 2; i <= 4; i++) {
			cards.add(new CardItem(i, "" + i, "", R.drawable.game_image));
		}
		itemPicker = (DiscreteScrollView) this.findViewById(R.id.item_picker);
		itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
		// The adapter receives the context field, which onCreate must set before initPicker runs.
		itemPicker.setAdapter(new CardPickerAdapter(context, cards, true));
		itemPicker.setItemTransformer(new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
		        .build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initWindow();
		// Set before initPicker because setupPicker passes this field to the adapter.
		context = this;
		this.setContentView(R.layout.cny_first);
		this.setupToolbar(990001);
		this.setPageId(70000010);
		// The button must be found before setupStartButton attaches its listener.
		startButton = findViewById(R.id.cny_firstpage_startBtn);
		this.initPicker();
		this.setupStartButton();
		this.trackEvent("CNY-HOME-PAGE", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
