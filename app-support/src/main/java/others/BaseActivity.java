package others;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmemex.clubsim.CNYFirstPage;
import com.obmemex.clubsim.CameraMenu;
import com.obmemex.clubsim.Chat;
import com.obmemex.clubsim.DataPack;
import com.obmemex.clubsim.GameEntertainmentPack;
import com.obmemex.clubsim.GeneralWebview;
import com.obmemex.clubsim.Login;
import com.obmemex.clubsim.MainActivity;
import com.obmemex.clubsim.More;
import com.obmemex.clubsim.PaySummary;
import com.obmemex.clubsim.Profile;
import com.obmemex.clubsim.R;
import com.obmemex.clubsim.RedeemWebview;
import com.obmemex.clubsim.ScannerMenu;
import com.obmemex.clubsim.Setting;
import com.obmemex.clubsim.TransactionHistory;
import com.obmemex.clubsim.TravelPack;
import com.obmemex.clubsim.VoicePack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * What every screen shares: window and language, the toolbar by code 99000x, the bottom menu by
 * page id 7000xxxx, the header colour, navigation by page id (pages that need a login go through
 * Login first), preferences, dialogs, errors, logging and the SIMs of the stored login.
 */
public abstract class BaseActivity extends AppCompatActivity implements ResponseListener {
    /** Pages that need a login: the voice pack with an 86 number chosen, profile, buying, scanning while logged out, CNY, transaction history. */
    static final List<Integer> LOGIN_PAGES = Arrays.asList(70000015, 70000020, 70000050, 70000061, 70000064, 7000041);
    /** SIM statuses that are not active yet. */
    static final List<String> INACTIVE_STATUSES = Arrays.asList("PENDING-FOR-ACTIVATE", "IN-PROGRESS", "DELIVERING", "ORDERED");
    /** The backend's code for a sid it does not know, e.g. after the session expired. */
    static final String SESSION_EXPIRED = "1002";

    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    public DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    /** The loading dialog of the request under way, set by the tasks. */
    ProgressDialog loadingDialog;
    final List<Call<?>> calls = new ArrayList<>();
    int headerColor;

    /** A screen that sends no request ignores replies. */
    @Override
    public void onResponse(String response, ActionType type) {
    }

    @Override
    protected void onDestroy() {
        for (Call<?> call : new ArrayList<>(calls)) call.cancel();
        super.onDestroy();
    }

    // Window and language

