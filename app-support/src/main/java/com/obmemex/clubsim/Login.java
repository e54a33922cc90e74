/*
 * Presents the sign-in form, sends the entered credentials as request action 100, and turns the
 * reply into stored session data plus a chosen SIM number. initViews restores the remember and
 * keep-login choices from the ClubSIM_LoginSetting preferences and wires the buttons. The login
 * button saves those choices and starts a NetworkTask that reports back to onResponse on this same
 * activity. On success, onResponse copies every reply field into ClubSIM_Login and stores the
 * selected number in ClubSIM_selectedMRT, asking the user when there are several. It then opens
 * the page named by the launch extras read in onCreate, if there were any.
 */
package com.obmemex.clubsim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.ResponseListener;

public class Login extends BaseActivity implements ResponseListener {
    EditText loginIdField;
    EditText passwordField;
    Button loginButton;
    CheckBox rememberCheckBox;
    CheckBox keepLoginCheckBox;
    Button signupButton;
    Button forgetButton;
    Button skipButton;

    /**
     * Launch extras captured in onCreate; null when the activity was started without extras, in
     * which case a successful login opens no page.
     */
    Bundle pageExtras;

    String loginStatus = "";
    String loginMessage = "";

    /**
     * Target page passed to openPage after login; stays 0 when the extras are missing or carry no
     * page_id, since Bundle.getInt returns 0 for an absent key.
     */
    int pageId = 0;


