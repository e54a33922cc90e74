/*
 * Backs a settings screen: it sets the UI language, the push notification language and the push
 * on/off switch, and links to the terms, FAQ and policy pages. It also wires the bottom menu and
 * the toolbar back button. onCreate builds the chrome, and onResume fills the views once per
 * session key. A language change restarts this activity with a "changeLang" flag, which makes
 * onResume run clearBanners. That chains request -1 (ACTION001) into banner parsing, image loads
 * and then request 240 (ACTION240), with results kept in preferences. While the flag is set, back
 * and menu navigation rebuild the task stack from MainActivity.
 */
package com.obmemex.clubsim;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obmemex.clubsim.util.PushTokenStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.ImageLoadTask;
import others.RequestTask;
import others.ResponseListener;

public class Setting extends BaseActivity implements ResponseListener {
    /**
     * Read from the "changeLang" intent extra in onResume. It stays false when no extras exist,
     * and it decides whether back and menu navigation rebuild the stack from MainActivity.
     */
    boolean changingLang;
    /**
     * Empty until the first onResume. After that it holds the key from getSessionKey, which
     * isSessionChanged compares against to decide whether views are rebuilt.
     */
    String sessionKey = "";

    /**
     * After a language change the target is launched through TaskStackBuilder. Otherwise openActivity is used.
     */
    public void switchActivity(Class<?> cls) {
        log("switchToActivity_CustomSetting - changeLang", "" + changingLang);
        if (changingLang) {
            Intent intent = new Intent(getBaseContext(), cls);
            TaskStackBuilder.create(getBaseContext()).addNextIntentWithParentStack(intent).startActivities();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            openActivity(cls, null);
        }
    }

    /**
     * Sends action 890 with the chosen notification language. The lang parameter follows the UI
     * language, not notiLang. For example, with the UI in zh and notiLang "en" the query is
     * "?action=890&lang=chi&platform=android&sid=<sid>&ver=<ver>&notilang=en".
     */
    public void requestNotiLang(String notiLang) {
        String sid = getPreference("ClubSIM_Login", "sid", "");
        String version = getAppVersion();
        String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
        String query = "?" + "action=" + "890";
        query = query + "&lang=" + lang + "&platform=android" + "&sid=" + sid + "&ver=" + version;
        query = query + "&notilang=" + notiLang;
        String url = getResources().getString(R.string.domain) + query;
        log("Action 890 request", url);
        new RequestTask(this, this, ActionType.ACTION890, getResources().getString(R.string.dialog_loading_message)).execute(url);
    }

    /**
     * Maps banner index 0 to 10 onto IMAGE000 to IMAGE010. Any other index, such as 11 or -1,
     * falls back to IMAGE000, so an eleventh or later banner shares the first banner's action
     * type. onResponse takes no action for IMAGE types if one reaches it.
     */
    public void loadImage(String url, int index) {
        ActionType actionType;
        switch (index) {
            case 0:
                actionType = ActionType.IMAGE000;
                break;
            case 1:
                actionType = ActionType.IMAGE001;
                break;
            case 2:
                actionType = ActionType.IMAGE002;
                break;
            case 3:
                actionType = ActionType.IMAGE003;
                break;
            case 4:
                actionType = ActionType.IMAGE004;
                break;
            case 5:
                actionType = ActionType.IMAGE005;
                break;
            case 6:
                actionType = ActionType.IMAGE006;
                break;
            case 7:
                actionType = ActionType.IMAGE007;
                break;
            case 8:
                actionType = ActionType.IMAGE008;
                break;
            case 9:
                actionType = ActionType.IMAGE009;
                break;
            case 10:
                actionType = ActionType.IMAGE010;
                break;
            default:
                actionType = ActionType.IMAGE000;
                break;
        }
        log("Image request", url);
        new ImageLoadTask(this, this, actionType).execute(url);
    }

