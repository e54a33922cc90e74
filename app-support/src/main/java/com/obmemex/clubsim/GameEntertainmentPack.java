/*
 * Shows the store packages of one category, chosen by the intent's "type" extra, as either a list
 * of package tiles or one package's detail page with a buy button. On resume, if the layout is
 * still empty, fetchPackages renders a cached action 230 response or sends the request, whose
 * result arrives in onResponse. onResponse may cache it and then passes it to checkMultipackage,
 * which picks the tile layout or the detail layout. Tapping a tile sets fromMultiPack and renders
 * that package's details from the same response, so back, whether from the system or the toolbar,
 * reloads the list rather than leaving. The detail layout fills the option fields that the buy
 * button and showPrice read.
 */
package com.obmemex.clubsim;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.RequestTask;
import others.ResponseListener;

/**
 * Implements ResponseListener so that the RequestTask started in fetchPackages delivers its action
 * 230 result to onResponse.
 */
public class GameEntertainmentPack extends BaseActivity implements ResponseListener{
    /**
     * Holds the launching intent's extras, read once in onCreate.
     */
    public Bundle extras;

    /**
     * Stays empty until the first onResume stores getSessionKey() here, so the first resume always
     * runs the load block.
     */
    String sessionKey = "";


    /**
     * True while a detail page opened from the tile list is shown. Both back handlers read it to
     * reload the list instead of finishing, and they clear it when they do.
     */
    boolean fromMultiPack = false;
    /**
     * Category taken from the intent. It selects colours, icons, heading strings, the cache key
     * and the cat request parameter. If the intent has no extras, it keeps this empty default.
     */
    String packType = "";

    /**
     * Purchase values copied from the shown package. The buy listener reads these fields when it
     * is clicked, not when it is created, so a later render changes what an earlier listener
     * sends.
     */
    String optionDesc;
    /**
     * Prices start empty, so showPrice receives empty strings until some package's options have
     * been read.
     */
    String optionNormalPrice = "";
    String optionCpPrice = "";
    String optionMaxQty;
    String optionVasCode;
    /**
     * Copied from the package on each detail render and sent to the payment screen as
     * creditcard_autorenew.
     */
    String autoRenew;
    /**
     * Same value that the terms button opens. The buy bundle sends it as tnc_forpayment.
     */
    String tnc;

    /**
     * Chooses the layout from a raw action 230 response. For example, storedisplay flags [yes, no,
     * yes] give count 2 and the tile list. Flags [no, yes, no] give count 1 and target 1, which
     * opens the detail page for index 1. With no displayed packages, count is 0 and target stays
     * 0, so index 0 is still rendered as a detail page.
     */
    public void checkMultipackage(String response)
    {
        try {
            log("checkMultipackage - ACTION 230: ", response);

            // A response that is not valid JSON, or that lacks result, code or description, throws
            // here or just below and ends in the catch block.
            JSONObject json = new JSONObject(response);

            String result = json.getString("result");
            String code = json.getString("code");
            String description = json.getString("description");

            if (result.equalsIgnoreCase("success")) {
                int count = 0;
                int target = 0;
                JSONArray packages_list = json.optJSONArray("packages");

                // The null test inside the loop condition lets a response without "packages" fall
                // through with count 0.
                for(int i =0;packages_list!=null && i<packages_list.length();i++)
                {
                    JSONObject pack = packages_list.getJSONObject(i);

                    if(pack.getString("storedisplay").equalsIgnoreCase("yes"))
                    {
                        count++;
                        // Overwritten on each match, so target ends as the index of the last
                        // displayed package.
                        target = i;
                    }
                }

                // Both layouts parse the response string again themselves, so only the text is
                // passed on.
                if(count>1)
                    setupMultiPackageLayout(response);
                else
                    setupSinglePackageLayout(response,target);

            } else {

                log("checkMultipackage - ", "ACTION 230 Fail");
                // Every failure path in this method calls finishLoading. The success path leaves
                // that to the layout it calls.
                finishLoading();
            }
        } catch (JSONException e) {

            log("checkMultipackage - ", "JSONException Fail" + e.toString());
            finishLoading();
        }

    }