    /**
     * Receives the NetworkTask reply for the request started by the login button. An empty body or
     * the literal "timeout" stops at showError before any parsing; only ACTION100 is handled, and
     * other action types fall through to the empty default.
     */
    @Override
    public void onResponse(String resBody, ActionType actionType) {
        if (resBody.equalsIgnoreCase("")) {
            showError();
            return;
        }
        if (resBody.equalsIgnoreCase("timeout")) {
            showError();
            return;
        }

        switch (actionType) {
            case ACTION100:
                try {
                    JSONObject jsonObj = new JSONObject(resBody);

                    // result, code and description are required in every reply, so a reply missing
                    // any of them lands in the outer catch and shows the generic error instead of
                    // a login message.
                    String result = jsonObj.getString("result");
                    String code = jsonObj.getString("code");
                    String description = jsonObj.getString("description");

                    if (result.equalsIgnoreCase("success")) {
                        // Every success field is read before anything is saved, so a reply
                        // missing, for example, docType throws here, and this method then writes
                        // no preferences and selects no SIM.
                        String sid = jsonObj.getString("sid");
                        String clubId = jsonObj.getString("clubid");
                        String cpBalance = jsonObj.getString("cpbal");
                        String name = jsonObj.getString("name");
                        String primaryMrt = jsonObj.getString("primrt");
                        String mrtList = jsonObj.getString("mrtlist");
                        String afterGracePeriod = jsonObj.getString("aftergraceperiod");
                        String hkidKyc = jsonObj.getString("hkidkyc");
                        String addressProofKyc = jsonObj.getString("addressproofkyc");
                        String subscribedWelcomePack = jsonObj.getString("subscribedwelcomepack");
                        String docType = jsonObj.getString("docType");

                        try {
                            HashMap<String, String> loginData = new HashMap<>();
                            loginData.put("result", jsonObj.getString("result"));
                            loginData.put("code", code);
                            loginData.put("description", description);
                            loginData.put("sid", sid);
                            loginData.put("clubid", clubId);
                            loginData.put("cpbal", cpBalance);
                            loginData.put("name", name);
                            loginData.put("primrt", primaryMrt);
                            loginData.put("mrtlist", mrtList);
                            loginData.put("aftergraceperiod", afterGracePeriod);
                            loginData.put("hkidkyc", hkidKyc);
                            loginData.put("addressproofkyc", addressProofKyc);
                            loginData.put("subscribedwelcomepack", subscribedWelcomePack);
                            loginData.put("docType", docType);

                            // Stored under the same key names as the reply, so other code reads
                            // them back with getPreference from ClubSIM_Login, as the mrtlist log
                            // just below does.
                            savePreferences("ClubSIM_Login", loginData);

                            log("mrtlist - ", getPreference("ClubSIM_Login", "mrtlist", ""));

                            applyLoginState();
                            syncLoginState();

                            // The selected number comes from the keys of this map. More than one
                            // key asks the user, one key is taken directly, and none stores an
                            // empty selection; every branch then opens the target page only when
                            // extras were supplied.
                            HashMap<String, String> phoneNumberMap = getMrtMap();
                            trackValue("SIM_COUNT", "" + phoneNumberMap.size());

                            if (phoneNumberMap.size() > 1) {         // if more than 1 SIM found
                                List<String> listData = new ArrayList<String>();

                                for (Map.Entry<String, String> entry : phoneNumberMap.entrySet()) {
                                    listData.add(entry.getKey());
                                }

                                // The dialog lists keys in HashMap iteration order, which is not
                                // sorted, and the clicked index maps back into this same array.
                                final CharSequence[] items = listData
                                        .toArray(new CharSequence[listData.size()]);

                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setTitle(getResources().getString(R.string.login_choose_using_sim));
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        log("mrtselected - ", String.valueOf(items[item]));
                                        savePreference("ClubSIM_selectedMRT", "selectedMRT", String.valueOf(items[item]));

                                        if (pageExtras != null) {
                                            openPage(pageId, pageExtras);
                                        }
                                    }
                                });
                                // Not cancelable, so back presses and outside touches cannot
                                // dismiss it; the user must pick a number before the follow-up
                                // page opens.
                                builder.setCancelable(false);
                                builder.show();
                            } else if (phoneNumberMap.size() == 1) { // else if only 1 SIM found
                                String phoneNumber = "";
                                // With exactly one entry the loop runs once, so phoneNumber ends
                                // as that single key.
                                for (Map.Entry<String, String> singleEntry : phoneNumberMap.entrySet()) {
                                    phoneNumber = singleEntry.getKey();
                                }
                                savePreference("ClubSIM_selectedMRT", "selectedMRT", phoneNumber);

                                if (pageExtras != null) {
                                    openPage(pageId, pageExtras);
                                }
                            } else if (phoneNumberMap.size() == 0) { // else if no SIM found
                                savePreference("ClubSIM_selectedMRT", "selectedMRT", "");

                                if (pageExtras != null) {
                                    openPage(pageId, pageExtras);
                                }
                            }
                        }
                        catch (JSONException e) {
                            log("ACTION 100: ", "JSONException Fail" + e.toString());
                            showError();
                        }
                    }
                    else {
                        // Code 9999 shows the server's own description text; any other failure
                        // code shows the fixed localized failure message and records a
                        // SIGN_IN_FAILURE event.
                        if (code.equalsIgnoreCase("9999")) {
                            log("ACTION 100: ", "Login Error");
                            showAlertDialog("", description, getResources().getString(R.string.dialog_ok_text), dismissListener);
                        }
                        else {
                            trackEvent("SIGN_IN_FAILURE", "");

                            log("ACTION 100: ", "Login Fail");
                            showAlertDialog("", getResources().getString(R.string.login_fail_result_title), getResources().getString(R.string.dialog_ok_text), dismissListener);
                        }
                    }
                }
                catch (final JSONException e) {
                    log("ACTION 100: ", "JSONException Fail" + e.toString());
                    showError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds the form widgets and their click handlers; must run after setContentView, since every
     * findViewById here looks in the login layout.
     */
    public void initViews() {
        loginIdField = (EditText) findViewById(R.id.login_id_et);
        passwordField = (EditText) findViewById(R.id.login_pw_et);

        loginButton = (Button) findViewById(R.id.loginBtn);
        rememberCheckBox = (CheckBox) findViewById(R.id.login_remember_checkbox);
        keepLoginCheckBox = (CheckBox) findViewById(R.id.login_keepmelogin_checkbox);
        signupButton = (Button) findViewById(R.id.signupBtn);
        forgetButton = (Button) findViewById(R.id.forgetBtn);
        skipButton = (Button) findViewById(R.id.skipBtn);

        // Restore the saved login ID if saving is enabled
        if (getPrefBoolean("ClubSIM_LoginSetting", "saveLoginID", false)) {
            String savedLoginId = getPreference("ClubSIM_LoginSetting", "loginID", "");
            if (!savedLoginId.equalsIgnoreCase("")) {
                loginIdField.setText(savedLoginId);
            }
        }

        // Check if rememberID function is ticked
        boolean rememberIDChecked = getPrefBoolean("ClubSIM_LoginSetting", "rememberID", false);
        rememberCheckBox.setChecked(rememberIDChecked);

        // Check if keepLogin function is ticked
        boolean keepLoginChecked = getPrefBoolean("ClubSIM_LoginSetting", "keepLogin", false);
        keepLoginCheckBox.setChecked(keepLoginChecked);

        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this screen without sending any login request, using a fade transition.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        forgetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackEvent("FORGET_PASSWORD", "");

                openForgetPassword();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackEvent("REGISTRATION", "");

                openRegistration();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean rememberId = rememberCheckBox.isChecked();
                boolean keepLogin = keepLoginCheckBox.isChecked();

                trackEvent("SIGN_IN", "REMEMBER" + rememberId);
                trackEvent("SIGN_IN", "KEEP_LOGIN" + keepLogin);

                // Both fields are checked after trimming, so input made only of spaces counts as
                // empty and shows the error dialog without a request.
                if (loginIdField.getText().toString().trim().equalsIgnoreCase("")
                        || passwordField.getText().toString().trim().equalsIgnoreCase("")) {

                    showAlertDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.login_error_message), getResources().getString(R.string.dialog_ok_text), dismissListener);

                } else { // Both fields filled in
                    // These preference writes happen before the request is sent, so the checkbox
                    // choices and login ID are kept even if the login later fails.
                    putPrefBoolean("ClubSIM_LoginSetting", "rememberID", rememberCheckBox.isChecked());

                    putPrefBoolean("ClubSIM_LoginSetting", "keepLogin", keepLoginCheckBox.isChecked());

                    // Timestamp in the pattern day/month/year hour:minute:second, always formatted
                    // in the GMT+8 zone whatever the device zone is; it is rewritten on every
                    // submitted login.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    String keepLoginDate = sdf.format(Calendar.getInstance().getTime()); // get current date time
                    savePreference("ClubSIM_LoginSetting", "keepLogin_date", keepLoginDate);
                    log("keepLogin_date - ", keepLoginDate);

                    if (rememberCheckBox.isChecked()) {
                        putPrefBoolean("ClubSIM_LoginSetting", "saveLoginID", true);
                    } else {
                        putPrefBoolean("ClubSIM_LoginSetting", "saveLoginID", false);
                    }

                    savePreference("ClubSIM_LoginSetting", "loginID", loginIdField.getText().toString().trim());

                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("url", getResources().getString(R.string.domain));
                    postData.put("action", "100");
                    postData.put("platform", "android");
                    // A device language of zh sends chi; any other language sends eng.
                    postData.put("lang", getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng");
                    // The ID is trimmed but the password is sent exactly as typed, so leading or
                    // trailing spaces in a password stay part of it.
                    postData.put("u", loginIdField.getText().toString().trim());
                    postData.put("p", passwordField.getText().toString());

                    // Login.this is passed twice, as the context and as the ResponseListener, so
                    // the reply arrives in onResponse tagged ACTION100.
                    new NetworkTask(Login.this, Login.this,
                            ActionType.ACTION100,
                            getResources().getString(R.string.dialog_loading_message)).execute(postData);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();

        // Initialize view
        setContentView(R.layout.login);

        try {
            // When the activity has no extras, getExtras returns null and the getInt call throws;
            // the catch then leaves pageExtras null and pageId 0.
            pageExtras = getIntent().getExtras();

            pageId = pageExtras.getInt("page_id");

            log("temp", "" + pageId);

        } catch (Exception e) {
            // Extras are optional
        }


        //* Input & Display initialized views *//
        initViews();
    }

    @Override
    protected void onResume() {
        // Runs each time the screen becomes visible, so the LOGIN event is tracked again and the
        // chat module marker is set back to the login value after returning from another screen.
        super.onResume();

        trackEvent("LOGIN", "");

        savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_LGIF");
    }
}
