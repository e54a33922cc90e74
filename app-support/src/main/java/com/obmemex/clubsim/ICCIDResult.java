/*
 * Shows the outcome of a SIM activation from the bundle that ICCIDConfirmation builds, using
 * "result", "resultMrt" and "resultMessage". On a "success" result it shows the login ID and new
 * number, then refreshes the stored login profile through an ACTION160 request. It also records
 * the number as the selected MRT when none is stored. Otherwise it hides those views and shows the
 * server message. Both branches send the OK button to the same page, and onCreate reads the bundle
 * before onResume calls bindViews.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.ResponseListener;

public class ICCIDResult extends BaseActivity implements ResponseListener {

    /**
     * These are set in onCreate from the intent extras, read by bindViews, and left null when the
     * extras are missing.
     */
    String result, resultMrt,resultMessage;
    public Bundle extras;

    public void bindViews() {

        TextView loginIdTv = (TextView) findViewById(R.id.login_id_tv);
        TextView mrtTv = (TextView) findViewById(R.id.mobile_tv);
        TextView msgTv = (TextView) findViewById(R.id.iccid_result_message);

        // The comparison ignores case, matching how ICCIDConfirmation tests the server result.
        if (result.equalsIgnoreCase("success")) {

            showView(R.id.login_id_tv);
            showView(R.id.mobile_tv);

            loginIdTv.setText(getPreference("ClubSIM_LoginSetting", "loginID", ""));
            // The "xx" placeholder in the title resource is replaced by the new number.
            mrtTv.setText(getResources().getString(R.string.scan_iccid_mrt_title).replace("xx", resultMrt));
            final Button okBtn = (Button) findViewById(R.id.iccid_result_okBtn);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page id 70000010 is passed with an empty bundle; the failure branch uses the
                    // same target.
                    openPage(70000010, new Bundle());
                }
            });

            msgTv.setText(getResources().getString(R.string.scan_iccid_result_success));

            // This request is sent on every resume that lands in the success branch, because
            // bindViews runs from onResume.
            refreshLoginInfo();
            // store the new number as the selected MRT when none is selected yet
            if(getPreference("ClubSIM_selectedMRT", "selectedMRT", "").equalsIgnoreCase("")){
                savePreference("ClubSIM_selectedMRT", "selectedMRT", ""+ resultMrt);
            }
        } else {

            // login_id_title_tv is hidden here, and the success branch never calls showView on it.
            hideView(R.id.login_id_tv);
            hideView(R.id.mobile_tv);
            hideView(R.id.login_id_title_tv);
            msgTv.setText(resultMessage);
            final Button okBtn = (Button) findViewById(R.id.iccid_result_okBtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(70000010, new Bundle());
                }
            });


        }
    }


    /**
     * Sends action "160" to the domain resource with the stored sid, the platform and the language
     * ("chi" for "zh", otherwise "eng"). The reply arrives in onResponse as ACTION160.
     */
    public void refreshLoginInfo() {
        log("action 160", "pass");
        String actionType, platform, sid, lang;
        actionType = "160";
        sid = getPreference("ClubSIM_Login", "sid", "");


        platform = "android";
        if (getLanguage().equalsIgnoreCase("zh")) {
            lang = "chi";
        } else {
            lang = "eng";
        }


        HashMap<String, String> inputMap = new HashMap<String, String>();
        inputMap.put("url", getResources().getString(R.string.domain));
        inputMap.put("action", actionType);
        inputMap.put("platform", platform);
        inputMap.put("sid", sid);
        inputMap.put("lang", lang);


        NetworkTask task = new NetworkTask(this, this, ActionType.ACTION160, getResources().getString(R.string.dialog_loading_message));
        task.execute(inputMap);


    }

    @Override
    public void onResponse(String response, ActionType action) {

        // Empty or "timeout" replies show the error. For any action other than ACTION160, the
        // switch does nothing.
        if (!response.equalsIgnoreCase("") && !response.equalsIgnoreCase("timeout")) {
            switch (action) {


                case ACTION160:

                    try {
                        log("ACTION 160: ", response);


                        // Every key is read with getString, so a success reply missing any of them
                        // throws before savePreferences and nothing is stored. A non-success
                        // result is ignored without an error.
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("result");
                        String resultCode = json.getString("code");
                        String resultDescription = json.getString("description");
                        if (result.equalsIgnoreCase("success")) {

                            String sid = json.getString("sid");
                            String clubid = json.getString("clubid");
                            String cpbal = json.getString("cpbal");
                            String name = json.getString("name");
                            String primrt = json.getString("primrt");
                            String mrtlist = json.getString("mrtlist");

                            HashMap<String, String> inputMap = new HashMap<String, String>();
                            inputMap.put("result", json.getString("result"));
                            inputMap.put("code", resultCode);
                            inputMap.put("description", resultDescription);
                            inputMap.put("sid", sid);
                            inputMap.put("clubid", clubid);
                            inputMap.put("cpbal", cpbal);
                            inputMap.put("name", name);
                            inputMap.put("primrt", primrt);
                            inputMap.put("mrtlist", mrtlist);

                            String afterGracePeriod = json.getString("aftergraceperiod");
                            String hkidkyc_status = json.getString("hkidkyc");
                            String addressproofkyc_status = json.getString("addressproofkyc");
                            String subscribedwelcomepack = json.getString("subscribedwelcomepack");

                            inputMap.put("aftergraceperiod", afterGracePeriod);
                            inputMap.put("hkidkyc", hkidkyc_status);
                            inputMap.put("addressproofkyc", addressproofkyc_status);
                            inputMap.put("subscribedwelcomepack", subscribedwelcomepack);

                            // The whole map, including the refreshed sid and mrtlist, is written
                            // to the ClubSIM_Login file in one call.
                            savePreferences("ClubSIM_Login", inputMap);
                            log("update mrtlist - ", getPreference("ClubSIM_Login", "mrtlist", ""));

                        }
                    } catch (JSONException e) {
                        log("ACTION 160: ", "JSONException Fail" + e.toString());
                        showError();
                    }

                    break;
            }
        } else {
            showError();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Set View for Android Platform
        setContentView(R.layout.iccid_result);

        // try get Intent Bundle
        try {
            // Without extras, getExtras returns null; the exception is logged and the three fields
            // stay null.
            extras = getIntent().getExtras();
            result = extras.getString("result");
            resultMrt = extras.getString("resultMrt");
            resultMessage = extras.getString("resultMessage");

        } catch (Exception e) {
            log("get Bundle ", e.toString());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bind views and buttons
        bindViews();
    }
}
