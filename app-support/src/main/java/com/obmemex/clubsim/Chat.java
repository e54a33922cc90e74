/*
 * Hosts the in-app chat as a web page behind a disclaimer. onCreate applies the app language,
 * inflates the layout and asks the user to accept the disclaimer. Accepting calls loadChatPage,
 * which points the WebView at the server with action 300 and the stored sid, MRT and chat module;
 * declining finishes the activity. onResume rebuilds the toolbar, the four-item bottom menu and
 * the header each time the activity returns to the front. ChatWebViewClient keeps every link
 * inside the WebView and shares the progressDialog field with the activity.
 */
package com.obmemex.clubsim;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class Chat extends BaseActivity implements ResponseListener{


    /**
     * Stays null until the user accepts the disclaimer, since only loadChatPage assigns it.
     */
    private WebView webView;
    /**
     * Created on the first page start and dismissed on page finish. Because it is never set back
     * to null, later page loads in the same WebView show no dialog.
     */
    ProgressDialog progressDialog;

    @Override
    public void onResponse(String result, ActionType type) {

        // Only an empty or timeout reply is acted on, by showing the error; any other reply is
        // ignored whatever its type.
        if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("timeout")) {


            showError();

        }

    }

    /**
     * Marks the bottom-menu item for fromNavId as current. All four items are first enabled with
     * white labels; the matching one then gets its 02 icon and a yellow label, and its icon is
     * disabled while its label stays clickable. An id other than 70000010, 70000020, 70000030 or
     * 70000040 leaves every item enabled and white. Icons of the other items are not reset here.
     */
    @Override
    public void setPageId(int fromNavId){
        ImageButton more_imgBtn = (ImageButton)findViewById(R.id.menu_more_imgBtn);
        ImageButton profile_imgBtn = (ImageButton)findViewById(R.id.menu_profile_imgBtn);
        ImageButton chat_imgBtn = (ImageButton)findViewById(R.id.menu_chat_imgBtn);
        ImageButton store_imgBtn = (ImageButton)findViewById(R.id.menu_store_imgBtn);

        TextView menu_store_tv = (TextView)findViewById(R.id.menu_store_tv);
        TextView menu_profile_tv = (TextView)findViewById(R.id.menu_profile_tv);
        TextView menu_chat_tv = (TextView)findViewById(R.id.menu_chat_tv);
        TextView menu_more_tv = (TextView)findViewById(R.id.menu_more_tv);

        menu_store_tv.setTextColor(Color.WHITE);
        menu_profile_tv.setTextColor(Color.WHITE);
        menu_chat_tv.setTextColor(Color.WHITE);
        menu_more_tv.setTextColor(Color.WHITE);

        store_imgBtn.setEnabled(true);
        profile_imgBtn.setEnabled(true);
        chat_imgBtn.setEnabled(true);
        more_imgBtn.setEnabled(true);
        switch (fromNavId){
            case 70000010:
                store_imgBtn.setImageResource(R.drawable.icon_store_02);
                store_imgBtn.setEnabled(false);
                menu_store_tv.setTextColor(Color.YELLOW);
                break;
            case 70000020:
                profile_imgBtn.setImageResource(R.drawable.icon_profile_02);
                profile_imgBtn.setEnabled(false);
                menu_profile_tv.setTextColor(Color.YELLOW);
                break;
            case 70000030:
                chat_imgBtn.setImageResource(R.drawable.icon_chat_02);
                chat_imgBtn.setEnabled(false);
                menu_chat_tv.setTextColor(Color.YELLOW);
                break;
            case 70000040:
                more_imgBtn.setImageResource(R.drawable.icon_more_02);
                more_imgBtn.setEnabled(false);
                menu_more_tv.setTextColor(Color.YELLOW);
                break;
        }


        // Each item's icon and label open the same page id, so both are wired. setOnClickListener
        // replaces any earlier listener, so repeating this on every onResume does not stack
        // handlers.
        store_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000010, new Bundle());
            }
        });
        menu_store_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000010, new Bundle());
            }
        });

        profile_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000020, new Bundle());
            }
        });
        menu_profile_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000020, new Bundle());
            }
        });

        chat_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000030, new Bundle());
            }
        });
        menu_chat_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000030, new Bundle());
            }
        });

        more_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000040, new Bundle());
            }
        });
        menu_more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(70000040, new Bundle());
            }
        });
    }

    @Override
    public void setupToolbar(final int toolbarType){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Installs the layout's toolbar as the support action bar; on Lollipop and later its start
        // and end content insets are set to zero.
        setSupportActionBar(toolbar);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        ImageButton leftBtn = (ImageButton)findViewById(R.id.toolbar_leftBtn);
        ImageButton actionBtn = (ImageButton)findViewById(R.id.toolbar_rightBtn);

        // The toolbarType code picks which toolbar buttons are visible. Only 990001 and 990003 attach
        // a back handler to the left button. Any other code leaves visibility as the layout set
        // it.
        switch (toolbarType){
            case 990002:
                hideView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                break;
            case 990000:
                hideView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);
                break;
            case 990001:
                showView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When this activity is the root of its task, finishing it would leave no
                        // screen beneath to return to, so page 70000010 is opened instead.
                        // Otherwise finish returns to the previous screen. Both paths use the fade
                        // transition.
                        if(isTaskRoot()) {
                            openPage(70000010, new Bundle());
                        }else {
                            finish();
                        }
                        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    }
                });
                break;
            case 990003:
                showView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isTaskRoot()) {
                            openPage(70000010, new Bundle());
                        }else {
                            finish();
                        }
                        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    }
                });
                break;
        }

    }

    /**
     * Forces the resource locale, which is why onCreate calls this before setContentView inflates
     * any text. zh maps to Chinese with the Traditional Chinese country, TW, and any other
     * language maps to en_US. From Android N the JVM default locale is also set; older versions
     * only update the resource configuration. Both branches change the live Configuration object
     * and push it back through updateConfiguration.
     */
    @Override
    public void initWindow(){

        log("getAppLanguage() - ", getLanguage()+", "+Locale.TRADITIONAL_CHINESE.getCountry());

        Locale targetLocale;


        if (getLanguage().equalsIgnoreCase("zh")) {
            targetLocale = new Locale("zh", Locale.TRADITIONAL_CHINESE.getCountry());

        } else {
            targetLocale = new Locale("en", Locale.US.getCountry());
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            log("loadAppLanguage", ">= Build.VERSION_CODES.N");
            Locale.setDefault(targetLocale);

            Configuration config;
            config = this.getResources().getConfiguration();
            config.setLocale(targetLocale);
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        } else {
            log("loadAppLanguage", "< VERSION_CODES N");

            Configuration config;
            Resources target = getResources();
            DisplayMetrics dm = target.getDisplayMetrics();
            config = target.getConfiguration();
            config.locale = targetLocale;
            target.updateConfiguration(config, dm);
        }
    }

    /**
     * Sets up the header with chat's page code 70000030 and the purple color, then refreshes it.
     * onResume calls this, so the header is rebuilt each time the screen returns.
     */
    public void initMenuBar(){
        int color = ContextCompat.getColor(this, R.color.purple);
        setupHeader(70000030 , new Bundle(), color);
        refreshHeader();
    }

    /**
     * Binds the WebView and loads the chat URL. JavaScript is enabled and caching is off, so each
     * load fetches the page from the server.
     */
    public void loadChatPage(){
        webView = (WebView) findViewById(R.id.chat_webview);
        webView.setWebViewClient(new ChatWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String sid = getPreference("ClubSIM_Login","sid","");
        // The MRT comes from the ClubSIM_selectedMRT group, which is separate from the login group
        // holding the sid.
        String mrt = getPreference("ClubSIM_selectedMRT","selectedMRT","");
        String lang = (getLanguage().equalsIgnoreCase("zh"))?"chi":"eng";
        // The query is appended to the domain string. For example, with language zh, sid S, MRT M
        // and no stored module, the URL becomes domain +
        // ?action=300&lang=chi&platform=android&sid=S&mrt=M&module=CLUBSIM_APP_HOME.
        String url = "";
        url += "?"+"action=";
        url += "300";
        url += "&lang=" + lang;
        url += "&platform=" + "android";
        url += "&sid=" + sid;
        url += "&mrt=" + mrt;

        // fall back to the default module when none is stored
        String module = getPreference("ClubSIM_chat_module","module","");
        module = (module.equalsIgnoreCase(""))?"CLUBSIM_APP_HOME":module;
        url += "&module="+module;

        String chat_url = getResources().getString(R.string.domain) + url;

        log("url",chat_url);
        webView.loadUrl(chat_url);

    }

    private class ChatWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(Chat.this);
                progressDialog.setMessage(getResources().getString(R.string.dialog_loading_message));
                progressDialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.chat);


        // Declining closes the chat screen with the fade transition, and the WebView is then never
        // loaded.
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // other button (close)
                finish();
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

            }
        };
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // load chat page
                loadChatPage();

            }
        };
        // The disclaimer appears on every creation of the activity, and loadChatPage runs only
        // from its confirm button.
        showConfirmDialog("",getResources().getString(R.string.chat_disclaimer_message), getResources().getString(R.string.chat_disclaimer_confirm),getResources().getString(R.string.chat_disclaimer_cancel),positiveListener ,negativeListener);

    }
    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("CHAT","");
        setupToolbar(990001);
        setPageId(70000030);

        initMenuBar();
    }
}
