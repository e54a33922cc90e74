/*
 * Shows a camera-result screen and, as it opens, refreshes the signed-in club account from the
 * server. onCreate sends an action-160 request carrying the stored sid and language, and
 * onResponse handles the reply. On a success result, onResponse copies the account fields into the
 * ClubSIM_Login preference group, the same group requestClubInfo reads the sid from. The OK button
 * leads to page 70000010 whether or not the refresh has finished.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.ResponseListener;

public class CameraResult extends BaseActivity implements ResponseListener{

    @Override
    public void onResponse(String result, ActionType type) {


        // An empty reply, or the text timeout in any letter case, counts as a failed request. It
        // only shows the error, and nothing is parsed or saved.
        if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("timeout")) {


            showError();


        } else {
        // Only replies tagged ACTION160 are handled; a reply of any other type passes through
        // without effect.
        if (type == ActionType.ACTION160) {
                try {
                    log("ACTION 160: ", result);
                    JSONObject obj = new JSONObject(result);
                    String result_str = obj.getString("result");
                    String code_str = obj.getString("code");
                    String desc_str = obj.getString("description");
                    // The check ignores case. A reply whose result is anything other than success
                    // is parsed but neither saved nor reported, so the stored login values stay as
                    // they were.
                    if (result_str.equalsIgnoreCase("success")) {

                        // getString throws JSONException when a key is missing. Every key is read
                        // before savePreferences, so a partial reply never writes a partial set from
                        // here.
                        String sid_str = obj.getString("sid");
                        String clubid_str = obj.getString("clubid");
                        String cpbal_str = obj.getString("cpbal");
                        String name_str = obj.getString("name");
                        String primrt_str = obj.getString("primrt");
                        String mrtlist_str = obj.getString("mrtlist");

                        // The map holds thirteen keys, each named as in the reply, so
                        // savePreferences writes them under those names into ClubSIM_Login. Later
                        // reads, such as the sid in requestClubInfo and the mrtlist logged below,
                        // depend on these names.
                        HashMap<String, String> sharedPrefList = new HashMap<String, String>();
                        sharedPrefList.put("result", obj.getString("result"));
                        sharedPrefList.put("code", code_str);
                        sharedPrefList.put("description", desc_str);
                        sharedPrefList.put("sid", sid_str);
                        sharedPrefList.put("clubid", clubid_str);
                        sharedPrefList.put("cpbal", cpbal_str);
                        sharedPrefList.put("name", name_str);
                        sharedPrefList.put("primrt", primrt_str);
                        sharedPrefList.put("mrtlist", mrtlist_str);

                        String aftergraceperiod_str = obj.getString("aftergraceperiod");
                        String hkidkyc_str = obj.getString("hkidkyc");
                        String addressproofkyc_str = obj.getString("addressproofkyc");
                        String subscribedwelcomepack_str = obj.getString("subscribedwelcomepack");

                        sharedPrefList.put("aftergraceperiod", aftergraceperiod_str);
                        sharedPrefList.put("hkidkyc", hkidkyc_str);
                        sharedPrefList.put("addressproofkyc", addressproofkyc_str);
                        sharedPrefList.put("subscribedwelcomepack", subscribedwelcomepack_str);

                        savePreferences("ClubSIM_Login", sharedPrefList);

                        log("update mrtlist - ", getPreference("ClubSIM_Login", "mrtlist", ""));

                    }
                } catch (JSONException e) {
                    // Any missing key or malformed body ends here and shows the same error as a
                    // timeout.
                    log("ACTION 160: ", "JSONException Fail" + e.toString());
                    showError();
                }
        }
    }
    }

    public void initUi(){

        Bundle backBundle = new Bundle();
        int color = ContextCompat.getColor(this, R.color.purple);
        setupHeader(70000063 , backBundle, color);
        refreshHeader();

        Button okBtn = (Button)findViewById(R.id.cameraresult_okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button does not wait for the club-info request; it opens page 70000010,
                // the same id this screen passes to setPageId.
                openPage(70000010, new Bundle());
            }
        });
    }

    /**
     * Builds the action-160 request. The sid comes from the ClubSIM_Login group that onResponse
     * rewrites. lang is chi when the app language is zh, and eng for any other language.
     */
    public void requestClubInfo(){

        log("action 160","pass");



        String sid = getPreference("ClubSIM_Login","sid","");

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("url",getResources().getString(R.string.domain));
        params.put("action", "160");
        params.put("platform", "android");
        params.put("sid", sid);
        String lang = (getLanguage().equalsIgnoreCase("zh"))?"chi":"eng";
        params.put("lang", lang);

        // This activity is passed both as the context and as the listener, with ACTION160 as the
        // tag that onResponse checks, along with the loading message string.
        NetworkTask task = new NetworkTask(this,this,ActionType.ACTION160,this.getResources().getString(R.string.dialog_loading_message));
        task.execute(params);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.cameraresult);
        setupToolbar(990001);
        setPageId(70000010);
        // The request starts before the UI is bound. Its reply arrives later through
        // onResponse.
        requestClubInfo();
        initUi();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
