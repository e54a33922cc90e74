/*
 * Shows the logged-in account's SIMs as pages of a ViewPager, fills each page with profile text,
 * packages and a saved-card row from server replies, and drives the toolbar's inbox badge from
 * LianLian status checks. When the session is new or has changed, onResume sends account action
 * 160. A successful reply saves the login data and calls initViews, which rebuilds simIds,
 * simLabels and the pager and then brings the stored SIM into view. Selecting a page calls
 * requestSimInfo, which starts checkSimBadge for that MRT and sends action 210; the reply goes
 * through showProfileDetails, populatePackages and updatePaymentMethods. Replies for actions 160,
 * 170, 210 and 850 all arrive in onResponse and are routed by ActionType. The chosen SIM is shared
 * through selectedMrt and the selectedMRT preference in ClubSIM_selectedMRT, and LianLian results
 * through lianLianEntry and validEntries.
 */
package com.obmemex.clubsim;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmemex.clubsim.api.MessageApi;
import com.obmemex.clubsim.customview.CSTextView;
import com.obmemex.clubsim.model.PushMessage;
import com.obmemex.clubsim.util.Display;
import com.obmemex.clubsim.util.PushTokenStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import others.ActionType;
import others.BaseActivity;
import others.NetworkTask;
import others.ProfilePagerAdapter;
import others.RequestTask;
import others.ResponseListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Passes itself as a listener to every RequestTask and NetworkTask it creates, and their replies
 * come back through onResponse with the ActionType that was given when the task was built.
 */