    /**
     * Renders one package, at index target of the packages array, as a detail page. It can be
     * called from checkMultipackage or from a tile tap, and each call rebuilds the page from the
     * response text.
     */
    public void setupSinglePackageLayout(String response, int target)
    {
        log("setupSinglePackagelayout - target",""+target);

        // Declared final but assigned only when a package list exists, which the compiler accepts
        // because it is never read outside that branch.
        final String sellCategory;
        String allowPurchase = "";
        String showValidity = "";
        String subscribed ;
        String validity ;
        String toBeExpired;
        // Final so that the terms button's anonymous listener can capture it.
        final String tncValue;
        String avatarStr = "";

        // Clearing the container first stops repeated renders, such as a tile tap after the list,
        // from stacking layouts on top of each other.
        LinearLayout combined_layout = (LinearLayout) findViewById(R.id.combined_main_ll);
        //remove all added views when re run ACTION 230
        if(combined_layout.getRootView()!=null)
            combined_layout.removeAllViews();

        // Resets the scroll so a newly rendered package starts at its top rather than at the
        // list's old position.
        NestedScrollView scrollview = (NestedScrollView) findViewById(R.id.combined_parent_sv);
        scrollview.scrollTo(0, 0);

        try {
            JSONObject json = new JSONObject(response);

            String result = json.getString("result");
            String code = json.getString("code");
            String description = json.getString("description");

            if (result.equalsIgnoreCase("success")) {

                getPreference("ClubSIM_Login", "sid", "");

                final JSONArray packages_list = json.optJSONArray("packages");

                TextView large_content_title_tv;
                TextView large_content_tv;
                TextView large_content_bottom_tv;
                ImageView large_content_image, large_content_big_image;

                // Without a package list, only the purchase logic below runs. allowPurchase stays
                // empty, so no buy button appears.
                if (packages_list != null) {
                    int count = packages_list.length();

                    //apply large content layout
                    View large_content_layout = getLayoutInflater().inflate(R.layout.details_large_content, null);
                    combined_layout.addView(large_content_layout);

                    // An out-of-range target makes getJSONObject throw JSONException, which the
                    // catch block below handles.
                    JSONObject pack = packages_list.getJSONObject(target);

                    // Each getString throws on a missing key. That aborts the rest of the render,
                    // although the detail layout has already been added.
                    allowPurchase = pack.getString("allowpurchase");
                    String titleText = pack.getString("title");
                    sellCategory = pack.getString("category");
                    String subTitleText = pack.getString("desc");
                    String color = pack.getString("color");
                    String name = pack.getString("name");
                    String iconBase64 = pack.getString("image");
                    showValidity = pack.getString("showvalidity");
                    subscribed = pack.getString("subscribed");
                    validity = pack.getString("validity");
                    toBeExpired = pack.getString("tobeexpired");
                    autoRenew = pack.getString("autorenew");
                    // The terms URL is kept twice: in the field for the buy bundle and in a final
                    // local for the terms button listener.
                    tncValue = tnc = pack.getString("tnc");

                    // Avatar is the only optional package key, so it is read with a has() check
                    // and otherwise stays empty.
                    if (pack.has("avatar")) {
                        avatarStr = pack.getString("avatar");
                    }

                    large_content_title_tv = (TextView) large_content_layout.findViewById(R.id.large_content_title_tv);
                    large_content_image = (ImageView) large_content_layout.findViewById(R.id.large_content_image);

                    // Sets the header text and rounded background per category. A category not
                    // listed here leaves the title with its layout defaults.
                    if (packType.equalsIgnoreCase("game")) {
                        large_content_title_tv.setText(name);
                        large_content_title_tv.setBackgroundResource(R.drawable.rounded_top_bluegreen);
                    } else if (packType.equalsIgnoreCase("entertainment")) {
                        large_content_title_tv.setText(name);
                        large_content_title_tv.setBackgroundResource(R.drawable.rounded_top_purple);
                    } else if (packType.equalsIgnoreCase("sport")) {
                        large_content_title_tv.setText(name);
                        large_content_title_tv.setBackgroundResource(R.drawable.rounded_top_yellowgreen);
                    } else if (packType.equalsIgnoreCase("education")) {
                        large_content_title_tv.setText(name);
                        large_content_title_tv.setBackgroundResource(R.drawable.rounded_top_blue);
                    } else if (packType.equalsIgnoreCase("magazine")) {
                        large_content_title_tv.setText(name);
                        large_content_title_tv.setBackgroundResource(R.drawable.rounded_top_purple2);
                    } else if (packType.equalsIgnoreCase("music")) {
                        large_content_title_tv.setText(name);
                        large_content_title_tv.setBackgroundResource(R.drawable.rounded_top_bluegreen2);
                    } else if (packType.equalsIgnoreCase("wc2018")) {
                        // Only this category turns the two-character sequence backslash-n into a
                        // real line break in the title.
                        large_content_title_tv.setText(name.replace("\\n", "\n"));
                        large_content_title_tv.setBackgroundResource(R.drawable.rounded_top_bluegreen);
                    }


                    // Looks up a Base64 icon saved under the category name plus "_icon", for
                    // example "game_icon" for the game category.
                    String packIcon = getPreference("ClubSIM_STORE_AVATAR",packType + "_icon", "");

                    // Icon priority is the package's own avatar, then the saved category icon,
                    // then a built-in drawable chosen by category.
                    if (avatarStr.equalsIgnoreCase("")) {

                        log("packages's avatar icon", "is empty");

                        // check saved icon
                        large_content_image.setVisibility(View.VISIBLE);

                        if (packIcon.length() > 0) {

                            log("packIcon pass", packType + "_icon");

                            // set icon
                            byte[] iconByte = Base64.decode(packIcon, Base64.DEFAULT);
                            large_content_image.setImageBitmap(BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length));
                        } else {

                            log("packIcon fail", "use app default icon");

                            // fallback to app default icon
                            if (packType.equalsIgnoreCase("game")) {
                                large_content_image.setImageResource(R.drawable.icon_game_pack);
                            } else if (packType.equalsIgnoreCase("entertainment")) {
                                large_content_image.setImageResource(R.drawable.icon_entertainment_pack);
                            } else if (packType.equalsIgnoreCase("sport")) {
                                large_content_image.setImageResource(R.drawable.icon_sport);
                            } else if (packType.equalsIgnoreCase("education")) {
                                large_content_image.setImageResource(R.drawable.icon_education_01);
                            }else if (packType.equalsIgnoreCase("magazine")) {
                                large_content_image.setImageResource(R.drawable.icon_entertainment_pack);
                            }else if (packType.equalsIgnoreCase("music")) {
                                large_content_image.setImageResource(R.drawable.icon_entertainment_pack);
                            }else if (packType.equalsIgnoreCase("wc2018")) {
                                large_content_image.setImageResource(R.drawable.icon_game_pack);
                            }
                        }
                    } else {
                        // set packages's avatar icon
                        log("packages's avatar icon", "not empty");
                        // The avatar is Base64 image data. It is decoded into bytes and then into
                        // a bitmap.
                        byte[] iconByte = Base64.decode(avatarStr, Base64.DEFAULT);
                        large_content_image.setImageBitmap(BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length));
                    }


                    large_content_tv = (TextView) large_content_layout.findViewById(R.id.large_content_tv);
                    // Converts escaped newline sequences in the server text into real line breaks,
                    // as the other text fields here do.
                    large_content_tv.setText(titleText.replace("\\n", "\n"));

                    // The subtitle view stays hidden unless the package has a non-empty desc.
                    if (!subTitleText.equalsIgnoreCase("")) {
                        large_content_bottom_tv = (TextView) large_content_layout.findViewById(R.id.large_content_bottom_tv);
                        showView(R.id.large_content_bottom_tv);
                        large_content_bottom_tv.setText(subTitleText.replace("\\n", "\n"));
                    }

                    large_content_big_image = (ImageView) large_content_layout.findViewById(R.id.large_content_big_image);
                    // The package image is required. A missing key would already have thrown
                    // above.
                    byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension. For example, an 800 by 600 image
                    // decodes as 400 by 300, which uses a quarter of the memory.
                    options.inSampleSize = 2;
                    large_content_big_image.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options));

