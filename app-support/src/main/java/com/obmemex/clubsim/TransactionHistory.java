/*
 * Fetches the user's transaction history and lists it. onResume sends an action-220 request on the
 * first resume and again after a session change, and it shows a loading header. RequestTask then
 * calls onResponse, which turns the "history" array into TransactionHistoryItem rows. Those rows
 * are set on the ListView that onCreate looks up.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;
import others.TransactionHistoryAdapter;
import others.TransactionHistoryItem;

public class TransactionHistory extends BaseActivity implements ResponseListener {

	ListView historyList;
	/**
	 * Session key taken at the last request; an empty value means no request has been made yet.
	 */
	String sessionKey = "";

	public TransactionHistory() {
		super();
	}

	/**
	 * An empty or "timeout" result shows the error and stops. Any other result must also be an
	 * action-220 reply that passes checkResponse before it is parsed.
	 */
	@Override public void onResponse(String result, ActionType actionType) {
		if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("timeout")) {
			showError();
			return;
		}
		// checkResponse gets page id 7000041, the same id showHistoryLoading uses for the header.
		if (actionType == ActionType.ACTION220 && checkResponse(result, 7000041, new Bundle())) {
			ArrayList<TransactionHistoryItem> historyItems = new ArrayList<TransactionHistoryItem>();
			TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(this, historyItems);
			try {
				log("ACTION210 - ", result);
				JSONObject json = new JSONObject(result);
				String outputResult = json.getString("result");
				String code = json.getString("code");
				String description = json.getString("description");
				// optJSONArray returns null when "history" is absent. The loop's null check then
				// leaves the list empty instead of throwing.
				JSONArray history = json.optJSONArray("history");
				for (int i = 0; history != null && i < history.length(); i++) {
					JSONObject smallnode = history.getJSONObject(i);
					String datetime = smallnode.getString("datetime");
					String name = smallnode.getString("name");
					String payby = smallnode.getString("payby");
					String price = smallnode.getString("price");
					historyItems.add(new TransactionHistoryItem(datetime, name, price, payby));
				}
			} catch (JSONException e) {
				log("ACTION 210: ", "JSONException Fail" + e.toString());
				showError();
			}
			// This runs even after a JSONException, so the ListView gets an adapter whenever the
			// reply passed checkResponse.
			historyList.setAdapter(adapter);
		}
	}

	public void showHistoryLoading() {
		setupHeader(7000041, new Bundle(), ContextCompat.getColor(this, R.color.pink));
		refreshHeader();
	}

	/**
	 * mrt is sent only when a sid is stored, and values are appended to the URL as they are.
	 * Example: with no login and language "zh", the query is
	 * "?action=220&lang=chi&platform=android&sid=&mrt=", added after the domain resource.
	 */
	public void requestHistory() {
		String sid = getPreference("ClubSIM_Login", "sid", "");
		String mrt = "";
		if (!sid.equalsIgnoreCase("")) {
			mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
		}
		String lang = "eng";
		String actionParam = "220";
		if (getLanguage().equalsIgnoreCase("zh")) {
			lang = "chi";
		}
		String handleUrl = "?";
		handleUrl += "action=" + actionParam;
		handleUrl += "&lang=" + lang;
		handleUrl += "&platform=android";
		handleUrl += "&sid=" + sid;
		handleUrl += "&mrt=" + mrt;
		String requestUrl = getResources().getString(R.string.domain) + handleUrl;
		log("Action 220 request - ", requestUrl);
		RequestTask task = new RequestTask(this, this, ActionType.ACTION220, getResources().getString(R.string.dialog_loading_message));
		task.execute(requestUrl);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		setContentView(R.layout.tranactionhistory);
		setupToolbar(990001);
		setPageId(70000040);
		historyList = (ListView) findViewById(R.id.tranactionhistory_listview);
	}

	@Override protected void onResume() {
		super.onResume();
		// sessionKey is stored on each request. Later resumes request again whenever
		// isSessionChanged reports a change against that key.
		if (sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey)) {
			sessionKey = getSessionKey();
			trackScreen("MORE_TRANSACTION_HISTORY","");
			requestHistory();
			showHistoryLoading();
		}
	}
}