public class Profile extends BaseActivity implements ResponseListener {
    /**
     * MRT keys from getMrtMap, in that map's iteration order. Index i is pager page i, so any page
     * position can be turned into an MRT with get(pos). The list is null until initViews first
     * runs.
     */
    List<String> simIds;
    /**
     * Holds one empty string per SIM. Its size is the adapter's page count and decides which page
     * is the last one for the arrow buttons.
     */
    List<String> simLabels;
    /**
     * packCategories, packLabels and packNames are rebuilt by each populatePackages call and stay
     * index-aligned with the rows added to my_sim_ll, so a row's click listener can read all three
     * by its position.
     */
    List<String> packCategories;
    List<String> packLabels;
    List<String> packNames;
    ProfilePagerAdapter adapter;
    ViewPager viewPager;
    /**
     * Loaded from the selectedMRT preference in onCreate. initViews uses it to restore the page,
     * and it is the key for the saved user name and for getCek.
     */
    String selectedMrt = "";
    /**
     * The "ceks" value from the last profile reply. An empty string means no saved card; otherwise
     * its first character picks the card icon in updatePaymentMethods.
     */
    String cekNumber = "";
    /**
     * Empty until the first resume that reaches getSessionKey. onResume compares it with
     * isSessionChanged to decide whether the account must be reloaded.
     */
    String sessionKey = "";
    /**
     * The page whose details were last requested. The value -1 means none, so the next
     * onPageSelected always sends a request.
     */
    int selectedPosition = -1;
    /**
     * Registered in onResume and unregistered in onPause, so badge counts are applied only while
     * this activity is in the foreground.
     */
    BroadcastReceiver badgeReceiver;
    /**
     * Set by checkSimBadge when the selected MRT reports status "yes". openPage passes it to
     * LianLianWebView for page 70000050 and passes null if no such reply has arrived yet.
     */
    private PushMessage.MessageInfo lianLianEntry = null;
    /**
     * Maps each numeric MRT with pending LianLian items to its entry. It stays null until the zip
     * function in checkLianLian runs, and setupToolbar(990008) and openPage(70000051) are only
     * reached after that assignment.
     */
    private HashMap<String, PushMessage.MessageInfo> validEntries = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.profile);

        // The receiver moves its work onto the UI thread because it changes toolbar views. It
        // passes showButton as true, so a counter of 0 or less only resets the button's background
        // and never hides it.
        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log(others.BaseActivity.class.getSimpleName(), "result CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE");
                        // Bundle.getInt returns 0 when "counter" is absent, which takes the
                        // no-badge path in updateToolbarBadge.
                        int counter = intent.getExtras().getInt("counter");
                        updateToolbarBadge(counter, true);
                    }
                });
            }
        };

        // Read before any SIM page exists so that initViews can later find this MRT in simIds and
        // open its page.
        selectedMrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
        // 990001 matches no case in this class's setupToolbar, so super.setupToolbar handles it.
        // The LianLian checks later move the toolbar to 990007 or 990008.
        setupToolbar(990001);

        setPageId(70000020);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here matches the register in onResume. Resetting selectedPosition makes
        // the next page selection fetch fresh details, even for the page that was open before the
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        selectedPosition = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored count defaults to -1. For example, a stored 3 shows the button with badge
        // text, while -1 gives showButton false, which hides the button and resizes it to 40 dp.
        int counter = loadInt("CLUBSIM_SETTING", "CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE", -1);
        updateToolbarBadge(counter, counter > 0);

        // Registration follows the stored-count read, so a broadcast that arrives while the
        // activity is visible overrides that starting value.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(badgeReceiver, new IntentFilter("CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE"));

        // The header is rebuilt on every resume, including resumes that return early below.
        setupHeader(70000020, new Bundle(), ContextCompat.getColor(this, R.color.pink));
        refreshHeader();

        // A stored sessionKey that isSessionChanged finds unchanged stops resume here, which skips
        // tracking and the account refresh. Otherwise sessionKey takes the current getSessionKey.
        if (!sessionKey.equalsIgnoreCase("") && !isSessionChanged(sessionKey))
            return;
        // Stored before the account request so that the next resume with the same session returns
        // early and does not reload everything.
        sessionKey = getSessionKey();
        trackEvent("PROFILE", "");
        // Records the profile module in the ClubSIM_chat_module preference on every full resume.
        savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_PROFILE");
        updateAccountInfo();
    }

    /**
     * Opens a picker only when there is more than one SIM. The dialog does not block, so the
     * returned value is the selectedMRT preference as it stood when the dialog opened, not the SIM
     * the user is about to pick.
     */
    public String openSimChooser(final int requestId, final Bundle bundle, final int color) {
        HashMap<String, String> simMap = getMrtMap();
        if (simMap.size() > 1) {
            List<String> simList = new ArrayList<>();
            for (Map.Entry<String, String> ent : simMap.entrySet()) {
                simList.add(ent.getKey());
            }
            // The items follow getMrtMap's iteration order. Each one is looked up in simIds by
            // value rather than by position, which keeps the mapping right even if the two orders
            // differ.
            final CharSequence[] items = simList.toArray(new CharSequence[simList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.login_choose_using_sim));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    log("mrtselected - ", "" + String.valueOf(items[item]));
                    // Stores the pick before any page change, so onPageSelected and requestSimInfo
                    // read the new selectedMRT.
                    savePreference("ClubSIM_selectedMRT", "selectedMRT", "" + String.valueOf(items[item]));
                    setupHeader(requestId, bundle, color);
                    int selectedPos = simIds.indexOf(items[item]);
                    log("profile pos - ", "" + selectedPos);
                    // A pick that is not in simIds, for example after the SIM list changed since
                    // initViews, ends here and only the saved preference changes.
                    if (selectedPos == -1) {
                        return;
                    }
                    // ViewPager does not call onPageSelected when the page already shown is
                    // selected again. For the first page the details are therefore requested here
                    // directly, and selectedPosition is marked.
                    if (viewPager.getCurrentItem() == 0 && selectedPos == 0) {
                        selectedPosition = 0;
                        requestSimInfo(selectedPos);
                        return;
                    }
                    // For any other target, onPageSelected requests the details, saves the MRT and
                    // updates selectedPosition.
                    viewPager.setCurrentItem(selectedPos);
                }
            });
            // The dialog cannot be dismissed, so the user must pick a SIM.
            builder.setCancelable(false);
            builder.show();
        }
        return getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
    }

    /**
     * Rebinds the toolbar on each call. With showButton false the inbox button is hidden and set
     * to 40 dp, and a positive count then shows it again with the badge text. For example, count 5
     * with showButton false still ends with the button visible. A count of 0 or less leaves the
     * badge text view as it was.
     */
    public void updateToolbarBadge(int count, boolean showButton) {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Removes the toolbar's start and end content insets on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myToolbar.setContentInsetsAbsolute(0, 0);
        }
        ImageButton toolbar_rightBtn = (ImageButton) findViewById(R.id.toolbar_rightBtn);
        CSTextView toolbar_badge_text = (CSTextView) findViewById(R.id.toolbar_badge_number);
        if (!showButton) {
            hideView(R.id.toolbar_rightBtn);
            ViewGroup.LayoutParams toolbar_rightBtn_layout = toolbar_rightBtn.getLayoutParams();
            // Width and height are both set to the pixel value Display.dpToPx returns for 40, and
            // that value is applied through setLayoutParams.
            toolbar_rightBtn_layout.width = Display.dpToPx(getApplicationContext(), 40);
            toolbar_rightBtn_layout.height = Display.dpToPx(getApplicationContext(), 40);
            toolbar_rightBtn.setLayoutParams(toolbar_rightBtn_layout);
        }
        if (count > 0) {
            showView(R.id.toolbar_rightBtn);
            toolbar_rightBtn.setBackgroundResource(R.drawable.icon_inbox_01);
            toolbar_badge_text.setText(PushTokenStore.formatBadgeCount(count, 99));
            toolbar_badge_text.setVisibility(View.VISIBLE);
            return;
        }
        toolbar_rightBtn.setBackgroundResource(R.drawable.icon_inbox_01);
    }

    // Queries every numeric MRT and keeps those with an active LianLian entry that has pending items.
    private void checkLianLian(final String[] simIds, String sid) {
        // Only MRT strings that match an optional minus sign, digits and an optional decimal part
        // are queried. For example, "91234567" is kept and "abc" is dropped.
        List<String> allowed = new ArrayList<String>();
        for (String mrt : simIds)
            if (mrt.matches("-?\\d+(\\.\\d+)?"))
                allowed.add(mrt);
        final String[] validMrts = allowed.toArray(new String[0]);

        // This Retrofit instance has the RxJava2 call adapter, so observeLianLianStatus can return
        // an Observable. A new instance is built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(getString(R.string.base_url))
                .build();

        MessageApi messageApi = retrofit.create(MessageApi.class);
        List<Observable<PushMessage>> observableList = new ArrayList<Observable<PushMessage>>();
        // Adds one request per filtered MRT. Position i in this list matches validMrts[i], and the
        // zip function depends on that to map responses back to MRTs.
        for (int i = 0; i < validMrts.length; i++) {
            observableList.add(messageApi.observeLianLianStatus(
                    400,
                    getString(R.string.app_lang),
                    "android",
                    sid,
                    validMrts[i]));
        }

        // zip waits for one response from every request and passes them in list order. If any
        // request fails, the error goes to the error consumer and this function does not run. An
        // empty list completes without running it, so the toolbar is left as it was.
        Observable<Object> observableZip = Observable.zip(observableList, new Function<Object[], Object>() {
            @Override
            public Object apply(Object[] responses) {
                // This map is rebuilt on every run. It keeps only entries with code 0, status
                // "yes" in any letter case, and a count above 0, so each kept entry adds at least
                // 1 to the badge total in setupToolbar.
                validEntries = new HashMap<String, PushMessage.MessageInfo>();
                for (int i = 0; i < responses.length; i++) {
                    // Each element is the PushMessage emitted by the matching observable, so
                    // responses[i] belongs to validMrts[i].
                    PushMessage response = (PushMessage) responses[i];
                    if (response.getCode() == 0 && response.getEntry() != null) {
                        // For example, responses for MRTs A and B with status "YES" and count 2,
                        // and "no" and count 4, leave only A with count 2 in the map.
                        if (response.getEntry().getStatus().toLowerCase().equals("yes"))
                            if (response.getEntry().getCount() > 0)
                                validEntries.put(validMrts[i], response.getEntry());
                    }
                }
                log("Profile Check lianlians", new Gson().toJson(responses));
                // The zip function runs upstream of observeOn, on the requests' background thread,
                // so the toolbar change is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One or more kept entries switches to the summed badge in 990008; none
                        // restores 990001.
                        setupToolbar(validEntries.size() > 0 ? 990008 : 990001);
                    }
                });
                // The return value only completes the zip, and the success consumer below ignores
                // it.
                return "";
            }
        });

        // subscribeOn puts the requests on the io scheduler, and observeOn delivers the result and
        // any error on the main thread.
        Observable<Object> observable = observableZip
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Nothing is requested until this subscribe. A failed request leaves the toolbar as it was.
        observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public void setupToolbar(int tag) {
        // Rebinds the toolbar on each call. The right button's background is reset to bn_scan2
        // before the switch, so each tag starts from that image.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myToolbar.setContentInsetsAbsolute(0, 0);
        }
        ImageButton toolbar_leftBtn = (ImageButton) findViewById(R.id.toolbar_leftBtn);
        ImageButton toolbar_rightBtn = (ImageButton) findViewById(R.id.toolbar_rightBtn);
        CSTextView toolbar_badge_text = (CSTextView) findViewById(R.id.toolbar_badge_number);
        toolbar_rightBtn.setBackgroundResource(R.drawable.bn_scan2);
        // These layout params are changed only in the two LianLian cases and written back with
        // setLayoutParams there.
        ViewGroup.LayoutParams toolbar_rightBtn_layout = toolbar_rightBtn.getLayoutParams();
        switch (tag) {
            // Used when the selected MRT alone has LianLian status "yes". It shows the inbox icon
            // but sets no badge number, and the right button opens page 70000050 for that MRT.
            case 990007:
                showView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                toolbar_rightBtn_layout.width = Display.dpToPx(getApplicationContext(), 40);
                toolbar_rightBtn_layout.height = Display.dpToPx(getApplicationContext(), 40);
                toolbar_rightBtn.setLayoutParams(toolbar_rightBtn_layout);
                toolbar_rightBtn.setBackgroundResource(R.drawable.icon_inbox_01);
                toolbar_leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When this activity is the task's root, finishing would leave nothing
                        // behind it, so page 70000010 is opened instead.
                        if (isTaskRoot()) {
                            openPage(70000010, new Bundle());
                        } else {
                            finish();
                        }
                        // The fade transition applies to both branches.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                toolbar_rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through this class's openPage, which builds the LianLian web view
                        // bundle from selectedMRT and lianLianEntry.
                        openPage(70000050, new Bundle());
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                break;
            // Used after checkLianLian found one or more SIMs with pending items. Every kept entry
            // has a count above 0, so total is positive whenever the map is not empty; for counts
            // 2 and 3, total is 5.
            case 990008:
                showView(R.id.toolbar_leftBtn);
                showView(R.id.toolbar_rightBtn);
                int total = 0;
                for (String mrt : validEntries.keySet())
                    total += validEntries.get(mrt).getCount();
                toolbar_rightBtn_layout.width = Display.dpToPx(getApplicationContext(), 40);
                toolbar_rightBtn_layout.height = Display.dpToPx(getApplicationContext(), 40);
                toolbar_rightBtn.setLayoutParams(toolbar_rightBtn_layout);
                if (total > 0) {
                    toolbar_rightBtn.setBackgroundResource(R.drawable.icon_inbox_01);
                    toolbar_badge_text.setText(PushTokenStore.formatBadgeCount(total, 99));
                    toolbar_badge_text.setVisibility(View.VISIBLE);
                } else {
                    // This branch runs only for an empty map. setViewInvisible and INVISIBLE hide
                    // the button and badge but keep their space in the layout.
                    setViewInvisible(R.id.toolbar_rightBtn);
                    toolbar_badge_text.setVisibility(View.INVISIBLE);
                }
                toolbar_leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isTaskRoot()) {
                            openPage(70000010, new Bundle());
                        } else {
                            finish();
                        }
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                toolbar_rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Several SIMs with pending items get a picker, and a single one opens
                        // directly. The pick is stored under lianlian_selectedMRT, separate from
                        // selectedMRT, so the profile's chosen SIM is unchanged.
                        // openPage(70000051, ...) reads it back.
                        if (validEntries.size() > 1) {
                            // The picker lists the map's keys in HashMap iteration order, and
                            // items[item] is the MRT that was tapped.
                            final CharSequence[] items = validEntries.keySet().toArray(new CharSequence[validEntries.size()]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
                            builder.setTitle(getResources().getString(R.string.login_choose_using_sim));
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    savePreference("ClubSIM_selectedMRT", "lianlian_selectedMRT", items[item].toString());
                                    openPage(70000051, new Bundle());
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            });
                            // Dismissing the picker opens nothing and leaves lianlian_selectedMRT
                            // unchanged.
                            builder.setCancelable(true);
                            builder.show();
                        } else if (validEntries.size() > 0) {
                            // With exactly one key, items[0] is that MRT, and the page opens
                            // without a picker.
                            CharSequence[] items = validEntries.keySet().toArray(new CharSequence[validEntries.size()]);
                            savePreference("ClubSIM_selectedMRT", "lianlian_selectedMRT", items[0].toString());
                            openPage(70000051, new Bundle());
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                });
                break;
            default:
                super.setupToolbar(tag);
        }
    }

    @Override
    public void openPage(int id, Bundle b) {
        // Only ids 70000050 and 70000051 are handled here, and both open LianLianWebView. They
        // differ in which preference supplies the MRT and where the entry comes from; every other
        // id goes to super.openPage.
        Bundle bundle;
        Serializable lianlianObj = null;
        if (id == 70000050) {
            bundle = new Bundle();
            String mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
            String sid = getPreference("ClubSIM_Login", "sid", "");
            bundle.putString("type", "LIANLIAN");
            // The web view URL is built from the webview_url_lianlian format string with the app
            // language, sid and MRT.
            bundle.putString("target_url", getString(R.string.webview_url_lianlian, getString(R.string.app_lang), sid, mrt));
            lianlianObj = lianLianEntry;
        } else if (id == 70000051) {
            bundle = new Bundle();
            String mrt = getPreference("ClubSIM_selectedMRT", "lianlian_selectedMRT", "");
            String sid = getPreference("ClubSIM_Login", "sid", "");
            bundle.putString("type", "LIANLIAN");
            bundle.putString("target_url", getString(R.string.webview_url_lianlian, getString(R.string.app_lang), sid, mrt));
            // Looks up the entry for the MRT picked in the 990008 toolbar. For example,
            // lianlian_selectedMRT "X" yields validEntries.get("X").
            lianlianObj = validEntries.get(mrt);
        } else {
            super.openPage(id, b);
            return;
        }
        // The entry is assigned to a Serializable variable, so MessageInfo must implement
        // Serializable for this to compile. A null entry is stored as null.
        bundle.putSerializable("lianlianObj", lianlianObj);
        openActivity(LianLianWebView.class, bundle);
    }

    /**
     * Checks LianLian for one MRT. Status "yes" stores lianLianEntry, switches the toolbar to
     * 990007 and broadcasts CLUBSIM_PROFILE_BADGE_MESSAGE. Any other status falls back to checking
     * every SIM through checkLianLian. A missing entry, a nonzero code or an error status without a
     * body restores 990001. A failed call leaves the toolbar as it was.
     */
    private void checkSimBadge(String mrt, final String sid) {
        // This instance has no RxJava adapter because the request below uses a plain Call with
        // enqueue.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MessageApi messageApi = retrofit.create(MessageApi.class);
        Call<PushMessage> call = messageApi.getLianLianStatus(
                400,
                getString(R.string.app_lang),
                "android",
                sid,
                mrt);

        // addCall registers the call with BaseActivity, and both callbacks below call removeCall
        // so the call is removed whether it succeeds or fails.
        addCall(call);
        call.enqueue(new Callback<PushMessage>() {
            @Override
            public void onResponse(Call<PushMessage> call, Response<PushMessage> response) {
                // Retrofit's body() is null for a non-2xx response, which takes the 990001 branch.
                PushMessage message = response.body();
                if (message != null && message.getCode() == 0) {
                    if (message.getEntry() != null && message.getEntry().getStatus().toLowerCase().equals("yes")) {
                        lianLianEntry = message.getEntry();
                        setupToolbar(990007);
                        // This activity's own receiver listens for
                        // CLUBSIM_PROFILE_BADGE_COUNT_MESSAGE, a different action, so it does not
                        // receive this broadcast.
                        LocalBroadcastManager.getInstance(Profile.this).sendBroadcast(new Intent("CLUBSIM_PROFILE_BADGE_MESSAGE"));
                    } else if (message.getEntry() != null) {
                        // simIds is read when the response arrives, so the SIM list from the
                        // latest initViews is checked.
                        checkLianLian(simIds.toArray(new String[0]), sid);
                    } else {
                        setupToolbar(990001);
                    }
                } else {
                    setupToolbar(990001);
                }
                removeCall(call);
            }

            @Override
            public void onFailure(Call<PushMessage> call, Throwable error) {
                error.printStackTrace();
                removeCall(call);
            }
        });
    }


    /**
     * A selectPos of -1 means the first SIM. The LianLian badge for the same MRT is refreshed
     * before action 210 is sent, and the reply is handled in onResponse.
     */
    public void requestSimInfo(int selectPos) {
        viewPager.getCurrentItem();
        String sid = getPreference("ClubSIM_Login", "sid", "");
        // For example, selectPos 2 queries simIds.get(2), and -1 queries simIds.get(0).
        String mrt = selectPos == -1 ? simIds.get(0) : simIds.get(selectPos);
        // The badge check is sent before the 210 request, and the two run independently, so either
        // reply may arrive first.
        checkSimBadge(mrt, sid);

        String action = "210";
        // A language of "zh" in any letter case sends "chi"; every other language sends "eng".
        String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";

        // The query string is built by concatenation, with sid and mrt appended as they are, and
        // then prefixed with the domain string.
        String url = "?";
        url += "action=" + action;
        url += "&lang=" + lang;
        url += "&platform=" + "android";
        url += "&sid=" + sid;
        url += "&mrt=" + mrt;

        url = (getResources().getString(R.string.domain)) + url;

        log("Action 210 request - ", "" + url);
        // The reply comes back to onResponse as ActionType.ACTION210.
        new RequestTask(this, this, ActionType.ACTION210, getResources().getString(R.string.dialog_loading_message)).execute(url);
    }

    /**
     * Rebuilds the SIM pager from getMrtMap with one page per SIM. simIds and simLabels stay
     * index-aligned with the page positions.
     */
    public void initViews() {

        // initViews runs after every successful action 160, so the old lists, adapter and pager
        // reference are dropped before the pager is rebuilt.
        if (simIds != null) {
            simIds.clear();
            simIds = null;
        }
        if (simLabels != null) {
            simLabels.clear();
            simLabels = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }

        // The same pager view from the layout is bound again, and a new adapter is set on it
        // below.
        viewPager = (ViewPager) findViewById(R.id.profile_viewpager);

        ImageButton left_arrow_imageBtn = (ImageButton) findViewById(R.id.left_arrow_imageBtn);
        // Each arrow click moves the pager one page left or right.
        left_arrow_imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        ImageButton right_arrow_imageBtn = (ImageButton) findViewById(R.id.right_arrow_imageBtn);
        right_arrow_imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        simIds = new ArrayList<>();
        simLabels = new ArrayList<>();
        // One entry is added to each list for every SIM, which keeps simIds aligned with page
        // positions.
        for (Map.Entry<String, String> ent : getMrtMap().entrySet()) {
            simIds.add(ent.getKey());
            simLabels.add("");
        }
        adapter = new ProfilePagerAdapter(this, simLabels);
        viewPager.setAdapter(adapter);
        // With the limit equal to the SIM count, every page's views stay created, so
        // findViewWithTag in showProfileDetails can find the selected page. ViewPager raises a
        // limit below 1 to its default of 1.
        viewPager.setOffscreenPageLimit(simLabels.size());

        setViewInvisible(R.id.right_arrow_imageBtn);
        setViewInvisible(R.id.left_arrow_imageBtn);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                trackEvent("PROFILE-CHANGE_SIM", "");
                log("onPageSelected", pos + "");

                // Whichever branch runs, the two calls after it leave both arrows invisible after
                // every selection.
                if (pos == simLabels.size() - 1) {
                    setViewInvisible(R.id.right_arrow_imageBtn);
                    showView(R.id.left_arrow_imageBtn);
                } else if (pos == 0) {
                    setViewInvisible(R.id.left_arrow_imageBtn);
                    showView(R.id.right_arrow_imageBtn);
                } else {
                    showView(R.id.right_arrow_imageBtn);
                    showView(R.id.left_arrow_imageBtn);
                }

                setViewInvisible(R.id.right_arrow_imageBtn);
                setViewInvisible(R.id.left_arrow_imageBtn);

                // Details are fetched only when the page differs from the last request. After
                // onPause sets -1, the next selection always fetches.
                if (selectedPosition != pos) {
                    requestSimInfo(pos);

                    selectedPosition = pos;
                }

                // The selected MRT is saved on every selection, even when no new request is sent.
                selectedMrt = simIds.get(pos);
                savePreference("ClubSIM_selectedMRT", "selectedMRT", simIds.get(pos));
                setThemeColor(ContextCompat.getColor(Profile.this, R.color.pink));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // Restores the stored SIM. When it is missing, for example if the stored value is "", the
        // first SIM is saved and action 160 is sent again. The next initViews then finds index 0,
        // and requestSimInfo(0) runs.
        int selectedPos = simIds.indexOf(selectedMrt);
        log("profile_list - ", simIds + "");
        log("profile pos - ", selectedPos + "");
        if (selectedPos == -1) {
            if (simIds.size() > 0) {
                savePreference("ClubSIM_selectedMRT", "selectedMRT", simIds.get(0));
                selectedMrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
                updateAccountInfo();
            } else {
                // With no SIMs the alert uses exitListener, and no page is requested.
                showAlertDialog(null, getResources().getString(R.string.dialog_message_nosim), getResources().getString(R.string.dialog_ok_text), exitListener);
            }
        } else {
            // The pager already shows page 0, so setCurrentItem(0) would not call onPageSelected.
            // The first page is requested directly.
            if (viewPager.getCurrentItem() == 0 && selectedPos == 0) {
                selectedPosition = 0;
                requestSimInfo(selectedPos);
            } else {
                viewPager.setCurrentItem(selectedPos);
            }
        }

        // With 0 or 1 SIM there is nothing to scroll to, so both arrows stay hidden.
        if (simIds.size() == 0 || simIds.size() == 1) {
            setViewInvisible(R.id.right_arrow_imageBtn);
            setViewInvisible(R.id.left_arrow_imageBtn);
        }

        Button changeCardButton = (Button) findViewById(R.id.changeCardBtn);
        // The change-card button appears only with two or more SIMs, which matches openSimChooser
        // showing its picker only for more than one.
        int total_card_selector = getMrtMap().size();
        if (total_card_selector >= 2) {
            showView(R.id.changeCardBtn);
            changeCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    selectedMrt = openSimChooser(70000020, new Bundle(), ContextCompat.getColor(Profile.this, R.color.pink));
                }
            });
        } else {
            hideView(R.id.changeCardBtn);
        }
    }

    public void updatePaymentMethods() {

        log("ceks: ", cekNumber);
        View itemDetail;
        // A non-empty cekNumber produces one card row with a long-press menu; an empty one
        // produces the placeholder row.
        if (!cekNumber.equalsIgnoreCase("")) {
            trackValue("CREDIT_CARD_SAVED", "true");
            showView(R.id.payment_methods_top_tv);
            LinearLayout packages_ll = (LinearLayout) findViewById(R.id.payment_methods_pack_ll);
            List<View> viewList;
            // Old rows are removed first so that repeated 210 replies do not add duplicate rows.
            if (packages_ll.getChildCount() > 0) {
                packages_ll.removeAllViews();
            }

            viewList = new ArrayList<View>();

            itemDetail = getLayoutInflater().inflate(R.layout.profile_pack_paymentmethod_content, null);
            // The first character picks the drawable: "4" gives visa_my_profile, and anything
            // else, for example "5", gives master_my_profile.
            if (("" + cekNumber.charAt(0)).equalsIgnoreCase("4")) {
                ((ImageView) itemDetail.findViewById(R.id.paymentmethod_icon)).setImageResource(R.drawable.visa_my_profile);
            } else {
                ((ImageView) itemDetail.findViewById(R.id.paymentmethod_icon)).setImageResource(R.drawable.master_my_profile);
            }
            ((TextView) itemDetail.findViewById(R.id.paymentmethod_content_tv)).setText(cekNumber);


            viewList.add(itemDetail);

            for (int i = 0; i < viewList.size(); i++) {
                packages_ll.addView(viewList.get(i));
                viewList.get(i).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Item 0 shows the about dialog, item 1 asks to delete the card, and item
                        // 2 does nothing but close the menu.
                        final CharSequence[] items = {getResources().getString(R.string.profile_payment_whatisthis),
                                getResources().getString(R.string.profile_payment_delete),
                                getResources().getString(R.string.profile_payment_cancel)
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Profile.this);
                        builder.setTitle(getResources().getString(R.string.profile_payment_about_title) + ":");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        showAlertDialog(getResources().getString(R.string.profile_payment_methods) + ":",
                                                getResources().getString(R.string.profile_payment_about),
                                                getResources().getString(R.string.dialog_ok_text), dismissListener);
                                        break;
                                    case 1:
                                        confirmDeleteCard();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        builder.show();
                        return true;
                    }
                });
            }
        } else {
            trackValue("CREDIT_CARD_SAVED", "false");
            LinearLayout packages_ll = (LinearLayout) findViewById(R.id.payment_methods_pack_ll);
            // The old rows are cleared here too, so switching from a card to no card removes the
            // card row.
            if (packages_ll.getChildCount() > 0) {
                packages_ll.removeAllViews();
            }
            showView(R.id.payment_methods_top_tv);
            List<View> viewList;
            viewList = new ArrayList<View>();

            // With no saved card a placeholder row is shown without a long-press menu. Its arrow
            // is later set to View.INVISIBLE, which keeps its space.
            itemDetail = getLayoutInflater().inflate(R.layout.profile_pack_paymentmethod_content, null);
            ((ImageView) itemDetail.findViewById(R.id.paymentmethod_icon)).setImageResource(R.drawable.visa_master_myprofile);
            ((TextView) itemDetail.findViewById(R.id.paymentmethod_content_tv)).setText(getResources().getString(R.string.no_ceks_title));

            ((ImageView) itemDetail.findViewById(R.id.right_arrow_ceks)).setVisibility(View.INVISIBLE);
            viewList.add(itemDetail);

            for (int i = 0; i < viewList.size(); i++) {
                packages_ll.addView(viewList.get(i));
            }
        }
    }

    public void confirmDeleteCard() {
        // Item 0 sends action 850 for the selected SIM's card, taken from getCek and not from
        // cekNumber. Item 1 only closes the dialog.
        final CharSequence[] items = {
                getResources().getString(R.string.profile_payment_confirm_delete),
                getResources().getString(R.string.profile_payment_cancel)
        };
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Profile.this);
        builder.setTitle(getResources().getString(R.string.profile_payment_ask_delete_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        requestCreditCardDelete(selectedMrt, getCek(selectedMrt));
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    public String showProfileDetails(String response) {
        // The page is found by the current selectedMrt. Its position picks the views tagged with
        // that position in the pager.
        final int selectedPos = simIds.indexOf(selectedMrt);
        log("profile pos - ", selectedPos + "");
        // An empty reply skips everything. The method returns "" in every case.
        if (!response.equalsIgnoreCase("") && response != null) {
            try {
                JSONObject myObj = new JSONObject(response);

                // getString throws when a key is missing, and the catch below then logs it.
                // cekNumber is assigned only after all nine reads, so a missing key leaves the
                // previous card number.
                String cpbalance = myObj.getString("cpbal");
                String showusage = myObj.getString("showusage");
                final String usageDesc = myObj.getString("datausagedesc");
                String usage = myObj.getString("datausage");
                String dataentitlement = myObj.getString("dataentitlement");
                String dataunit = myObj.getString("dataunit");
                String showexpiry = myObj.getString("showexpiry");
                String expiry = myObj.getString("expiry");
                String ceks = myObj.getString("ceks");

                cekNumber = ceks;

                setExpiry(expiry);
                // The balance preference is updated only when a non-empty value arrives.
                if (!cpbalance.equalsIgnoreCase("") && cpbalance != null) {
                    savePreference("ClubSIM_Login", "cpbal", cpbalance);
                }
                TextView tvRecord = ((TextView) viewPager.findViewWithTag("tvRecord" + selectedPos));
                if (getPreference("ClubSIM_Profile_UserName", selectedMrt, "").equalsIgnoreCase("")) {
                    // The first line is the saved user name for this MRT, or the default title
                    // when none is saved. Literal backslash-n sequences in the usage text become
                    // line breaks, so "A\nB" shows as two lines.
                    tvRecord.setText(getResources().getString(R.string.profile_myclubsim_title) + "\n" +
                            getResources().getString(R.string.mobile_number_title) + selectedMrt + "\n" +
                            usageDesc.replace("\\n", "\n"));
                } else {
                    tvRecord.setText(getPreference("ClubSIM_Profile_UserName", selectedMrt, "") + "\n" +
                            getResources().getString(R.string.mobile_number_title) + selectedMrt + "\n" +
                            usageDesc.replace("\\n", "\n"));
                }

                final ImageButton profileNameBtn = (ImageButton) viewPager.findViewWithTag("profileNameBtn" + selectedPos);
                // When OK is pressed, the name is saved under selectedMrt as it stands at that
                // moment, while selectedPos was fixed when these details were shown. An empty
                // input saves "" and brings back the default title.
                profileNameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Profile.this);

                        dialogBuilder.setTitle(getResources().getString(R.string.profile_change_name));

                        LayoutInflater inflater = LayoutInflater.from(Profile.this);
                        View dialogView = inflater.inflate(R.layout.dialogbox_custom_edittext, null, false);

                        final EditText input = (EditText) dialogView.findViewById(R.id.input);
                        dialogBuilder.setView(dialogView);

                        dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                                String userName = "";
                                if (!input.getText().toString().equalsIgnoreCase("")) {
                                    userName = input.getText().toString();
                                    savePreference("ClubSIM_Profile_UserName", selectedMrt, userName);
                                } else {
                                    savePreference("ClubSIM_Profile_UserName", selectedMrt, "");
                                }
                                TextView tvRecord = ((TextView) viewPager.findViewWithTag("tvRecord" + selectedPos));

                                if (getPreference("ClubSIM_Profile_UserName", selectedMrt, "").equalsIgnoreCase("")) {
                                    tvRecord.setText(getResources().getString(R.string.profile_myclubsim_title) + "\n" +
                                            getResources().getString(R.string.mobile_number_title) + selectedMrt + "\n" +
                                            usageDesc.replace("\\n", "\n"));
                                } else {
                                    tvRecord.setText(getPreference("ClubSIM_Profile_UserName", selectedMrt, "") + "\n" +
                                            getResources().getString(R.string.mobile_number_title) + selectedMrt + "\n" +
                                            usageDesc.replace("\\n", "\n"));
                                }
                            }
                        });

                        dialogBuilder.setNegativeButton(getResources().getString(R.string.force_update_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                        dialogBuilder.show();
                    }
                });

                final ImageButton profileSetPWBtn = (ImageButton) viewPager.findViewWithTag("profileSetPWBtn" + selectedPos);
                // The password button on the same page opens the six-character password dialog.
                profileSetPWBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSetPasswordDialog();
                    }
                });

            } catch (JSONException e) {
                log("showMRTprofileDetails JSON Exception - ", e.toString());
            }
        }
        return "";
    }

    public void showSetPasswordDialog() {
        log("setPasswordDialog- ", "pass");

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final EditText editText1, editText2;

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.set_pw_edittext, null);
        builder.setView(dialogLayout);

        builder.setMessage(getResources().getString(R.string.profile_setPassword_title));
        editText1 = (EditText) dialogLayout.findViewById(R.id.editText1);
        editText2 = (EditText) dialogLayout.findViewById(R.id.editText2);

        builder.setPositiveButton(getResources().getString(R.string.chat_disclaimer_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                log("setPasswordDialog- editText1 - ", "length " + editText1.getText().length());
                log("setPasswordDialog- editText2 - ", "length " + editText2.getText().length());

                // Both fields must be exactly six characters, equal and free of spaces. For
                // example, "123456" twice is sent; "12 456" twice gives the invalid message;
                // "123456" and "654321" give invalid2 because one field has length 6; "12345"
                // twice gives invalid.
                if (editText1.getText().length() == 6 && editText2.getText().length() == 6 &&
                        editText1.getText().toString().equals(editText2.getText().toString())) {
                    if (!editText1.getText().toString().contains(" ") && !editText2.getText().toString().contains(" ")) {
                        requestSetPassword(editText1.getText().toString());
                    } else {
                        showAlertDialog("", getResources().getString(R.string.profile_setPassword_invalid), getResources().getString(R.string.dialog_ok_text), dismissListener);
                    }
                } else {
                    if (editText1.getText().length() == 6 || editText2.getText().length() == 6) {
                        showAlertDialog("", getResources().getString(R.string.profile_setPassword_invalid2), getResources().getString(R.string.dialog_ok_text), dismissListener);
                    } else {
                        showAlertDialog("", getResources().getString(R.string.profile_setPassword_invalid), getResources().getString(R.string.dialog_ok_text), dismissListener);
                    }
                }
            }
        });

        // A null listener still closes the dialog when Cancel is pressed, as AlertDialog buttons
        // always do.
        builder.setNegativeButton(getResources().getString(R.string.force_update_cancel), null);

        builder.create();

        builder.show();
    }

    public void requestSetPassword(String password) {
        log("setPasswordRequest - ", "pass");

        String domain = getResources().getString(R.string.domain);
        String action = "170";
        String platform = "android";
        String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
        String sid = getPreference("ClubSIM_Login", "sid", "");
        String mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");

        // The "url" entry carries the domain together with the request parameters in one map that
        // is handed to NetworkTask.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", domain);
        params.put("action", action);
        params.put("platform", platform);
        params.put("lang", lang);
        params.put("sid", sid);
        params.put("mrt", mrt);
        params.put("pwd", password);

        // A copy with the password masked is logged, and the real map is what is sent.
        HashMap<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.put("pwd", "***");
        log("setPasswordRequest - ", loggedParams.toString());

        // The reply comes back to onResponse as ActionType.ACTION170.
        new NetworkTask(Profile.this, this, ActionType.ACTION170, getResources().getString(R.string.dialog_loading_message)).execute(params);
    }

    public void requestCreditCardDelete(String mrt, String cekid) {
        String action = "850";
        String domain = getResources().getString(R.string.domain);
        String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
        String platform = "android";
        String sid = getPreference("ClubSIM_Login", "sid", "");
        String type = "CC";
        // Only the card token is URI-encoded before it is added to the query; the other values are
        // appended as they are.
        String tk = android.net.Uri.encode(cekid);

        String url = "?";
        url += "action=" + action;
        url += "&lang=" + lang;
        url += "&platform=" + platform;
        url += "&sid=" + sid;
        url += "&mrt=" + mrt;
        url += "&type=" + type;
        url += "&tk=" + tk;
        url = domain + url;
        log("Action 850 request - ", "" + url);
        // The reply comes back to onResponse as ActionType.ACTION850.
        new RequestTask(this, this, ActionType.ACTION850, getResources().getString(R.string.dialog_loading_message)).execute(url);
    }

    @Override
    public void onResponse(String result, ActionType action) {
        // An empty reply or the literal "timeout" goes straight to showError, whatever the action.
        if (!result.equalsIgnoreCase("") && !result.equalsIgnoreCase("timeout")) {
            if (action == ActionType.ACTION210) {

                // When checkResponse returns false, the 210 reply is not handled any further.
                if (!checkResponse(result, 70000020, new Bundle())) return;

                try {

                    log("ACTION210 - ", result);

                    JSONObject myObj = new JSONObject(result);
                    // All four keys must be present, because getString throws on a missing key and
                    // the catch shows the error.
                    String finalResult = myObj.getString("result");
                    String finalCode = myObj.getString("code");
                    String finalDesc = myObj.getString("description");
                    String profile = myObj.getString("profile");

                    if (finalResult.equalsIgnoreCase("success")) {

                        String pkgArray = myObj.getString("packages");
                        // The order matters: showProfileDetails sets cekNumber, which
                        // updatePaymentMethods reads two steps later.
                        showProfileDetails(profile);
                        populatePackages(pkgArray);

                        updatePaymentMethods();

                        // The raw successful reply is kept, and a failed one clears that stored
                        // value.
                        savePreference("ClubSIM_ACTION210", "result", result);

                    } else {
                        log("ACTION210 - ", "Login Fail");
                        showAlertDialog(getResources().getString(R.string.login_fail_result_title),
                                finalDesc, getResources().getString(R.string.dialog_ok_text), dismissListener);
                        savePreference("ClubSIM_ACTION210", "result", "");
                    }

                } catch (JSONException e) {
                    log("ACTION 100: ", "JSONException Fail" + e.toString());
                    showError();
                }
            } else if (action == ActionType.ACTION850) {


                try {

                    log("ACTION850 - ", result);

                    JSONObject myObj = new JSONObject(result);
                    String finalResult = myObj.getString("result");
                    String finalCode = myObj.getString("code");
                    String finalDesc = myObj.getString("description");

                    if (finalResult.equalsIgnoreCase("success")) {

                        trackEvent("PROFILE-DELETED_CREDIT_CARD", "");


                        // The same SIM is fetched again only when isCekValid returns true for its
                        // card. If selectedMrt is not in simIds, indexOf gives -1, and
                        // requestSimInfo then uses the first SIM.
                        if (isCekValid(selectedMrt, getCek(selectedMrt))) {
                            int selectedPos = simIds.indexOf(selectedMrt);
                            requestSimInfo(selectedPos);
                        }


                    } else {
                        showError();
                    }

                } catch (JSONException e) {
                    log("ACTION 850: ", "JSONException Fail" + e.toString());
                    showError();
                }


            } else if (action == ActionType.ACTION160) {

                try {

                    log("ACTION 160: ", result);

                    JSONObject myObj = new JSONObject(result);
                    String finalResult = myObj.getString("result");
                    String finalCode = myObj.getString("code");
                    String finalDesc = myObj.getString("description");
                    if (finalResult.equalsIgnoreCase("success")) {

                        String sid = myObj.getString("sid");
                        String clubid = myObj.getString("clubid");
                        String cpbal = myObj.getString("cpbal");
                        String name = myObj.getString("name");
                        String primrt = myObj.getString("primrt");
                        String mrtlist = myObj.getString("mrtlist");

                        // Every key is read before savePreferences, so a response missing any of them
                        // saves nothing and shows the error.
                        HashMap<String, String> login = new HashMap<String, String>();
                        login.put("result", myObj.getString("result"));
                        login.put("code", finalCode);
                        login.put("description", finalDesc);
                        login.put("sid", sid);
                        login.put("clubid", clubid);
                        login.put("cpbal", cpbal);
                        login.put("name", name);
                        login.put("primrt", primrt);
                        login.put("mrtlist", mrtlist);

                        // These four keys are required in the same way; a missing one throws
                        // before savePreferences runs.
                        String aftergraceperiod = myObj.getString("aftergraceperiod");
                        String hkidkyc = myObj.getString("hkidkyc");
                        String addressproofkyc = myObj.getString("addressproofkyc");
                        String subscribedwelcomepack = myObj.getString("subscribedwelcomepack");

                        login.put("aftergraceperiod", aftergraceperiod);
                        login.put("hkidkyc", hkidkyc);
                        login.put("addressproofkyc", addressproofkyc);
                        login.put("subscribedwelcomepack", subscribedwelcomepack);

                        savePreferences("ClubSIM_Login", login);

                        // Rebuilding the pages after the save makes them use the new mrtlist and
                        // sid.
                        initViews();
                    } else {
                        showError();
                    }

                } catch (JSONException e) {
                    log("ACTION 160: ", "JSONException Fail" + e.toString());
                    showError();
                }
            } else if (action == ActionType.ACTION170) {
                try {

                    log("ACTION 170: ", result);

                    JSONObject myObj = new JSONObject(result);
                    String finalResult = myObj.getString("result");
                    String finalCode = myObj.getString("code");
                    String finalDesc = myObj.getString("description");

                    // Success shows a fixed message, and failure shows the server's description.
                    if (finalResult.equalsIgnoreCase("success")) {
                        showAlertDialog("", getResources().getString(R.string.profile_setPassword_success), getResources().getString(R.string.dialog_ok_text), dismissListener);
                    } else {
                        showAlertDialog("", finalDesc, getResources().getString(R.string.dialog_ok_text), dismissListener);
                    }

                } catch (JSONException e) {
                    log("ACTION 170: ", "JSONException Fail" + e.toString());
                    showError();
                }
            }
        } else {
            showError();
        }
    }

    public void populatePackages(String pkgArrayStr) {
        LinearLayout packages_ll = (LinearLayout) findViewById(R.id.my_sim_ll);
        List<View> viewList;
        if (packages_ll.getChildCount() > 0) {
            packages_ll.removeAllViews();
        }
        viewList = new ArrayList<View>();
        // The lists are replaced rather than cleared, which keeps them aligned with the rows built
        // from this reply.
        packCategories = new ArrayList<>();
        packLabels = new ArrayList<>();
        packNames = new ArrayList<>();
        try {
            // Wrapping the text in an object lets optJSONArray return null when the value is valid
            // JSON but not an array. Text that is not valid JSON throws instead. For example, "[]"
            // gives length 0, and "\"x\"" gives null.
            JSONArray packagesArray = new JSONObject("{\"packages\": " + pkgArrayStr + "}").optJSONArray("packages");

            log("packagesArray.length() - ", (packagesArray != null ? packagesArray.length() : 0) + "");

            if (packagesArray != null) {
                // The tracked count includes packages with an empty category, even though those
                // are not shown below.
                trackValue("POWERUPS_COUNT", packagesArray.length() + "");

                for (int i = 0; i < packagesArray.length(); i++) {
                    JSONObject pack = packagesArray.getJSONObject(i);
                    String category = pack.getString("category");
                    String name = pack.getString("name");
                    String detlabel = "";

                    if (pack.has("profilelabel") == true) {
                        // profilelabel is optional. Literal backslash-n sequences in it become
                        // line breaks.
                        detlabel = pack.getString("profilelabel").replace("\\n", "\n");
                    }

                    // A package with an empty category adds no row and no list entry, so the
                    // indexes stay aligned.
                    if (!category.equalsIgnoreCase("")) {
                        View itemDetail = getLayoutInflater().inflate(R.layout.profile_pack_content, null);

                        ImageView packIcon = ((ImageView) itemDetail.findViewById(R.id.pack_icon));
                        String ic_label;
                        // The avatar key is category plus "_icon". A voice pack whose name
                        // contains "talk 2 u" in any case uses "voice_icon_idd" instead; for
                        // example, category "data" looks up "data_icon".
                        if (category.equalsIgnoreCase("voice") && name.toLowerCase().contains("talk 2 u"))
                            ic_label = category + "_icon_idd";
                        else
                            ic_label = category + "_icon";
                        String base64 = getPreference("ClubSIM_STORE_AVATAR", ic_label, "");

                        // A cached Base64 image from ClubSIM_STORE_AVATAR takes priority over the
                        // bundled drawables.
                        if (base64.length() > 0) {
                            log("packIcon pass", "" + category);

                            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);

                            packIcon.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                        } else {
                            log("packIcon not pass", "use default image");
                            // Without a cached image, the icon is matched to the category ignoring
                            // case, and any category not listed gets the entertainment icon.
                            if (category.equalsIgnoreCase("game")) {
                                packIcon.setImageResource(R.drawable.icon_game_pack);
                            } else if (category.equalsIgnoreCase("entertainment")) {
                                packIcon.setImageResource(R.drawable.icon_entertainment_pack);
                            } else if (category.equalsIgnoreCase("data")) {
                                packIcon.setImageResource(R.drawable.icon_data_pack);
                            } else if (category.equalsIgnoreCase("voice")) {
                                if (name.toLowerCase().contains("talk 2 u"))
                                    packIcon.setImageResource(R.drawable.idd_icon);
                                else if (name.contains("86"))
                                    packIcon.setImageResource(R.drawable.icon_voice_pack);
                                else
                                    packIcon.setImageResource(R.drawable.icon_voice_pack);
                            } else if (category.equalsIgnoreCase("travel")) {
                                packIcon.setImageResource(R.drawable.icon_travel_pack);
                            } else if (category.equalsIgnoreCase("education")) {
                                packIcon.setImageResource(R.drawable.icon_education_01);
                            } else if (category.equalsIgnoreCase("sport")) {
                                packIcon.setImageResource(R.drawable.icon_sport);
                            } else if (category.equalsIgnoreCase("magazine")) {
                                packIcon.setImageResource(R.drawable.icon_entertainment_pack);
                            } else if (category.equalsIgnoreCase("music")) {
                                packIcon.setImageResource(R.drawable.icon_entertainment_pack);
                            } else if (category.equalsIgnoreCase("wc2018")) {
                                packIcon.setImageResource(R.drawable.icon_game_pack);
                            } else {
                                packIcon.setImageResource(R.drawable.icon_entertainment_pack);
                            }
                        }

                        ((TextView) itemDetail.findViewById(R.id.pack_content_tv)).setText(detlabel);

                        viewList.add(itemDetail);

                        packCategories.add(category);
                        packLabels.add(detlabel);
                        packNames.add(name);

                        log("name - ", name);
                    }
                }
            }

        } catch (JSONException e) {
            log("setupMySimPack -  ", "JSONException Fail" + e.toString());
            showError();
        }

        // Each row's listener captures its own index into the three pack lists.
        for (int i = 0; i < viewList.size(); i++) {
            packages_ll.addView(viewList.get(i));
            final int index = i;
            viewList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String category = packCategories.get(index);
                    log("profile selected - ", "" + category);
                    String labelVal = packLabels.get(index);
                    String packName = packNames.get(index);
                    int value = -1;
                    // This switch compares exactly, unlike the icon choice above. A category such
                    // as "Game" therefore gets value -1 and takes the default path with type
                    // "others".
                    switch (category) {
                        case "wc2018":
                            value = 0;
                            break;
                        case "game":
                            value = 1;
                            break;
                        case "entertainment":
                            value = 3;
                            break;
                        case "magazine":
                            value = 4;
                            break;
                        case "music":
                            value = 5;
                            break;
                        case "voice":
                            value = 6;
                            break;
                        case "data":
                            value = 7;
                            break;
                        case "sport":
                            value = 8;
                            break;
                        case "education":
                            value = 9;
                            break;
                        case "travel":
                            value = 2;
                            break;
                        default:
                            break;
                    }

                    Bundle bundle;
                    switch (value) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 8:
                        case 9:
                        // The listed values and default share one path that opens
                        // Profile_GameEntertainmentPack with a type from the category. Any
                        // category not named below sends "others".
                        default:
                            bundle = new Bundle();
                            String type = "others";
                            if (category.equals("game"))
                                type = "game";
                            else if (category.equals("education"))
                                type = "education";
                            else if (category.equals("sport"))
                                type = "sport";
                            else if (category.equals("music"))
                                type = "music";
                            else if (category.equals("entertainment"))
                                type = "entertainment";
                            else if (category.equals("magazine"))
                                type = "magazine";
                            else if (category.equals("wc2018"))
                                type = "wc2018";

                            bundle.putString("type", type);
                            bundle.putString("packagename", packName);
                            openActivity(Profile_GameEntertainmentPack.class, bundle);
                            break;
                        case 6:
                            bundle = new Bundle();
                            bundle.putString("type", "voice");
                            bundle.putString("packagename", packName);
                            // A voice pack name containing "86" replaces the type with LIANLIAN
                            // and adds the same web view URL that openPage builds, but
                            // Profile_VoicePack is still opened.
                            if (packName.contains("86")) {
                                String sid = getPreference("ClubSIM_Login", "sid", "");
                                String mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
                                bundle.putString("type", "LIANLIAN");
                                bundle.putString("target_url", getString(R.string.webview_url_lianlian, getString(R.string.app_lang), sid, mrt));
                            }
                            openActivity(Profile_VoicePack.class, bundle);
                            break;
                        case 7:
                            // The data pack screen is opened with no bundle.
                            Profile.this.openActivity(Profile_DataPack.class, null);
                            break;
                        case 2:
                            // The lowercased label is searched for the two Macau strings from
                            // resources, and a match in either opens the Macau travel screen.
                            int index1 = labelVal.toLowerCase().indexOf(getResources().getString(R.string.travel_eng_macau));
                            int index2 = labelVal.toLowerCase().indexOf(getResources().getString(R.string.travel_chi_macau));

                            log("indexofpos - ", index1 + "");
                            log("indexofpos zh - ", index2 + "");
                            if (index1 == -1 && index2 == -1) {
                                Profile.this.openActivity(Profile_TravelPack.class, null);

                            } else {
                                Profile.this.openActivity(Profile_TravelPack_Macau.class, null);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Action 160. On success, onResponse saves the login data and calls initViews, so every
     * onResume rebuilds the SIM pages.
     */
    public void updateAccountInfo() {
        log("action 160", "pass");

        String sid = getPreference("ClubSIM_Login", "sid", "");

        // Action 160 needs only the session id and language. The reply goes to onResponse as
        // ActionType.ACTION160.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", getResources().getString(R.string.domain));
        params.put("action", "160");
        params.put("platform", "android");
        params.put("sid", sid);
        // A language of "zh" in any letter case sends "chi"; every other language sends "eng".
        String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
        params.put("lang", lang);

        new NetworkTask(Profile.this, this, ActionType.ACTION160, getResources().getString(R.string.dialog_loading_message)).execute(params);
    }
}