                    Button contentTncBtn = (Button) large_content_layout.findViewById(R.id.contentTncBtn);

                    if (packType.equalsIgnoreCase("game")) {
                        contentTncBtn.setTextColor(ContextCompat.getColor(this, R.color.bluegreen));
                    } else if (packType.equalsIgnoreCase("entertainment")) {
                        contentTncBtn.setTextColor(ContextCompat.getColor(this, R.color.purple));
                    } else if (packType.equalsIgnoreCase("sport")) {
                        contentTncBtn.setTextColor(ContextCompat.getColor(this, R.color.yellowgreen));
                    } else if (packType.equalsIgnoreCase("education")) {
                        contentTncBtn.setTextColor(ContextCompat.getColor(this, R.color.blue));
                    }else if (packType.equalsIgnoreCase("magazine")) {
                        contentTncBtn.setTextColor(ContextCompat.getColor(this, R.color.purple3));
                    }else if (packType.equalsIgnoreCase("music")) {
                        contentTncBtn.setTextColor(ContextCompat.getColor(this, R.color.bluegreen4));
                    }else if (packType.equalsIgnoreCase("wc2018")) {
                        contentTncBtn.setTextColor(ContextCompat.getColor(this, R.color.bluegreen));
                    }

                    // Opens TNCWebview with the package's tnc value as target_url and the category
                    // as type.
                    contentTncBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle goto_bundle = new Bundle();
                            goto_bundle.putString("target_url", tncValue);

                            goto_bundle.putString("type", packType);