    @Override
    public void onResponse(String response, ActionType actionType) {
        // The comparison ignores case, so an empty body or "timeout" in any casing shows the error
        // and skips all parsing, for every action type.
        if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout")) {
            showError();
            return;
        }
        // ACTION001 answers the action -1 request sent by clearBanners.
        if (actionType == ActionType.ACTION001) {
            try {
                log("ACTION -1: ", response);
                JSONObject json = new JSONObject(response);
                String result = json.getString("result");
                // The values of these two keys are discarded. Reading them still matters, because
                // getString throws JSONException when a key is absent, which abandons the whole
                // parse before anything else is saved.
                json.getString("code");
                json.getString("description");
                // optJSONArray yields null when "banners" is missing or not an array. The empty
                // replacement makes the saved count "0" instead of failing.
                JSONArray banners = json.optJSONArray("banners");
                if (banners == null) {
                    banners = new JSONArray();
                }
                log("banners.length() - ", "" + banners.length());
                // The count is written before the result check. When result is not "noupdate",
                // num_of_banner still changes but no per-banner keys are written.
                savePreference("ClubSIM_BANNER", "num_of_banner", "" + banners.length());
                // Only a "noupdate" result stores the three travel links and the banner entries
                // and chains to the store category request. Any other result ends processing here.
                if (result.equalsIgnoreCase("noupdate")) {
                    String voucherTxnLink = json.getString("abc_voucher_txn_link");
                    String voucherStatusLink = json.getString("abc_voucher_status_link");
                    String roamingStatusLink = json.getString("abc_roaming_status_link");
                    savePreference("ClubSIM_Travel", "voucher_txn", voucherTxnLink);
                    savePreference("ClubSIM_Travel", "voucher_status", voucherStatusLink);
                    savePreference("ClubSIM_Travel", "roaming_status", roamingStatusLink);
                    log("banners.length() - ", "" + banners.length());
                    // Banner i is stored under the "#i" keys that clearBanners later empties. For
                    // example, two banners write banner_hreflink#0 and banner_hreflink#1, and they
                    // load images with IMAGE000 and IMAGE001.
                    for (int i = 0; i < banners.length(); i++) {
                        JSONObject banner = banners.getJSONObject(i);
                        String imageLink = banner.getString("imagelink");
                        String hrefLink = banner.getString("hreflink");
                        String text = banner.getString("text");
                        log("imagelink - ", imageLink);
                        log("hreflink - ", hrefLink);
                        log("text - ", text);
                        savePreference("ClubSIM_BANNER", "banner_hreflink#" + i, hrefLink);
                        savePreference("ClubSIM_BANNER", "banner_text#" + i, text);
                        loadImage(imageLink, i);
                    }
                    // Runs only after every banner parsed without error, so the sequence is
                    // clearBanners, then action -1, then action 240.
                    requestStoreCategory();
                }
            } catch (JSONException e) {
                // A missing banner field stops the loop at that index. Earlier banners stay saved,
                // and action 240 is not requested.
                log("ACtION -1 - ", e.toString());
            }
        } else {
            if (actionType == ActionType.ACTION240) {
                // The raw response body is stored unparsed, overwriting any earlier store_cat
                // value.
                savePreference("ClubSIM_STORE", "store_cat", response);
            }
        }
    }

    /**
     * The code picks the toolbar layout. 990000 hides both buttons, 990002 shows only the right
     * one, and both return before any listener is set. 990001 and 990003 show the left button and
     * attach a back handler. Any other code leaves the buttons untouched after the action bar is
     * set.
     */
    public void setupToolbar(int code) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the toolbar's default content insets on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setContentInsetsAbsolute(0, 0);
        }
        View.OnClickListener back;
        ImageButton leftBtn = (ImageButton) findViewById(R.id.toolbar_leftBtn);
        switch (code) {
            case 990000:
                hideView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);
                return;
            case 990001:
                showView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);
                back = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After a language change, back rebuilds the stack with MainActivity on
                        // top. If this screen is the task root, back opens page 70000010 (store)
                        // so the user is not left with an empty task. Otherwise it just closes
                        // this screen.
                        if (Setting.this.changingLang) {
                            Intent intent = new Intent(Setting.this.getBaseContext(), MainActivity.class);
                            TaskStackBuilder.create(Setting.this.getBaseContext()).addNextIntentWithParentStack(intent).startActivities();
                            Setting.this.startActivity(intent);
                        } else if (Setting.this.isTaskRoot()) {
                            Setting.this.openPage(70000010, new Bundle());
                        } else {
                            Setting.this.finish();
                        }
                        Setting.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                };
                break;
            case 990002:
                hideView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                return;
            case 990003:
                showView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                back = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the 990001 variant, this one starts MainActivity with intent
                        // flags rather than through TaskStackBuilder.
                        if (Setting.this.changingLang) {
                            Intent intent = new Intent(Setting.this.getBaseContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Setting.this.startActivity(intent);
                        } else if (Setting.this.isTaskRoot()) {
                            Setting.this.openPage(70000010, new Bundle());
                        } else {
                            Setting.this.finish();
                        }
                        Setting.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                };
                break;
            default:
                return;
        }
        // Only the 990001 and 990003 cases reach this point, because every other case returns, so
        // back is always assigned here.
        leftBtn.setOnClickListener(back);
    }

    /**
     * All four tabs are first reset to enabled with the same text color. Then only the tab for pageId
     * is highlighted and disabled. Codes are 70000010 store, 70000020 profile, 70000030 chat and
     * 70000040 more. An unknown code highlights none.
     */
    public void updateMenuState(int pageId) {
        ImageButton moreBtn = (ImageButton) findViewById(R.id.menu_more_imgBtn);
        ImageButton profileBtn = (ImageButton) findViewById(R.id.menu_profile_imgBtn);
        ImageButton chatBtn = (ImageButton) findViewById(R.id.menu_chat_imgBtn);
        ImageButton storeBtn = (ImageButton) findViewById(R.id.menu_store_imgBtn);
        TextView storeTv = (TextView) findViewById(R.id.menu_store_tv);
        TextView profileTv = (TextView) findViewById(R.id.menu_profile_tv);
        TextView chatTv = (TextView) findViewById(R.id.menu_chat_tv);
        TextView moreTv = (TextView) findViewById(R.id.menu_more_tv);
        // Every tab is reset first, so a previously highlighted tab does not stay yellow or
        // disabled when pageId changes.
        storeTv.setTextColor(Color.WHITE);
        profileTv.setTextColor(Color.WHITE);
        chatTv.setTextColor(Color.WHITE);
        moreTv.setTextColor(Color.WHITE);
        storeBtn.setEnabled(true);
        profileBtn.setEnabled(true);
        chatBtn.setEnabled(true);
        moreBtn.setEnabled(true);
        switch (pageId) {
            case 70000010:
                storeBtn.setImageResource(R.drawable.icon_store_02);
                storeBtn.setEnabled(false);
                storeTv.setTextColor(Color.YELLOW);
                break;
            case 70000020:
                profileBtn.setImageResource(R.drawable.icon_profile_02);
                profileBtn.setEnabled(false);
                profileTv.setTextColor(Color.YELLOW);
                break;
            case 70000030:
                chatBtn.setImageResource(R.drawable.icon_chat_02);
                chatBtn.setEnabled(false);
                chatTv.setTextColor(Color.YELLOW);
                break;
            case 70000040:
                moreBtn.setImageResource(R.drawable.icon_more_02);
                moreBtn.setEnabled(false);
                moreTv.setTextColor(Color.YELLOW);
                break;
        }
        // Each tab gets the same navigation on its icon and its label. The highlighted tab's label
        // remains enabled, so tapping it still calls navigateTo with the current page.
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000010);
            }
        });
        storeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000010);
            }
        });
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000020);
            }
        });
        profileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000020);
            }
        });
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000030);
            }
        });
        chatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000030);
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000040);
            }
        });
        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.navigateTo(70000040);
            }
        });
    }

    /**
     * Each known page id runs beforePageChange and then switchActivity. The profile page has three
     * gates before it opens: logged out (empty sid) hands pageId to openPage; a mrtlist without
     * the substring "mrt" shows the no-SIM dialog; an empty active SIM list shows the
     * no-active-SIM dialog. Unknown ids return without calling beforePageChange.
     */
    public void navigateTo(int pageId) {
        Class<?> cls;
        switch (pageId) {
            case 70000010:
                beforePageChange();
                cls = MainActivity.class;
                break;
            case 70000020:
                beforePageChange();
                log("jumpToPage_CustomSetting - ", "Profile_Main");
                if (getPreference("ClubSIM_Login", "sid", "").equalsIgnoreCase("")) {
                    openPage(pageId, new Bundle());
                    return;
                }
                String mrtList = getPreference("ClubSIM_Login", "mrtlist", "");
                log("mrtlist - ", mrtList);
                // This is a plain substring test. For example, an empty mrtlist or "[]" fails it
                // and shows the no-SIM dialog.
                if (!mrtList.contains("mrt")) {
                    showAlertDialog(null, getResources().getString(R.string.dialog_message_nosim), getResources().getString(R.string.dialog_ok_text), dismissListener);
                    return;
                }
                if (getActiveSimList().size() == 0) {
                    showAlertDialog(null, getResources().getString(R.string.dialog_message_noactivatesim), getResources().getString(R.string.dialog_ok_text), dismissListener);
                    return;
                }
                cls = Profile.class;
                break;
            case 70000030:
                beforePageChange();
                cls = Chat.class;
                break;
            case 70000040:
                beforePageChange();
                cls = More.class;
                break;
            default:
                return;
        }
        switchActivity(cls);
    }

    /**
     * Fills every view and listener on the screen. onResume calls it again each time the session
     * key changes, so listeners are replaced rather than added.
     */
    public void setupViews() {
        setupHeader(7000042, new Bundle(), ContextCompat.getColor(this, R.color.pink));
        refreshHeader();
        TextView versionTv = (TextView) findViewById(R.id.version_tv);
        // A domain containing "uat" adds " UAT" to the label and enables the tap handler. Every
        // "$" in setting_version is replaced by the app version. For example, "Version $" with
        // version 2.1 becomes "Version 2.1 (label UAT)".
        if (getResources().getString(R.string.domain).contains("uat")) {
            versionTv.setText(getResources().getString(R.string.setting_version).replace("$", getAppVersion()) + " (" + getBuildLabel() + " UAT)");
            // On UAT builds, tapping the version label repeatedly within the countdown hands over the push token.
            versionTv.setOnClickListener(new View.OnClickListener() {
                // Each setupViews call creates a new listener with its own counter, toast and
                // timer.
                int clickCount = 0;
                Toast toast = Toast.makeText(Setting.this, "You got device token", Toast.LENGTH_SHORT);

                // Opens a 10-second window for the tap sequence. The 1-second ticks do nothing,
                // and onFinish zeroes the count so an unfinished sequence starts over.
                CountDownTimer resetTimer = new CountDownTimer(10000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        clickCount = 0;
                    }
                };

                @Override
                public void onClick(View v) {
                    // The first tap of a sequence starts the window. Later taps do not restart it.
                    if (clickCount == 0) {
                        resetTimer.start();
                    }

                    // Taps one to five raise clickCount to 5. The sixth tap inside the 10-second
                    // window sees 5 and takes this branch, so six taps are needed.
                    if (clickCount >= 5) {
                        toast.setText("You got device token");
                        toast.show();

                        // Passes the current Firebase instance token to PushTokenStore with the
                        // application context.
                        PushTokenStore.save(Setting.this.getApplicationContext(), FirebaseInstanceId.getInstance().getToken());

                        // Zeroing the count and cancelling the timer makes the next tap begin a
                        // fresh six-tap window.
                        clickCount = 0;
                        resetTimer.cancel();
                        return;
                    }

                    clickCount++;
                }
            });
        } else {
            versionTv.setText(getResources().getString(R.string.setting_version).replace("$", getAppVersion()) + " (" + getBuildLabel() + ")");
        }
        Button zhBtn = (Button) findViewById(R.id.zhBtn);
        Button engBtn = (Button) findViewById(R.id.engBtn);
        Button zhPushBtn = (Button) findViewById(R.id.zhBtn_push);
        Button engPushBtn = (Button) findViewById(R.id.engBtn_push);
        Button tncBtn = (Button) findViewById(R.id.tncBtn);
        Button policyBtn = (Button) findViewById(R.id.policyBtn);
        Button faqBtn = (Button) findViewById(R.id.faqBtn);
        ImageButton pushOnOffBtn = (ImageButton) findViewById(R.id.pushOnOffBtn);
        // With no stored value the default is true, so push shows as on until the user turns it
        // off.
        pushOnOffBtn.setImageResource(getPrefBoolean("ClubSIM_notification", "isON", true) ? R.drawable.bn_on : R.drawable.bn_off);
        pushOnOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inverts the stored flag and writes it back. The flag is then read back to choose
                // the icon and the tracked value, and updatePushSetting is called after the
                // preference has changed.
                boolean enabled = !Setting.this.getPrefBoolean("ClubSIM_notification", "isON", true);
                Setting.this.putPrefBoolean("ClubSIM_notification", "isON", enabled);
                if (Setting.this.getPrefBoolean("ClubSIM_notification", "isON", true)) {
                    Setting.this.trackEvent("PROFILE-PUSH", "VALUE=ON");
                    pushOnOffBtn.setImageResource(R.drawable.bn_on);
                } else {
                    Setting.this.trackEvent("PROFILE-PUSH", "VALUE=OFF");
                    pushOnOffBtn.setImageResource(R.drawable.bn_off);
                }
                Setting.this.updatePushSetting();
            }
        });
        // color holds the English button colour, which is always the opposite of the Chinese one.
        // It is reused below for the push language pair.
        int color;
        if (getLanguage().equalsIgnoreCase("zh")) {
            zhBtn.setTextColor(ContextCompat.getColor(this, R.color.green));
            color = ContextCompat.getColor(this, R.color.light_grey3);
        } else {
            zhBtn.setTextColor(ContextCompat.getColor(this, R.color.light_grey3));
            color = ContextCompat.getColor(this, R.color.green);
        }
        engBtn.setTextColor(color);
        String notiLang = getPreference("ClubSIM_notification", "lang", "");
        // On the first visit the notification language defaults to the current UI language and is
        // read back from preferences.
        if (notiLang.equalsIgnoreCase("")) {
            savePreference("ClubSIM_notification", "lang", getLanguage());
            notiLang = getPreference("ClubSIM_notification", "lang", "");
        }
        if (notiLang.equalsIgnoreCase("zh")) {
            zhPushBtn.setTextColor(ContextCompat.getColor(this, R.color.green));
            color = ContextCompat.getColor(this, R.color.light_grey3);
        } else {
            zhPushBtn.setTextColor(ContextCompat.getColor(this, R.color.light_grey3));
            color = ContextCompat.getColor(this, R.color.green);
        }
        engPushBtn.setTextColor(color);
        String sid = getPreference("ClubSIM_Login", "sid", "");
        LinearLayout pushLangRow = (LinearLayout) findViewById(R.id.pushlang_ll);
        // The push language row is shown only when a session id exists, because requestNotiLang
        // sends that sid.
        if (sid.equalsIgnoreCase("")) {
            pushLangRow.setVisibility(View.GONE);
        } else {
            pushLangRow.setVisibility(View.VISIBLE);
        }
        // Both UI language buttons store the language and then restart this activity with
        // CLEAR_TOP and changeLang=true. The new onResume then clears banners and refetches them
        // in the new language.
        zhBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.trackEvent("SETTING-LANGUAGE", "VALUE=TC");
                Setting.this.setLanguage("zh");
                Intent intent = new Intent(Setting.this, Setting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putBoolean("changeLang", true);
                intent.putExtras(bundle);
                Setting.this.startActivity(intent);
                Setting.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        engBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.trackEvent("SETTING-LANGUAGE", "VALUE=EN");
                Setting.this.setLanguage("en");
                Intent intent = new Intent(Setting.this, Setting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putBoolean("changeLang", true);
                intent.putExtras(bundle);
                Setting.this.startActivity(intent);
                Setting.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // Both push language buttons save the choice, recolor both buttons at once without a
        // rebuild, send action 890 and call updatePushLanguage. The UI language is not changed.
        zhPushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.savePreference("ClubSIM_notification", "lang", "zh");
                zhPushBtn.setTextColor(ContextCompat.getColor(Setting.this, R.color.green));
                engPushBtn.setTextColor(ContextCompat.getColor(Setting.this, R.color.light_grey3));
                Setting.this.requestNotiLang("zh");
                Setting.this.updatePushLanguage("zh");
            }
        });
        engPushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.savePreference("ClubSIM_notification", "lang", "en");
                zhPushBtn.setTextColor(ContextCompat.getColor(Setting.this, R.color.light_grey3));
                engPushBtn.setTextColor(ContextCompat.getColor(Setting.this, R.color.green));
                Setting.this.requestNotiLang("en");
                Setting.this.updatePushLanguage("en");
            }
        });
        // The terms, FAQ and policy buttons open the same activity and differ only in the "type"
        // extra: "tnc", "faq" or "policy".
        tncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.trackEvent("SETTING-T&C", "");
                Bundle bundle = new Bundle();
                bundle.putString("type", "tnc");
                Setting.this.openActivity(Setting_TNC_Policy_FAQ.class, bundle);
            }
        });
        faqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.trackEvent("SETTING-FAQ", "");
                Bundle bundle = new Bundle();
                bundle.putString("type", "faq");
                Setting.this.openActivity(Setting_TNC_Policy_FAQ.class, bundle);
            }
        });
        policyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.this.trackEvent("SETTING-POLICY", "");
                Bundle bundle = new Bundle();
                bundle.putString("type", "policy");
                Setting.this.openActivity(Setting_TNC_Policy_FAQ.class, bundle);
            }
        });
    }

    /**
     * Uses the count saved by the last ACTION001 response to empty the href, text and image keys
     * for indexes 0 to count minus 1, then resets the count to "0". For example, "3" empties #0,
     * #1 and #2. A non-numeric count makes parseInt throw NumberFormatException. Action -1 is sent
     * last, and its reply repopulates the keys.
     */
    public void clearBanners() {
        String bannerCount = getPreference("ClubSIM_BANNER", "num_of_banner", "0");
        log("clear banner size - ", bannerCount);
        int count = Integer.parseInt(bannerCount);
        for (int i = 0; i < count; i++) {
            savePreference("ClubSIM_BANNER", "banner_hreflink#" + i, "");
            savePreference("ClubSIM_BANNER", "banner_text#" + i, "");
            savePreference("ClubSIM_BANNER", "banner_image#" + i, "");
        }
        savePreference("ClubSIM_BANNER", "num_of_banner", "0");
        String sid = getPreference("ClubSIM_Login", "sid", "");
        String version = getAppVersion();
        String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
        // The reply to action -1 is tagged ACTION001, which is the branch in onResponse that
        // parses banners.
        String query = "?" + "action=" + "-1";
        query = query + "&lang=" + lang + "&platform=android" + "&sid=" + sid + "&ver=" + version;
        String url = getResources().getString(R.string.domain) + query;
        log("Action -1 request", url);
        new RequestTask(this, this, ActionType.ACTION001, getResources().getString(R.string.dialog_loading_message)).execute(url);
    }

    /**
     * Sent only from onResponse after banners parse. The reply is tagged ACTION240 and stored raw
     * as store_cat.
     */
    public void requestStoreCategory() {
        String sid = getPreference("ClubSIM_Login", "sid", "");
        String version = getAppVersion();
        String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
        String query = "?" + "action=" + "240";
        query = query + "&lang=" + lang + "&platform=android" + "&sid=" + sid + "&ver=" + version;
        String url = getResources().getString(R.string.domain) + query;
        log("Action 240 request", url);
        new RequestTask(this, this, ActionType.ACTION240, getResources().getString(R.string.dialog_loading_message)).execute(url);
    }

    /**
     * After a language change, back opens MainActivity with a rebuilt parent stack and returns
     * early. Otherwise the screen finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        log("onBackPressed - changeLang", "" + changingLang);
        if (changingLang) {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            TaskStackBuilder.create(getBaseContext()).addNextIntentWithParentStack(intent).startActivities();
            startActivity(intent);
            return;
        }
        finish();
    }

    /**
     * Builds only the chrome: the layout, a toolbar with a back button and no right button, and
     * the menu with More (70000040) highlighted. Content views are filled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.setting);
        setupToolbar(990001);
        updateMenuState(70000040);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sessionKey is captured on each refresh.
        if (sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey)) {
            sessionKey = getSessionKey();
            trackEvent("MORE_SETTINGS", "");
            try {
                // getExtras returns null when the intent carries no extras. The resulting
                // exception is caught and logged, and changingLang keeps its previous value, which
                // is false on a fresh instance.
                changingLang = getIntent().getExtras().getBoolean("changeLang", false);
            } catch (Exception e) {
                log("Exception - ", e.toString());
            }
            log("onResume - ", "" + changingLang);
            // Banners are cleared and refetched only after a language switch, which starts the -1
            // then 240 request chain.
            if (changingLang) {
                clearBanners();
            }
            setupViews();
        }
    }
}
