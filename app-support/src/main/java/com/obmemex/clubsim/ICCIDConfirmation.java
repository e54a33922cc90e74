/*
 * Confirms a SIM activation before sending it. The screen shows the logged-in ID, the ICCID and an
 * optional welcome-pack message, all taken from the launching intent. On confirm, a "QRCODE"
 * activation posts the scanned URL through NetworkTask, while an "ICCID" activation builds a GET
 * URL for RequestTask. Both requests are tagged ACTION2001, so their replies reach the same branch
 * of onResponse. onCreate must fill the intent fields before onResume calls bindViews, which reads
 * them. A successful reply and a failed one both open ICCIDResult, with a bundle that describes
 * the outcome.
 */
package com.obmemex.clubsim;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.RequestTask;
import others.ResponseListener;

public class ICCIDConfirmation extends BaseActivity implements ResponseListener {

    /**
     * These fields are filled from the intent extras in onCreate and stay null when the extras are
     * missing.
     */
    String iccid;
    String activateType;
    String activateCode;
    String qrcodeUrl;
    String welcomePackMessage;
    public Bundle extras;


    public void bindViews() {

        TextView loginIdTv = (TextView) findViewById(R.id.login_id_tv);
        TextView iccidTv = (TextView) findViewById(R.id.iccid_tv);
        TextView iccidWelcomePackTv = (TextView) findViewById(R.id.iccid_welcomepack_tv);


        // The login ID comes from the ClubSIM_LoginSetting preference file and defaults to an
        // empty string when unset.
        loginIdTv.setText(getPreference("ClubSIM_LoginSetting", "loginID", ""));

        String iccidTitle;
        // For QR activations every "CL1" occurrence is removed before display, so an iccid of
        // "CL1890" is shown as "890". The "xx" placeholder in the title resource takes the result,
        // while ICCID activations show the value as given.
        if (activateType.equalsIgnoreCase("QRCODE")) {
            String checkedIccid = iccid.replace("CL1", "");
            log("filter iccid - ", checkedIccid);
            iccidTitle = getResources().getString(R.string.scan_iccid_title).replace("xx", "" + checkedIccid);
        } else {
            iccidTitle = getResources().getString(R.string.scan_iccid_title).replace("xx", "" + iccid);
        }



        iccidTv.setText(iccidTitle);


        final Button confirmBtn = (Button) findViewById(R.id.iccid_confirm_Btn);
        final Button cancelBtn = (Button) findViewById(R.id.iccid_cancel_Btn);

        // The welcome-pack view is only made visible for a non-empty message, but its text is set
        // either way.
        if (!welcomePackMessage.equalsIgnoreCase("")) {
            showView(R.id.iccid_welcomepack_tv);
        }

        iccidWelcomePackTv.setText(welcomePackMessage);

        // The request is chosen from activateType, ignoring case; any other value makes the click
        // do nothing.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activateType.equalsIgnoreCase("QRCODE")) {
                    instantActivationRequest();
                } else if (activateType.equalsIgnoreCase("ICCID")) {
                    iccidActivationRequest();
                }

            }
        });


        // Cancel closes the screen with a fade and sends nothing.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });


    }

    /**
     * Appends query parameters to the instantactivation_domain resource. For example, iccid "890",
     * activateCode "12", sid "ab" and a non-Chinese locale give
     * "?code=CL189012&sid=ab&lang=eng&platform=android".
     */
    public void iccidActivationRequest() {

        String platform, sid, lang, requestUrl;
        sid = getPreference("ClubSIM_Login", "sid", "");
        platform = "android";
        // A "zh" language maps to "chi"; everything else maps to "eng".
        if (getLanguage().equalsIgnoreCase("zh")) {
            lang = "chi";
        } else {
            lang = "eng";
        }
        // The "CL1" prefix is added back here, and the activation code is joined straight after
        // the iccid with no separator.
        String code = "?code=CL1" + iccid + activateCode;

        code += "&sid=" + sid;
        code += "&lang=" + lang;
        code += "&platform=" + platform;

        requestUrl = getResources().getString(R.string.instantactivation_domain) + code;
        log("Action ICCID request", requestUrl);
        RequestTask task = new RequestTask(this, this, ActionType.ACTION2001, getResources().getString(R.string.dialog_loading_message));
        task.execute(new String[]{requestUrl});
    }

    /**
     * Uses the scanned QR URL itself as the request target and sends sid, lang and platform as map
     * entries. The request goes out only when the URL's host belongs to the service domain and a
     * session id is stored; otherwise showError runs and nothing is sent.
     */
    public void instantActivationRequest() {
        log("instantActivationRequest - url", qrcodeUrl);


        HashMap<String, String> inputMap = new HashMap<String, String>();
        if (isServiceHost(qrcodeUrl) && !getPreference("ClubSIM_Login", "sid", "").equalsIgnoreCase("")) {


            String str_platform = "";
            String str_sid = "";
            String str_lang = "";
            if (getLanguage().equalsIgnoreCase("zh")) {
                str_lang = "chi";
            } else {
                str_lang = "eng";
            }
            str_platform = "android";
            str_sid = getPreference("ClubSIM_Login", "sid", "");

            inputMap.put("url", qrcodeUrl);
            inputMap.put("sid", str_sid);
            inputMap.put("lang", str_lang);
            inputMap.put("platform", str_platform);


            NetworkTask task = new NetworkTask(this, this, ActionType.ACTION2001, getResources().getString(R.string.dialog_loading_message));
            task.execute(inputMap);

        } else {
            showError();
        }

    }

    /**
     * Accepts the domain itself or any subdomain, after lowercasing with Locale.US. A URL with no
     * host, such as a relative path, yields false. For example, "a.mobile-service.example" matches
     * through the dot-prefixed suffix, while "xmobile-service.example" neither equals the domain
     * nor ends with the dotted suffix.
     */
    private boolean isServiceHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("mobile-service.example") || host.endsWith(".mobile-service.example");
    }

    @Override
    public void onResponse(String response, ActionType action) {
        // An empty reply, or the literal "timeout" string, counts as a failure.
        if (!response.equalsIgnoreCase("") && !response.equalsIgnoreCase("timeout")) {
            switch (action) {

                case ACTION2001:

                    try {

                        log("ACTION 2001 - ", response);

                        // The keys "result", "code" and "description" are required; a missing key
                        // throws JSONException and leads to showError. The "mrt" key is only read
                        // on success.
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("result");

                        String resultCode = json.getString("code");
                        String resultDescription = json.getString("description");
                        // On success, the new number is passed on and the message is left empty.
                        // Otherwise the server description becomes the message and the number is
                        // empty. ICCIDResult picks its layout from "result".
                        if (result.equalsIgnoreCase("success")) {

                            String resultMrt = json.getString("mrt");


                            Bundle gBundle = new Bundle();
                            gBundle.putString("resultMrt", resultMrt);
                            gBundle.putString("result", result);
                            gBundle.putString("resultMessage", "");
                            openActivity(ICCIDResult.class, gBundle);
                        } else {

                            Bundle gBundle = new Bundle();
                            gBundle.putString("resultMrt", "");
                            gBundle.putString("result", result);
                            gBundle.putString("resultMessage", resultDescription);
                            openActivity(ICCIDResult.class, gBundle);
                        }

                    } catch (JSONException e) {
                        log("ACTION 2001 - ", "JSONException Fail" + e.toString());
                        showError();
                    }

                    break;

                // A successful reply overwrites the ClubSIM_Login preferences with the returned
                // session and profile fields. A non-success result saves nothing and shows no
                // error.
                case ACTION160:

                    try {
                        log("ACTION 160: ", response);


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
                            String afterGracePeriod = json.getString("aftergraceperiod");
                            String hkidkyc_status = json.getString("hkidkyc");
                            String addressproofkyc_status = json.getString("addressproofkyc");
                            String subscribedwelcomepack = json.getString("subscribedwelcomepack");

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

                            inputMap.put("aftergraceperiod", afterGracePeriod);
                            inputMap.put("hkidkyc", hkidkyc_status);
                            inputMap.put("addressproofkyc", addressproofkyc_status);
                            inputMap.put("subscribedwelcomepack", subscribedwelcomepack);

                            savePreferences("ClubSIM_Login", inputMap);
                            log("update mrtlist - ", getPreference("ClubSIM_Login", "mrtlist", ""));

                        }
                    } catch (JSONException e) {
                        log("ACTION 160: ", "JSONException Fail" + e.toString());
                        showError();
                    }

                    break;

                default:
                    showError();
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
        setContentView(R.layout.iccid_confirmation);
        // try get Intent Bundle
        try {
            // Without extras, getExtras returns null, so the exception is logged and every field
            // keeps its null default.
            extras = getIntent().getExtras();
            iccid = extras.getString("iccid");
            activateType = extras.getString("activateType");
            activateCode = extras.getString("activateCode");
            qrcodeUrl = extras.getString("qrcodeResult");
            welcomePackMessage = extras.getString("message");

        } catch (Exception e) {
            log("get Bundle ", e.toString());
        }


    }

    /**
     * Because bindViews runs on every resume, texts and click listeners are reapplied each time
     * the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Bind views and buttons
        bindViews();
    }
}