                            openActivity(TNCWebview.class, goto_bundle);
                        }
                    });

                    // Found through the container because it belongs to the content just inflated
                    // there.
                    TextView content_grid_title_tv = (TextView) combined_layout.findViewById(R.id.content_grid_title_tv);

                    // Sport reuses the game heading, and magazine and music reuse the
                    // entertainment one. An unlisted category keeps the layout's text because
                    // gift_title stays null.
                    String gift_title = null;
                    if (packType.equalsIgnoreCase("game")) {
                        gift_title = getResources().getString(R.string.gamepack_gift_title);
                    } else if (packType.equalsIgnoreCase("entertainment")) {
                        gift_title = getResources().getString(R.string.entertainment_gift_subtitle);
                    } else if (packType.equalsIgnoreCase("sport")) {
                        gift_title = getResources().getString(R.string.gamepack_gift_title);
                    } else if (packType.equalsIgnoreCase("education")) {
                        gift_title = getResources().getString(R.string.education_pack_gift_title);
                    }else if (packType.equalsIgnoreCase("magazine")) {
                        gift_title = getResources().getString(R.string.entertainment_gift_subtitle);
                    }else if (packType.equalsIgnoreCase("music")) {
                        gift_title = getResources().getString(R.string.entertainment_gift_subtitle);
                    }else if (packType.equalsIgnoreCase("wc2018")) {
                        gift_title = getResources().getString(R.string.worldcup_gift_title);
                    }

                    if (gift_title != null)
                        content_grid_title_tv.setText(gift_title);

                    //display free items grid
                    final JSONArray freeitems_list = pack.optJSONArray("freeitems");

                    // The count decides both whether the gift section is shown and how many rows
                    // are built.
                    int freeitems_count = freeitems_list.length();
                    log("freeitems_size - ", "" + freeitems_count);

                    RelativeLayout redeem_rl = (RelativeLayout) combined_layout.findViewById(R.id.redeem_rl_bottom);
                    // The whole redeem section is hidden when the package offers no free items.
                    if(freeitems_count==0) {
                        redeem_rl.setVisibility(View.GONE);
                    }
                    else
                        redeem_rl.setVisibility(View.VISIBLE);

                    if(freeitems_count>0){

                            LinearLayout redeem_ll = (LinearLayout) findViewById(R.id.redeem_gift_dynamic_linear_content_ll);
                            List<View> items_list = new ArrayList<View>();

                            // All rows are inflated before any is attached. The last row hides its
                            // cell_bottom view, so only rows between items show it.
                            for (int i = 0; i < freeitems_count; i++) {

                                View redeem_gift_item = getLayoutInflater().inflate(R.layout.details_redeem_gift_item, null);

                                if(i==(freeitems_count-1))
                                    redeem_gift_item.findViewById(R.id.cell_bottom).setVisibility(View.GONE);

                                items_list.add(redeem_gift_item);
                            }

                            // Rows are attached in inflation order, so row i on screen matches
                            // entry i of freeitems.
                            for (int i = 0; i < items_list.size(); i++) {
                                redeem_ll.addView(items_list.get(i));
                            }

                            // Fills row a from free item a. The indexes line up because both loops
                            // run over the same length.
                            for(int a =0;a<freeitems_list.length();a++)
                            {
                                JSONObject item = freeitems_list.getJSONObject(a);

                                // All five keys must be present: getString throws even for values
                                // that are only logged here.
                                String name_out = item.getString("name");
                                String image_out = item.getString("image");
                                String itemCode = item.getString("code");
                                String detail = item.getString("detail");
                                String vascode = item.getString("vascode");

                                log("game_items - ", name_out + ", " + itemCode + ", " + vascode);

                                TextView redeem_gift_content_tv = (TextView) items_list.get(a).findViewById(R.id.redeem_gift_content_tv);
                                redeem_gift_content_tv.setText(name_out.replace("\\n", "\n"));

                                ImageView redeem_gift_icon = (ImageView) items_list.get(a).findViewById(R.id.redeem_gift_icon);
                                byte[] decodedString2 = Base64.decode(image_out, Base64.DEFAULT);
                                redeem_gift_icon.setImageBitmap(BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length));
                            }
                        }


                    // The options array supplies the price and purchase values for the buy bundle.
                    final JSONArray options_list = pack.optJSONArray("options");

                    // Each option overwrites the same fields, so only the last entry's values
                    // remain. Those are what the buy button sends and what showPrice
                    // receives.
                    for(int b =0;b<options_list.length();b++)
                    {
                        JSONObject item = options_list.getJSONObject(b);

                        optionDesc = item.getString("desc");
                        optionNormalPrice = item.getString("normalprice");
                        optionCpPrice = item.getString("cpprice");
                        optionMaxQty = item.getString("maxqty");
                        optionVasCode = item.getString("vascode");
                    }

                } else {
                    // These locals have no initializer, so the no-package branch must assign them
                    // before the purchase block below reads them.
                    validity = "";
                    subscribed = "";
                }

                // The footer and buy button appear only when the package says allowpurchase is
                // "yes".
                if (allowPurchase.equalsIgnoreCase("yes")) {
                    Button buyBtn = (Button) findViewById(R.id.combined_buyBtn);
                    String buyBtnText = "";

                    // Chooses the button text. For example, showvalidity "yes", subscribed "yes"
                    // and validity "30" give the extend-in-month text with xx replaced by "1",
                    // while validity "7" gives the extend text with "7". If showvalidity is not
                    // "yes", the button shows the no-validity text.
                    if (showValidity.equalsIgnoreCase("yes")) {
                        if (subscribed.equalsIgnoreCase("yes")) {
                            if (validity.equalsIgnoreCase("30"))
                                buyBtnText = getResources().getString(R.string.extendBtn_with_validity_text_inMonth).replace("xx", "1");
                            else
                                buyBtnText = getResources().getString(R.string.extendBtn_with_validity_text).replace("xx", validity);
                        } else {
                            // An unsubscribed wc2018 package uses the no-validity text even when
                            // showvalidity is "yes".
                            if (packType.equalsIgnoreCase("wc2018"))
                                buyBtnText = getResources().getString(R.string.buyBtn_with_no_validity_text);
                            else {
                                if (validity.equalsIgnoreCase("30"))
                                    buyBtnText = getResources().getString(R.string.buyBtn_with_validity_text_inMonth).replace("xx", "1");
                                else
                                    buyBtnText = getResources().getString(R.string.buyBtn_with_validity_text).replace("xx", validity);
                            }
                        }
                    } else {
                        buyBtnText = getResources().getString(R.string.buyBtn_with_no_validity_text);
                    }

                    buyBtn.setText(buyBtnText);

                    // The footer stays hidden from onCreate, and the tile layout hides it again,
                    // until a purchasable package is rendered here.
                    showView(R.id.combined_footer_rl);

                    // At click time, builds the payment bundle and decides the next screen from
                    // the stored login state.
                    buyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Logs the same event name whatever the category.
                            trackEvent("STORE-GAME-BUY", "");

                            Bundle goto_bundle = new Bundle();
                            goto_bundle.putString("type", packType);
                            goto_bundle.putString("options_desc", optionDesc);
                            goto_bundle.putString("options_normalprice", optionNormalPrice);
                            goto_bundle.putString("options_cpprice", optionCpPrice);
                            goto_bundle.putString("options_maxqty", optionMaxQty);
                            goto_bundle.putString("options_vascode", optionVasCode);
                            // The details entry carries the same text as options_desc.
                            goto_bundle.putString("details", optionDesc);
                            goto_bundle.putString("creditcard_autorenew", autoRenew);
                            // The quantity is always sent as "1"; this screen has no quantity
                            // picker.
                            goto_bundle.putString("user_qty", "1");
                            goto_bundle.putString("tnc_forpayment", tnc);

                            // block no-sim user.
                            String sid = getPreference("ClubSIM_Login", "sid", "");

                            // An empty sid skips the SIM checks and opens page 70000050 with the
                            // same bundle. Otherwise the stored mrtlist must contain "mrt" and
                            // getActiveSimList must return a non-empty list before PaySummary
                            // opens.
                            if (!sid.equalsIgnoreCase("")) {
                                String mrtlist = getPreference("ClubSIM_Login", "mrtlist", "");

                                log("mrtlist - ", mrtlist);

                                if(mrtlist.contains("mrt")) {

                                    ArrayList activesimarray = null;

                                    activesimarray = getActiveSimList();

                                    // Any active SIM allows payment. An empty list shows the
                                    // no-activated-SIM dialog instead.
                                    if (activesimarray.size() != 0) {
                                        // has actived sim, then next
                                        openActivity(PaySummary.class, goto_bundle);
                                    } else {
                                        showAlertDialog(null,
                                                getResources().getString(R.string.dialog_message_noactivatesim),
                                                getResources().getString(R.string.dialog_ok_text), dismissListener);
                                    }
                                }
                                else
                                {
                                    showAlertDialog(null,
                                            getResources().getString(R.string.dialog_message_nosim),
                                            getResources().getString(R.string.dialog_ok_text), dismissListener);
                                }
                            } else {
                                // Passes the purchase bundle along so that page 70000050 receives
                                // the same values PaySummary would.
                                openPage(70000050, goto_bundle);
                            }
                        }
                    });
                }

                // Runs after every successful parse, including the tile re-render path, with the
                // last option's prices. Values from an earlier render remain if this one read no
                // options.
                showPrice(optionCpPrice, optionNormalPrice);

            } else {

                log("ACTION 230: ", "Fail");
                finishLoading();
            }
        } catch (JSONException e) {

            log("ACTION 230: ", "JSONException Fail" + e.toString());
            finishLoading();
        }
    }

    /**
     * Empty and "timeout" responses only call finishLoading. Other non-empty responses are handled
     * only for ACTION230; any other action type is ignored.
     */
    @Override
    public void onResponse(String response, ActionType actionType) {
        if (!response.equalsIgnoreCase("") && !response.equalsIgnoreCase("timeout")) {
            // The bundle carries the category into checkResponse along with a page id: 70000011
            // for game and 70000014 for every other category.
            if (actionType == ActionType.ACTION230) {
                Bundle bundle = new Bundle();
                bundle.putString("type", packType);

                String cachename = "";

                // Cache keys must match the ones fetchPackages reads: "gamepack" and
                // "entertainmentpack", and the plain category name for the rest.
                if(packType.equalsIgnoreCase("game")) {
                    // The response is cached only when checkResponse returns true.
                    // checkMultipackage below still runs on every non-empty, non-timeout response,
                    // cached or not.
                    if (checkResponse(response, 70000011, bundle)) {

                        cachename = "gamepack";

                        //save cache
                        savePreference("ClubSIM_cache", cachename, response);
                    }
                }
                else if(packType.equalsIgnoreCase("entertainment")) {
                    // The entertainment, sport, education, magazine, music and wc2018 branches
                    // differ only in the cache key they write.
                    if (checkResponse(response, 70000014, bundle)) {

                        cachename = "entertainmentpack";

                        //save cache
                        savePreference("ClubSIM_cache", cachename, response);
                    }
                }
                else if(packType.equalsIgnoreCase("sport")) {
                    if (checkResponse(response, 70000014, bundle)) {

                        cachename = "sport";

                        //save cache
                        savePreference("ClubSIM_cache", cachename, response);
                    }
                }
                else if(packType.equalsIgnoreCase("education")) {
                    if (checkResponse(response, 70000014, bundle)) {

                        cachename = "education";

                        //save cache
                        savePreference("ClubSIM_cache", cachename, response);
                    }
                }
                else if(packType.equalsIgnoreCase("magazine")) {
                    if (checkResponse(response, 70000014, bundle)) {

                        cachename = "magazine";

                        //save cache
                        savePreference("ClubSIM_cache", cachename, response);
                    }
                }
                else if(packType.equalsIgnoreCase("music")) {
                    if (checkResponse(response, 70000014, bundle)) {

                        cachename = "music";

                        //save cache
                        savePreference("ClubSIM_cache", cachename, response);
                    }
                }
                else if(packType.equalsIgnoreCase("wc2018")) {
                    if (checkResponse(response, 70000014, bundle)) {

                        cachename = "wc2018";

                        //save cache
                        savePreference("ClubSIM_cache", cachename, response);
                    }
                }

                // Rendering happens after any caching, whatever checkResponse returned.
                checkMultipackage(response);

            }
        } else {
            finishLoading();
        }
    }

    /**
     * Builds one tile per package whose storedisplay is "yes". For example, flags [yes, no, yes]
     * give two tiles: tile 0 opens package 0 and tile 1 opens package 2.
     */
    public void setupMultiPackageLayout(final String response)
    {
        // Cleared here so that a back press while the list is showing leaves the screen instead of
        // reloading the list.
        fromMultiPack = false;

        //remove footer
        hideView(R.id.combined_footer_rl);

        LinearLayout combined_layout = (LinearLayout) findViewById(R.id.combined_main_ll);
        //remove all added views when re run ACTION 230
        if(combined_layout.getRootView()!=null)
            combined_layout.removeAllViews();

        try {
            JSONObject json = new JSONObject(response);

            String result = json.getString("result");
            String code = json.getString("code");
            String description = json.getString("description");

            if (result.equalsIgnoreCase("success")) {

                JSONArray packages_list = json.optJSONArray("packages");

                int count = 0;

                // The first pass only counts displayed packages, so exactly that many tile layouts
                // can be inflated before any is filled.
                for(int i =0;i<packages_list.length();i++)
                {
                    JSONObject pack = packages_list.getJSONObject(i);

                    if(pack.getString("storedisplay").equalsIgnoreCase("yes"))
                    {
                        count++;
                    }
                }

                if (packages_list != null) {

                    //apply multi pack layout
                    List<View> multipack_layout_list = new ArrayList<View>();

                    // Tiles are inflated and attached in screen order. The second pass fills them
                    // by a running tile index.
                    for(int c = 0; c<count; c++)
                        multipack_layout_list.add(getLayoutInflater().inflate(R.layout.multipack_display_content, null));

                    for(int i=0; i<multipack_layout_list.size(); i++){
                        combined_layout.addView(multipack_layout_list.get(i));
                    }

                    // Count is reused here as the index of the next tile to fill. It advances only
                    // on displayed packages.
                    count = 0;

                    for(int i =0;i<packages_list.length();i++)
                    {
                        JSONObject pack = packages_list.getJSONObject(i);

                        // Skipped packages take no tile, so tile indexes and package indexes can
                        // differ.
                        if(pack.getString("storedisplay").equalsIgnoreCase("yes")) {

                            String icon = pack.getString("image");
                            String packname = pack.getString("pkgname");
                            // Captures the index into the full packages array, not the tile index,
                            // because setupSinglePackageLayout reads that array.
                            final int packDetailPass = i;

                            // set pack name
                            TextView multipack_display_content_title = (TextView) multipack_layout_list.get(count).findViewById(R.id.multipack_display_content_title);
                            multipack_display_content_title.setText(packname.replace("\\n", "\n"));

                            // set icon
                            ImageView multipack_display_content_image = (ImageView) multipack_layout_list.get(count).findViewById(R.id.multipack_display_content_image);

                            // An empty image string leaves the tile's image at its layout default.
                            if (icon.length() > 0) {
                                byte[] decodedString = Base64.decode(icon, Base64.DEFAULT);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                log("decodedString byte[] size - ", "" + decodedString.length);
                                multipack_display_content_image.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options));
                            }

                            // icon
                            ImageView multipack_display_content_icon_image = (ImageView) multipack_layout_list.get(count).findViewById(R.id.multipack_display_content_icon_image);

                            // The corner icon is hidden on every tile.
                            multipack_display_content_icon_image.setVisibility(View.INVISIBLE);

                            RelativeLayout multipack_display_content_rl = (RelativeLayout) multipack_layout_list.get(count).findViewById(R.id.multipack_display_content_rl);

                            // A tap re-renders from the same response text, so no new request is
                            // made.
                            multipack_display_content_rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fromMultiPack = true;

                                    // The flag is set before rendering, so back from the detail
                                    // page reloads the list through fetchPackages.
                                    setupSinglePackageLayout(response, packDetailPass);
                                }
                            });

                            count++;
                        }
                    }

                }


            } else {

                log("setupMultiPackagelayout - ", "ACTION 230 Fail");
                finishLoading();
            }
        } catch (JSONException e) {

            log("setupMultiPackagelayout - ", "JSONException Fail" + e.toString());
            finishLoading();
        }
    }


    /**
     * Configures the two toolbar buttons by a type code. 990000 hides both, 990001 shows only
     * back, 990002 shows only the right button, 990003 shows both with back, and 990004 shows only
     * the right button, whose action depends on login. onCreate uses 990001.
     */
    @Override
    public void setupToolbar(int type){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Content insets are zeroed only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        ImageButton left_button = (ImageButton)findViewById(R.id.toolbar_leftBtn);
        ImageButton right_button = (ImageButton)findViewById(R.id.toolbar_rightBtn);

        switch(type){
            // Hides both buttons; no listeners are set.
            case 990000:
                hideView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);
                break;
            // Shows only the back button and attaches the back logic.
            case 990001:
                showView(R.id.toolbar_leftBtn);

                hideView(R.id.toolbar_rightBtn);

                left_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // check root task
                        if(isTaskRoot()){
                            // As the task root there is no earlier screen to return to, so page
                            // 70000010 is opened instead of finishing.
                            openPage(70000010, new Bundle());
                        }
                        else {

                            log("setBackStack- ", "" + fromMultiPack);

                            // Mirrors onBackPressed: a detail page opened from the tile list
                            // reloads the list instead of finishing.
                            if(fromMultiPack) {
                                fromMultiPack = false;
                                fetchPackages();
                            }
                            else
                                finish();
                        }

                        // The fade transition is applied on every path of this handler.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                break;
            // Only shows the right button; no listener is attached here.
            case 990002:
                hideView(R.id.toolbar_leftBtn);

                showView(R.id.toolbar_rightBtn);
                break;
            // Same back logic as 990001, with the right button also shown.
            case 990003:
                showView(R.id.toolbar_leftBtn);

                showView(R.id.toolbar_rightBtn);

                left_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // check root task
                        if(isTaskRoot()){
                            openPage(70000010, new Bundle());
                        }
                        else {
                            log("setBackStack- ", "" + fromMultiPack);

                            if(fromMultiPack) {
                                fromMultiPack = false;
                                fetchPackages();
                            }
                            else
                                finish();
                        }

                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                break;
            // The right button first opens page 70000061. When a sid is stored, that listener is
            // replaced with one opening page 70000060 with a fade.
            case 990004:
                hideView(R.id.toolbar_leftBtn);

                showView(R.id.toolbar_rightBtn);

                // An empty sid is read here as not logged in.
                String sid = getPreference("ClubSIM_Login", "sid", "");
                right_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openPage(70000061, new Bundle());
                    }
                });

                // Setting a new listener replaces the earlier one, so only one of the two pages
                // can open.
                if (!sid.equalsIgnoreCase("")) {
                    showView(R.id.toolbar_rightBtn);

                    right_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPage(70000060, new Bundle());

                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                }

                break;
        }
    }

    /**
     * Sets up the header with page id 70000017, the category in its extras and the category's
     * colour. refreshHeader runs even for an unlisted category, for which no header is set up.
     */
    public void applyPackColor()
    {
        Bundle headerExtras = new Bundle();
        headerExtras.putString("type", packType);

        // These colours match the ones used for the terms button in setupSinglePackageLayout.
        if (packType.equalsIgnoreCase("game")) {
            int color_gp = ContextCompat.getColor(this, R.color.bluegreen);
            setupHeader(70000017, headerExtras, color_gp);
        }else if (packType.equalsIgnoreCase("entertainment")) {
            int color_ep = ContextCompat.getColor(GameEntertainmentPack.this, R.color.purple);
            setupHeader(70000017, headerExtras, color_ep);
        }else if (packType.equalsIgnoreCase("sport")) {
            int color_ep = ContextCompat.getColor(GameEntertainmentPack.this, R.color.yellowgreen);
            setupHeader(70000017, headerExtras, color_ep);
        }else if (packType.equalsIgnoreCase("education")) {
            int color_ep = ContextCompat.getColor(GameEntertainmentPack.this, R.color.blue);
            setupHeader(70000017, headerExtras, color_ep);
        }else if (packType.equalsIgnoreCase("magazine")) {
            int color_ep = ContextCompat.getColor(GameEntertainmentPack.this, R.color.purple3);
            setupHeader(70000017, headerExtras, color_ep);
        }else if (packType.equalsIgnoreCase("music")) {
            int color_ep = ContextCompat.getColor(GameEntertainmentPack.this, R.color.bluegreen4);
            setupHeader(70000017, headerExtras, color_ep);
        }else if (packType.equalsIgnoreCase("wc2018")) {
            int color_ep = ContextCompat.getColor(GameEntertainmentPack.this, R.color.bluegreen);
            setupHeader(70000017, headerExtras, color_ep);
        }
        // Runs for every category.
        refreshHeader();
    }

    /**
     * Renders from the cached action 230 response when one exists for this category. Otherwise it
     * builds the request URL and starts a RequestTask whose result reaches onResponse. The cache
     * branch renders synchronously, so the layout is filled before this method returns.
     */
    public void fetchPackages()
    {
        String cachename = "";
        String cache = "";

        //check cache first
        if(packType.equalsIgnoreCase("game")) {
            // Each branch pairs the cache key with the category. The keys must stay the same as
            // the ones onResponse writes.
            cachename = "gamepack";
            cache = getPreference("ClubSIM_cache", "gamepack", "");
        }
        else if(packType.equalsIgnoreCase("entertainment")) {
            cachename = "entertainmentpack";
            cache = getPreference("ClubSIM_cache", "entertainmentpack", "");
        }
        else if(packType.equalsIgnoreCase("sport")) {
            cachename = "sport";
            cache = getPreference("ClubSIM_cache", "sport", "");
        }
        else if(packType.equalsIgnoreCase("education")) {
            cachename = "education";
            cache = getPreference("ClubSIM_cache", "education", "");
        }
        else if(packType.equalsIgnoreCase("magazine")) {
            cachename = "magazine";
            cache = getPreference("ClubSIM_cache", cachename, "");
        }
        else if(packType.equalsIgnoreCase("music")) {
            cachename = "music";
            cache = getPreference("ClubSIM_cache", cachename, "");
        }
        else if(packType.equalsIgnoreCase("wc2018")) {
            cachename = "wc2018";
            cache = getPreference("ClubSIM_cache", cachename, "");
        }

        // A cache counts as usable if its text contains the category string anywhere. An empty
        // cache fails the check for any non-empty category and leads to a request.
        if(cache.contains(packType))
            checkMultipackage(cache);
        else {
            // Without a sid, both the sid and mrt parameters are sent empty.
            String sid = getPreference("ClubSIM_Login", "sid", "");

            String mrt = "";
            // The selected mrt is added only for a logged-in user.
            if (!sid.equalsIgnoreCase("")) {
                mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
            }

            String category = packType;

            // The language parameter is "chi" for Chinese and "eng" for any other language.
            String lang_var = "eng";
            if (getLanguage().equalsIgnoreCase("zh"))
                lang_var = "chi";

            // For example, a logged-out English user on the sport category gets
            // "?action=230&lang=eng&platform=android&sid=&mrt=&cat=sport", which is appended to
            // the domain string.
            String url = "";
            url += "?" + "action=" + "230";
            url += "&lang=" + lang_var;
            url += "&platform=android";
            url += "&sid=" + sid;
            url += "&mrt=" + mrt;
            url += "&cat=" + category;

            final String fullUrl = getResources().getString(R.string.domain) + url;

            log("Action 230 request", fullUrl);

            // Passes this activity as the listener with ACTION230, which is what onResponse
            // matches on, along with a loading message.
            new RequestTask(GameEntertainmentPack.this, this, ActionType.ACTION230,
                    getResources().getString(R.string.dialog_loading_message)).execute(fullUrl);
        }
    }

    /**
     * Same rule as the toolbar back button, but with no task-root check: from a detail page opened
     * via the tiles it reloads the list, otherwise it uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        log("setBackStack- ", "" + fromMultiPack);

        // Clearing the flag first makes a second back press leave the screen, unless the reload
        // shows a tile list and a tile is opened again.
        if(fromMultiPack) {
            fromMultiPack = false;
            fetchPackages();
        }
        else
            super.onBackPressed();

    }


    /**
     * Prepares the window and layout and reads the category. Loading itself is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();

        //Setting layout id (activity main)
        setContentView(R.layout.game_entertainment_pack);

        try{

            // With no extras, getExtras returns null and the next line throws. The exception is
            // logged, and packType keeps its empty default.
            extras = getIntent().getExtras();

            packType = extras.getString("type");
        }catch(Exception e)
        {
            log("get Bundle ", e.toString());
        }

        //correct set up toolbar
        setupToolbar(990001);

        // Registers the page id 70000010.
        setPageId(70000010);

        // Hidden until setupSinglePackageLayout renders a purchasable package.
        hideView(R.id.combined_footer_rl);
    }

    @Override
    protected void onPause() {
        super.onPause();

        log("onPause - ", "Pass");
        // Asks the runtime for a garbage collection when the screen pauses; the call is only a
        // request.
        Runtime.getRuntime().gc();
    }

    /**
     * Loads content only when the session check passes and the container is still empty, so
     * returning from the payment or terms screens in the same session does not reload.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // sessionKey is filled each time the block runs. After the first resume, isSessionChanged
        // decides whether the block runs again.
        if (sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey)) {

            // Stored before loading, so later resumes reload only when isSessionChanged reports a
            // change.
            sessionKey = getSessionKey();

            String chat_moudle = null;

            // Each category logs its own store event and saves its own chat module name. An
            // unlisted category does neither.
            if (packType.equalsIgnoreCase("game")) {
                trackEvent("STORE-GAME", "");
                chat_moudle = "CLUBSIM_APP_GAME";
            }else if (packType.equalsIgnoreCase("entertainment")) {
                trackEvent("STORE-ENTERTAINMENT", "");
                chat_moudle = "CLUBSIM_APP_ENTERTAIN";
            }else if (packType.equalsIgnoreCase("sport")) {
                trackEvent("STORE-SPORT", "");
                chat_moudle = "CLUBSIM_APP_SPORT";
            } else if (packType.equalsIgnoreCase("education")) {
                trackEvent("STORE-EDUCATION", "");
                chat_moudle = "CLUBSIM_APP_EDUCATION";
            }else if (packType.equalsIgnoreCase("magazine")) {
                trackEvent("STORE-MAGAZINE", "");
                chat_moudle = "CLUBSIM_APP_MAGAZINE";
            }else if (packType.equalsIgnoreCase("music")) {
                trackEvent("STORE-MUSIC", "");
                chat_moudle = "CLUBSIM_APP_MUSIC";
            }else if (packType.equalsIgnoreCase("wc2018")) {
                trackEvent("STORE-WC2018", "");
                chat_moudle = "CLUBSIM_APP_WC2018";
            }
            // Saved under the "module" key, so the last viewed category replaces any earlier
            // value.
            if (chat_moudle != null)
                savePreference("ClubSIM_chat_module", "module", chat_moudle);

            //set up title and back ground color
            final LinearLayout combined_layout = (LinearLayout) findViewById(R.id.combined_main_ll);

            log("combined_main_ll.getChildCount() - ",""+combined_layout.getChildCount());

            // An empty container means nothing has been rendered yet. fetchPackages runs before
            // the header colour is set up.
            if(combined_layout.getChildCount()==0) {
                fetchPackages();
                applyPackColor();
            }

        }
    }
}