    /** Applies the app language ("zh" gives Traditional Chinese, anything else English). */
    public void initWindow() {
        Locale locale = getLanguage().equalsIgnoreCase("zh") ? new Locale("zh", "TW") : new Locale("en", "US");
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /** "zh" or "en": the chosen language, else the device's ("en" stays "en", any other is "zh"). */
    public String getLanguage() {
        String language = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("LANGUAGE", "");
        if (language.equals("")) language = Locale.getDefault().getLanguage().equals("en") ? "en" : "zh";
        return language;
    }

    /** Keeps the app language ("zh" or "en") and applies it to this screen's resources. */
    public void setLanguage(String language) {
        getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit().putString("LANGUAGE", language).apply();
        initWindow();
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The build number (the manifest's versionCode), shown after the version in the settings. */
    public String getBuildLabel() {
        try {
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // Toolbar, bottom menu and header

    /**
     * 990000 no buttons, 990001 back, 990002 right button, 990003 both, 990004 scan (the scanner,
     * through Login when logged out); other codes leave the buttons as they are.
     */
    public void setupToolbar(int code) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTaskRoot()) {
                    openPage(70000010, new Bundle());
                } else {
                    finish();
                }
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        switch (code) {
            case 990000:
                hideView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);
                break;
            case 990001:
                showView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);
                findViewById(R.id.toolbar_leftBtn).setOnClickListener(back);
                break;
            case 990002:
                hideView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                break;
            case 990003:
                showView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                findViewById(R.id.toolbar_leftBtn).setOnClickListener(back);
                break;
            case 990004:
                hideView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                findViewById(R.id.toolbar_rightBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean loggedIn = !getPreference("ClubSIM_Login", "sid", "").equals("");
                        openPage(loggedIn ? 70000060 : 70000061, new Bundle());
                    }
                });
                break;
            default:
                break;
        }
    }

    /** Marks the bottom-menu tab of the page (store, profile, chat, more); each tab opens its page. */
    public void setPageId(final int pageId) {
        int[] tabs = {70000010, 70000020, 70000030, 70000040};
        int[] buttons = {R.id.menu_store_imgBtn, R.id.menu_profile_imgBtn, R.id.menu_chat_imgBtn, R.id.menu_more_imgBtn};
        int[] labels = {R.id.menu_store_tv, R.id.menu_profile_tv, R.id.menu_chat_tv, R.id.menu_more_tv};
        int[] icons = {R.drawable.icon_store_02, R.drawable.icon_profile_02, R.drawable.icon_chat_02, R.drawable.icon_more_02};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = tabs[i];
            ImageButton button = (ImageButton) findViewById(buttons[i]);
            TextView label = (TextView) findViewById(labels[i]);
            button.setEnabled(tab != pageId);
            label.setTextColor(tab == pageId ? Color.YELLOW : Color.WHITE);
            if (tab == pageId) button.setImageResource(icons[i]);
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(tab, new Bundle());
                }
            };
            button.setOnClickListener(open);
            label.setOnClickListener(open);
        }
    }

    /** Keeps the page's colour for the header; refreshHeader shows it (the header has no view for the page or its extras). */
    public void setupHeader(int pageId, Bundle bundle, int color) {
        setThemeColor(color);
    }

    public void setThemeColor(int color) {
        headerColor = color;
    }

    /** Paints the toolbar and the status bar in the header colour. */
    public void refreshHeader() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) toolbar.setBackgroundColor(headerColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(headerColor);
    }

    // Navigation

    /**
     * Opens the page with the extras. A page that needs a login opens Login instead while no sid
     * is stored, with the page id for Login to come back to. The profile and the pay summary
     * (buying) also need a SIM and an active one. Store pages: 70000011 game, 70000012 data,
     * 70000013 travel, 70000014 and 70000017 the other content packs (type in the extras), 70000015
     * voice, 70000016 redeem.
     */
    public void openPage(int pageId, Bundle extras) {
        if (LOGIN_PAGES.contains(pageId) && getPreference("ClubSIM_Login", "sid", "").equals("")) {
            Intent login = new Intent(this, Login.class);
            login.putExtras(extras);
            login.putExtra("page_id", pageId);
            startActivity(login);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        Class<?> page;
        switch (pageId) {
            case 70000010:
                page = MainActivity.class;
                break;
            case 70000011:
            case 70000014:
            case 70000017:
                page = GameEntertainmentPack.class;
                break;
            case 70000012:
                page = DataPack.class;
                break;
            case 70000013:
                page = TravelPack.class;
                break;
            case 70000015:
                page = VoicePack.class;
                break;
            case 70000016:
                page = RedeemWebview.class;
                break;
            case 70000020:
            case 70000050:
                if (!getPreference("ClubSIM_Login", "mrtlist", "").contains("mrt")) {
                    showAlertDialog(null, getString(R.string.dialog_message_nosim), getString(R.string.dialog_ok_text), dismissListener);
                    return;
                }
                if (getActiveSimList().size() == 0) {
                    showAlertDialog(null, getString(R.string.dialog_message_noactivatesim), getString(R.string.dialog_ok_text), dismissListener);
                    return;
                }
                page = pageId == 70000020 ? Profile.class : PaySummary.class;
                break;
            case 70000030:
                page = Chat.class;
                break;
            case 70000040:
                page = More.class;
                break;
            case 7000041:
                page = TransactionHistory.class;
                break;
            case 7000042:
                page = Setting.class;
                break;
            case 70000064:
                page = CNYFirstPage.class;
                break;
            case 70000060:
            case 70000061:
                page = ScannerMenu.class;
                break;
            case 70000063:
                page = CameraMenu.class;
                break;
            default:
                log("openPage", "no screen for page " + pageId);
                return;
        }
        openActivity(page, extras);
    }

    /** Before a bottom-menu tab opens its page (nothing to close here). */
    public void beforePageChange() {
        log("beforePageChange", getClass().getSimpleName());
    }

    /** After the back key has closed the screen: the app's fade. */
    public void onBackNavigated() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /** Starts the screen, with the extras unless they are null. */
    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void openForgetPassword() {
        openWebPage(getString(R.string.forget_password_url));
    }

    public void openRegistration() {
        openWebPage(getString(R.string.registration_url));
    }

    void openWebPage(String url) {
        Bundle page = new Bundle();
        page.putString("target_url", url);
        openActivity(GeneralWebview.class, page);
    }

    // Responses and the session

    /**
     * False when the backend no longer knows the sid: the stored sid is dropped and the page opens
     * again through Login. Every other response is left to the caller.
     */
    public boolean checkResponse(String response, int pageId, Bundle bundle) {
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optString("result").equalsIgnoreCase("success") && json.optString("code").equals(SESSION_EXPIRED)) {
                savePreference("ClubSIM_Login", "sid", "");
                openPage(pageId, bundle);
                return false;
            }
        } catch (JSONException e) {
            log("checkResponse", e.toString());
        }
        return true;
    }

    /** Changes when the login, the language or the SIM in use changes: the screen then reloads. */
    public String getSessionKey() {
        return getPreference("ClubSIM_Login", "sid", "") + "|" + getLanguage() + "|"
                + getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
    }

    public boolean isSessionChanged(String sessionKey) {
        return !sessionKey.equals(getSessionKey());
    }

    /** Nothing else follows a login here; the new session is already stored. */
    public void applyLoginState() {
        log("applyLoginState", getPreference("ClubSIM_Login", "clubid", ""));
    }

    public void syncLoginState() {
        log("syncLoginState", getPreference("ClubSIM_Login", "mrtlist", ""));
    }

    // Logout and push

    /** Logs the session out on the backend (action 110), which unregisters the club's push; the reply comes to this screen. */
    public void unregisterClub(String clubId) {
        String url = getString(R.string.domain) + "?action=110&lang=" + (getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng")
                + "&platform=android&sid=" + getPreference("ClubSIM_Login", "sid", "") + "&clubid=" + clubId;
        log("Action 110 request", url);
        new RequestTask(this, this, ActionType.ACTION110, null).execute(url);
    }

    public void onAction110Success() {
        log("ACTION 110", "logged out");
    }

    /** Forgets the stored login and the SIM in use; the login settings (remembered login ID) stay. */
    public void clearLoginSession() {
        getSharedPreferences("ClubSIM_Login", Context.MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences("ClubSIM_selectedMRT", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** After a logout: the store home as a new task, so that no screen of the old login stays. */
    public void finishLogout() {
        Intent home = new Intent(this, MainActivity.class);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /** ClubSIM_notification/isON is already stored; nothing else here delivers or holds push messages. */
    public void updatePushSetting() {
        log("push", "on: " + getPrefBoolean("ClubSIM_notification", "isON", true));
    }

    /** The push language is already stored and sent to the backend (action 890). */
    public void updatePushLanguage(String language) {
        log("push language", language);
    }

    // Preferences

    public String getPreference(String file, String key, String defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public boolean getPrefBoolean(String file, String key, boolean defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public int loadInt(String file, String key, int defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public void savePreference(String file, String key, String value) {
        getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void putPrefBoolean(String file, String key, boolean value) {
        getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public void putPrefInt(String file, String key, int value) {
        getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public void savePreferences(String file, Map<String, String> values) {
        android.content.SharedPreferences.Editor editor = getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> value : values.entrySet()) editor.putString(value.getKey(), value.getValue());
        editor.apply();
    }

    // SIMs of the stored login: mrtlist is a JSON array of {"mrt": number, "status": status}

    /** Number to status, in the order of mrtlist; empty without a readable mrtlist. */
    public HashMap<String, String> getMrtMap() {
        HashMap<String, String> sims = new LinkedHashMap<>();
        try {
            JSONArray list = new JSONArray(getPreference("ClubSIM_Login", "mrtlist", ""));
            for (int i = 0; i < list.length(); i++) {
                JSONObject sim = list.getJSONObject(i);
                sims.put(sim.getString("mrt"), sim.optString("status"));
            }
        } catch (JSONException e) {
            log("mrtlist", e.toString());
        }
        return sims;
    }

    /** Numbers whose SIM is active, i.e. not pending activation, in progress, delivering or ordered. */
    public ArrayList<String> getActiveSimList() {
        ArrayList<String> active = new ArrayList<>();
        for (Map.Entry<String, String> sim : getMrtMap().entrySet())
            if (!INACTIVE_STATUSES.contains(sim.getValue().toUpperCase(Locale.ROOT))) active.add(sim.getKey());
        return active;
    }

    // Dialogs, errors and loading

    public void showAlertDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(button, listener).setCancelable(false);
        if (title != null && !title.equals("")) builder.setTitle(title);
        builder.show();
    }

    public void showConfirmDialog(String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).setCancelable(false);
        if (title != null && !title.equals("")) builder.setTitle(title);
        builder.show();
    }

    /** A request failed or its reply could not be read. */
    public void showError() {
        finishLoading();
        showAlertDialog(getString(R.string.error_title), getString(R.string.connection_error_message),
                getString(R.string.dialog_ok_text), dismissListener);
    }

    public void finishLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        loadingDialog = null;
    }

    // Logging and analytics (no analytics service here: events go to the log)

    public void log(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public void trackEvent(String event, String label) {
        Log.i("Analytics", "event " + event + " " + label);
    }

    public void trackScreen(String screen, String extra) {
        Log.i("Analytics", "screen " + screen + " " + extra);
    }

    public void trackValue(String key, String value) {
        Log.i("Analytics", "property " + key + "=" + value);
    }

    // Views of the current layout

    public void showView(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    public void hideView(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    public void setViewInvisible(int id) {
        findViewById(id).setVisibility(View.INVISIBLE);
    }

    public void enableView(int id) {
        findViewById(id).setEnabled(true);
    }

    public void disableView(int id) {
        findViewById(id).setEnabled(false);
    }

    public void setTextById(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** Shows the club price of the chosen pack in store_price_tv, with the normal price struck through when it differs. */
    public void showPrice(String cpPrice, String normalPrice) {
        String price = getString(R.string.store_price).replace("xx", cpPrice);
        if (normalPrice.equals(cpPrice)) {
            setTextById(R.id.store_price_tv, price);
            return;
        }
        SpannableString prices = new SpannableString(price + "  " + getString(R.string.store_price).replace("xx", normalPrice));
        prices.setSpan(new StrikethroughSpan(), price.length() + 2, prices.length(), 0);
        ((TextView) findViewById(R.id.store_price_tv)).setText(prices);
    }

    // Retrofit calls under way, cancelled with the screen

    public void addCall(Call<?> call) {
        calls.add(call);
    }

    public void removeCall(Call<?> call) {
        calls.remove(call);
    }

    // SIMs, saved card and auto-renew for the profile screens

    /** The number when it is one of the login's SIMs, else "" (no SIM to act on). */
    public String formatMrt(String mrt) {
        String number = mrt == null ? "" : mrt.trim();
        return getMrtMap().containsKey(number) ? number : "";
    }

    /** The backend's expiry, "yyyy-MM-dd" with or without a time after it, as dd/MM/yyyy; other text as it is. */
    public String formatDate(String expiry) {
        SimpleDateFormat backend = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        backend.setLenient(false);
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(backend.parse(expiry));
        } catch (ParseException e) {
            return expiry;
        }
    }

    /** The saved card of the SIM in use, from its last profile (action 210); "" for another SIM or none. */
    public String getCek(String mrt) {
        if (!mrt.equals(getPreference("ClubSIM_selectedMRT", "selectedMRT", ""))) return "";
        try {
            JSONObject profile = new JSONObject(getPreference("ClubSIM_ACTION210", "result", ""));
            return new JSONObject(profile.getString("profile")).optString("ceks");
        } catch (JSONException e) {
            return "";
        }
    }

    /** A card of one of the login's SIMs. */
    public boolean isCekValid(String mrt, String cek) {
        return !formatMrt(mrt).equals("") && !cek.equals("");
    }

    /** Keeps the expiry of the SIM shown last. */
    public void setExpiry(String expiry) {
        savePreference("ClubSIM_Login", "expiry", expiry);
    }

    /** Action 880: auto-renew of the selected SIM's pack (one of its options' vascode) "yes" or "no"; the screen gets the reply. */
    public void updateAutoRenew(String vasCode, String autoRenew) {
        String url = getString(R.string.domain) + "?action=880&lang=" + (getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng")
                + "&platform=android&sid=" + getPreference("ClubSIM_Login", "sid", "")
                + "&mrt=" + getPreference("ClubSIM_selectedMRT", "selectedMRT", "") + "&vascode=" + vasCode + "&autorenew=" + autoRenew;
        new RequestTask(this, this, ActionType.ACTION880, getString(R.string.dialog_loading_message)).execute(url);
    }

    /** Before a new request: closes the loading dialog of an earlier one that is still open. */
    public void prepareRequest() {
        finishLoading();
    }
}
