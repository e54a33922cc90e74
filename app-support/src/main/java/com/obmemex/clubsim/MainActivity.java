/*
 * Shows the home screen: a banner carousel and a list of store category tiles, both built from
 * data already cached in preferences rather than requested here. onCreate reads the cached banner
 * count in ClubSIM_BANNER to decide whether to start setupBannerCarousel. That method polls the
 * cached banner entries once a second until every image is present, then binds the pager and
 * starts a Timer that advances it. onResume redirects to the terms screen when they are not
 * accepted, then rebuilds the category tiles from the ClubSIM_STORE JSON and refreshes the header.
 * onDestroy cancels the Timer the carousel created.
 */
package com.obmemex.clubsim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BannerPagerAdapter;
import others.BaseActivity;
import others.ClickableViewPager;
import others.ResponseListener;

public class MainActivity extends BaseActivity implements ResponseListener {

    /**
     * Created only after the carousel has complete banner data and stays null otherwise, which is
     * why onDestroy checks it before cancelling.
     */
    Timer bannerTimer;

    /**
     * Assigned inside the carousel runnable, then used by the timer task and the click listener,
     * both of which run only after that assignment.
     */
    ClickableViewPager bannerPager;

    /**
     * Only failure bodies are handled: an empty or "timeout" reply shows the error, and any other
     * reply is ignored, since nothing in this class reads response contents.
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
    }

    /**
     * Rebuilds the category tiles from a JSON string. onResume passes the cached store_cat value;
     * any text that does not parse as a JSON object lands in the catch and shows the error.
     */
    public void populateStoreCategories(String resBody) {
        //* Instantiate layout where the dynamic contents will be inserted *//
        final LinearLayout dynamicContentStoreCategory = (LinearLayout) findViewById(R.id.dynamic_store_content_ll);

        // Clears tiles from an earlier call first; onResume calls this on every return to the
        // screen and would otherwise append a second set.
        if (dynamicContentStoreCategory.getRootView() != null) {
            dynamicContentStoreCategory.removeAllViews();
        }

        try {
            log("ACTION 240: ", resBody);
            JSONObject jsonObj = new JSONObject(resBody);

            String result = jsonObj.getString("result");
            String code = jsonObj.getString("code");
            String description = jsonObj.getString("description");

            if (result.equalsIgnoreCase("success")) {
                // optJSONArray gives null rather than throwing when category is absent, so a
                // success reply without categories leaves the area empty with no error.
                JSONArray jsonArray = jsonObj.optJSONArray("category");

                if (jsonArray != null) {
                    int contentAmount = jsonArray.length();

                    //* Create all parent containers *//
                    // Create parent views
                    final ArrayList<View> contentContainers = new ArrayList<>();

                    //* Style the parent container view *//
                    // Inflate the component layout file
                    for (int l = 0; l < contentAmount; l++) {
                        // All containers are inflated and attached first, then filled by index in
                        // the loop below, so container m always pairs with category m.
                        contentContainers.add(getLayoutInflater().inflate(R.layout.store_cat_content, null));
                    }

                    //* Insert parent containers into panels *//
                    for (int k = 0; k < contentContainers.size(); k++) {
                        dynamicContentStoreCategory.addView(contentContainers.get(k));
                    }

                    //* Loop and insert the inner contents *//
                    for (int m = 0; m < jsonArray.length(); m++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(m);

                        // Insert the contents into each corresponding component object
                        String imgEncoded = jsonObject2.getString("img");
                        // img, priceimg, color, name, id and desc are required for each category.
                        // A missing one throws into the catch, leaving every container attached
                        // but only the earlier ones filled.
                        String priceImgEncoded = jsonObject2.getString("priceimg");
                        String textColour = jsonObject2.getString("color");
                        String title = jsonObject2.getString("name");
                        // avatar is optional; without it the icon name stays empty and is still
                        // saved below.
                        String iconName = "";
                        if (jsonObject2.has("avatar"))
                            iconName = jsonObject2.getString("avatar");

                        // for redirection
                        final String contentId = jsonObject2.getString("id");
                        String description2 = jsonObject2.getString("desc");

                        //* Style the title text *//
                        int styleColour = Color.parseColor(textColour);
                        TextView contentTitle = (TextView) contentContainers.get(m).findViewById(R.id.store_cat_content_title);
                        // Turns the two-character sequence backslash-n in the server text into a
                        // real line break.
                        contentTitle.setText(title.replace("\\n", "\n"));
                        contentTitle.setTextColor(styleColour);

                        //* Set the description text *//
                        TextView contentDescription = (TextView) contentContainers.get(m).findViewById(R.id.store_cat_content_subtitle);
                        contentDescription.setText(description2.replace("\\n", "\n"));

                        //* Set the image *//
                        ImageView contentImg = (ImageView) contentContainers.get(m).findViewById(R.id.store_cat_content_image);
                        // Images arrive as Base64 text decoded into a Bitmap; an empty img leaves
                        // whatever image the layout defines.
                        if (imgEncoded.length() > 0) {
                            byte[] imageAsBytes = Base64.decode(imgEncoded, Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                            contentImg.setImageBitmap(bmp);
                        }

                        ImageView contentIcon = (ImageView) contentContainers.get(m).findViewById(R.id.store_cat_content_icon_image);
                        // When there is no price image the badge is made INVISIBLE rather than
                        // GONE, so the tile layout still keeps its space.
                        if (priceImgEncoded.length() > 0) {
                            contentIcon.setVisibility(View.VISIBLE);
                            byte[] iconAsBytes = Base64.decode(priceImgEncoded, Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(iconAsBytes, 0, iconAsBytes.length);
                            contentIcon.setImageBitmap(bmp);
                        } else {
                            contentIcon.setVisibility(View.INVISIBLE);
                        }

                        savePreference("ClubSIM_STORE_AVATAR", contentId + "_icon", iconName);

                        RelativeLayout rl_main = (RelativeLayout) contentContainers.get(m).findViewById(R.id.store_cat_content_rl);

                        // Seven ids open GameEntertainmentPack with the id passed as type, and
                        // travel, data and voice open their own activities with no extras. Any
                        // other id gets no click handler, so its tile does nothing when tapped.
                        switch (contentId) {
                            case "wc2018":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", contentId);
                                        openActivity(GameEntertainmentPack.class, bundle);
                                    }
                                });
                                break;
                            case "game":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", contentId);
                                        openActivity(GameEntertainmentPack.class, bundle);
                                    }
                                });
                                break;
                            case "entertainment":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", contentId);
                                        openActivity(GameEntertainmentPack.class, bundle);
                                    }
                                });
                                break;
                            case "sport":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", contentId);
                                        openActivity(GameEntertainmentPack.class, bundle);
                                    }
                                });
                                break;
                            case "magazine":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", contentId);
                                        openActivity(GameEntertainmentPack.class, bundle);
                                    }
                                });
                                break;
                            case "music":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", contentId);
                                        openActivity(GameEntertainmentPack.class, bundle);
                                    }
                                });
                                break;
                            case "education":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", contentId);
                                        openActivity(GameEntertainmentPack.class, bundle);
                                    }
                                });
                                break;
                            case "travel":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openActivity(TravelPack.class, null);
                                    }
                                });
                                break;
                            case "data":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openActivity(DataPack.class, null);
                                    }
                                });
                                break;
                            case "voice":
                                rl_main.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openActivity(VoicePack.class, null);
                                    }
                                });
                                break;
                        }
                    }
                }
            } else {
                log("ACTION 240: ", "Fail");

                showError();
            }

        } catch (final JSONException e) {
            log("ACTION 240: ", "JSONException Fail" + e.toString());

            showError();
        }
    }

    /**
     * Waits for complete banner data in preferences, then builds the carousel and its timer once.
     */
    public void setupBannerCarousel() {
        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reposted first, so the check repeats every second until it succeeds; the
                // removeCallbacks at the end cancels this pending repeat once the carousel is
                // built.
                handler.postDelayed(this, 1000);

                final ArrayList<String> bannerImgList = new ArrayList<>();
                final ArrayList<String> bannerTxtList = new ArrayList<>();
                final ArrayList<String> bannerHrefList = new ArrayList<>();

                String numOfBannerStr = getPreference("ClubSIM_BANNER", "num_of_banner", "");
                log("num_of_banner - ", numOfBannerStr);

                // Ends true only when the count is positive and every banner_image entry from 0 to
                // count-1 is non-empty. The loop stops at the first empty image: count 3 with
                // image 1 missing fails after two reads and retries a second later.
                boolean allDataValid = true;

                int numOfBanner = Integer.parseInt(numOfBannerStr);
                if (numOfBanner > 0) {
                    for (int i = 0; i < numOfBanner; i++) {
                        String img = getPreference("ClubSIM_BANNER", "banner_image#" + i, "");
                        if (img.equalsIgnoreCase("")) {
                            allDataValid = false;
                            break;
                        }
                        else {
                            allDataValid = true;
                        }
                    }
                } else {
                    allDataValid = false;
                }

                if (allDataValid && numOfBanner > 0) {
                    for (int i = 0; i < numOfBanner; i++) {
                        // Text and link entries are not checked, so a missing one becomes an empty
                        // string; the three lists share their indexes with the pager pages.
                        bannerImgList.add(getPreference("ClubSIM_BANNER", "banner_image#" + i, ""));
                        bannerTxtList.add(getPreference("ClubSIM_BANNER", "banner_text#" + i, ""));
                        bannerHrefList.add(getPreference("ClubSIM_BANNER", "banner_hreflink#" + i, ""));
                    }

                    // Banner
                    bannerPager = (ClickableViewPager) findViewById(R.id.banner_viewpager);
                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                    // Passing true makes the dot tabs refresh when the adapter is set just below.
                    tabLayout.setupWithViewPager(bannerPager, true);

                    if (numOfBanner > 0) {
                        showView(R.id.banner_viewpager);
                        showView(R.id.tabDots);

                        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(MainActivity.this, bannerImgList, bannerTxtList, bannerHrefList);
                        bannerPager.setAdapter(bannerPagerAdapter);

                        final TimerTask bannerTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                bannerPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Timer runs on its own thread, so the page change is
                                        // posted to run on the pager's UI thread. The modulo wraps
                                        // the last page back to the first: with 3 banners, page 2
                                        // moves to (2+1)%3 = 0.
                                        bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % bannerImgList.size());
                                    }
                                });
                            }
                        };

                        bannerTimer = new Timer();
                        bannerTimer.schedule(bannerTimerTask,
                                2000, // delay: delay in milliseconds before task is first executed
                                8000); // period: time in milliseconds between successive task executions

                        // whichPager indexes the link list built above; an empty link does nothing
                        // on tap.
                        bannerPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
                            @Override
                            public void onItemClick(int whichPager) {
                                log("bannerViewPager onclick - ", "" + whichPager);
                                log("bannerViewPager banner link - ", "" + bannerHrefList.get(whichPager));

                                String onclickLink = "" + bannerHrefList.get(whichPager);

                                if (!onclickLink.equalsIgnoreCase("")) {
                                    // A link containing the configured CNY launch URL opens the
                                    // in-app CNYFirstPage instead of an external viewer.
                                    if(onclickLink.contains(getResources().getString(R.string.cny_launch_url))){

                                        // CNY flow
                                        openActivity(CNYFirstPage.class, null);
                                        MainActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }else{
                                        String sid = getPreference("ClubSIM_Login", "sid", "");

                                        // The <loginId>, <sid> and <lang> placeholders are
                                        // replaced with the stored club id, session id and current
                                        // language before the link goes to ACTION_VIEW. With no
                                        // stored login, the first two become empty strings.
                                        onclickLink = onclickLink.replace("<loginId>", getPreference("ClubSIM_Login", "clubid", ""))
                                                .replace("<sid>", sid)
                                                .replace("<lang>", getLanguage());

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(onclickLink));
                                        startActivity(intent);
                                    }

                                }
                            }
                        });
                    }

                    // Once the carousel is ready the progress bar becomes INVISIBLE and keeps its
                    // layout space, unlike onCreate, which uses GONE when there are no banners.
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.banner_progressbar);
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setClickable(false);

                    // Cancels the repeat posted at the top of this run, so the adapter, listener
                    // and Timer are created only once.
                    handler.removeCallbacks(this);
                }
            }
        };

        // Runs now and reschedules itself every second until the banner data is complete
        runnable.run();
    }

    /**
     * Lets the base class handle the back press first, then calls onBackNavigated.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        onBackNavigated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();

        // Initialize view
        setContentView(R.layout.activity_main);

        // setContentView must come before this and the banner setup, since both look up views in
        // activity_main.
        setupToolbar(990004);

        // The same page id is passed to setupHeader in onResume.
        setPageId(70000010);

        String numOfBannerStr = getPreference("ClubSIM_BANNER", "num_of_banner", "0");

        // The same integer rule applies here, with no stored count read as 0. Zero or a negative
        // count hides the carousel and removes the progress bar from the layout.
        if (Integer.parseInt(numOfBannerStr) > 0) {
            setupBannerCarousel();
        } else {
            hideView(R.id.banner_viewpager);
            hideView(R.id.tabDots);

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.banner_progressbar);
            progressBar.setVisibility(View.GONE);
            progressBar.setClickable(false);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the carousel's timer thread, which would otherwise outlive this screen.
        if (bannerTimer != null) bannerTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including right after onCreate.
        super.onResume();

        boolean tncAccepted = getPrefBoolean("ClubSIM_TNC", "tncAccepted", false);
        // Show the terms page if they are not accepted yet
        if(!tncAccepted){
            Intent intent = new Intent(MainActivity.this, TNC.class);
            // REORDER_TO_FRONT brings an existing terms activity forward instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        trackEvent("HOME_PAGE", "");

        // Marks the home screen as the active chat module. Login writes its own value on resume,
        // so whichever of the two screens resumed last decides the stored value.
        savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_HOME");

        // Renders only from the cached store_cat JSON; this class sends no request for it.
        populateStoreCategories(getPreference("ClubSIM_STORE", "store_cat", ""));

        // Uses the same page id as setPageId in onCreate, with the yellow colour resource.
        setupHeader(70000010, new Bundle(), ContextCompat.getColor(this, R.color.yellow));

        refreshHeader();

        refreshHeader();
    }
}
