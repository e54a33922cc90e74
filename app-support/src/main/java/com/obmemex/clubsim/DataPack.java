/*
 * Shows the data-pack offer from the server and lets the user pick one option on a seek bar, then
 * buy it. onResume sends an action 230 request for the "data" category when no session key is
 * stored yet or the session has changed, and shows the stored pack icon. onResponse then shows the
 * scroll view and passes a checked reply to showPackages. showPackages fills six parallel option
 * lists, builds one label per option under the bar, and attaches listeners that read those lists
 * by the bar's progress. All six lists are cleared and filled together, so they always share the
 * same index.
 */
package com.obmemex.clubsim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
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

public class DataPack extends BaseActivity implements ResponseListener{

    /**
     * Parallel per-option lists: index i in each list holds one field of option i of the last
     * package read, and the seek bar progress is the index used to read them.
     */
    List<String> cashPrices = new ArrayList<String>();
    List<String> normalPrices = new ArrayList<String>();
    List<String> descriptions = new ArrayList<String>();
    List<String> maxQuantities = new ArrayList<String>();
    List<String> vasCodes = new ArrayList<String>();
    List<String> moreLabels = new ArrayList<String>();
    /**
     * Values of the last package read. The buy button passes them on to the payment screen.
     */
    String autoRenew = "";
    String tncUrl = "";


    final int[] validityMonths = new int[]{1,3,6};



    /**
     * Display size in pixels, filled in showPackages. The seek bar listener uses it to keep the
     * bubble image on screen.
     */
    Point screenSize;

    /**
     * Layout params shared by showPackages and the seek bar listener. The listener changes
     * leftMargin and then applies the params again to move the bubble.
     */
    RelativeLayout.LayoutParams seekBarParams;


    SeekBar seekBar ;
    ImageView seekBarImage  ;

    /**
     * Session key taken at the last request. It stays empty until the first onResume.
     */
    String sessionKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.datapack);
        setupToolbar(990001);
        setPageId(70000010);

        // The content stays hidden until onResponse receives a non-empty, non-timeout reply.
        hideView(R.id.datapack_parent_sv);

        // Looked up here because showPackages and the buy listener both use this field, and a
        // response can only arrive after onCreate.
        seekBar = (SeekBar) findViewById(R.id.seekBar_data);

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on the first resume, while sessionKey is still empty. After that it runs only when
        // isSessionChanged reports a change since the last request, so coming back to the screen
        // does not repeat the request.
        if(sessionKey.equalsIgnoreCase("") || isSessionChanged(sessionKey) ){

            // Stored before the request, so that later resumes compare against this session and
            // skip the request.
            sessionKey = getSessionKey();


            savePreference("ClubSIM_chat_module", "module", "CLUBSIM_APP_DATA");

            trackEvent("STORE-DATA","");

            requestPackages();
            showPackIcon();
        }


    }
    /**
     * Builds the GET query and starts a RequestTask with this activity as the listener. The reply
     * comes back through onResponse tagged ACTION230.
     */
    public void requestPackages(){

        String sid = getPreference("ClubSIM_Login", "sid", "");

        String mrt = "";
        // The MRT is only sent for a logged-in user, meaning a non-empty sid. Otherwise mrt goes
        // out empty.
        if(!sid.equalsIgnoreCase("")) mrt = getPreference("ClubSIM_selectedMRT", "selectedMRT", "");

        String lang = "eng";

        // The server expects "chi" for a zh locale and "eng" for every other locale.
        if(getLanguage().equalsIgnoreCase("zh"))lang = "chi";


        String httpGetData = "";

        // Example for a logged-out English user:
        // "?action=230&lang=eng&platform=android&sid=&mrt=&cat=data", appended to the domain
        // string.
        httpGetData += "?";
        httpGetData += "action=" + "230";
        httpGetData += "&lang=" + lang;
        httpGetData += "&platform=android";
        httpGetData += "&sid=" + sid;
        httpGetData += "&mrt=" + mrt;
        httpGetData += "&cat=" + "data";

        String target = getResources().getString(R.string.domain)+httpGetData;

        log("Action 230 request",target);
        new RequestTask(this,this, ActionType.ACTION230, getResources().getString(R.string.dialog_loading_message)).execute(target);

    }
    public void showPackIcon(){


        // Header colour is orange, matching the T&C button tint used in showPackages.
        setupHeader(70000012, new Bundle(), ContextCompat.getColor(DataPack.this, R.color.orange));

        refreshHeader();

        ImageView packIcon = (ImageView)findViewById(R.id.datapack_content_image);
        String packIconString = getPreference("ClubSIM_STORE_AVATAR", "data_icon", "");

        // With no stored icon, the image view keeps whatever the layout gives it.
        if(!packIconString.equalsIgnoreCase("")){

            log("packIcon is not empty", "data_icon");


            byte[] imageData = Base64.decode(packIconString, Base64.DEFAULT);
            // The stored string is Base64 text of encoded image bytes. BitmapFactory returns null
            // if the bytes are not a decodable image.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            packIcon.setImageBitmap(decodedByte);
        }

    }


    /**
     * Parses the action 230 reply and fills the screen from it. A "success" result with a packages
     * array fills the views, option lists and listeners. The buy button is then set from the
     * values of the last package. A non-success result, or any missing key read with getString,
     * ends in showError.
     */
    public void showPackages(String response) {

        // Resets to the first option so that the price shown at the end, for option 0, matches the
        // bar. No listener is attached yet for this reset.
        seekBar.setProgress(0);
        seekBarImage = (ImageView) findViewById(R.id.datapack_seekbar_image);
        seekBarImage.setImageResource(R.drawable.seekbar1gb);


        try {

            log("ACTION 230: ", response);
            JSONObject responseJSON = new JSONObject(response);

            // getString throws JSONException when a key is absent, so a reply missing any of these
            // three keys goes to the catch block.
            String mainResult = responseJSON.getString("result");
            String errorCode = responseJSON.getString("code");
            String errorDescription = responseJSON.getString("description");

            if(mainResult.equalsIgnoreCase("success")){

                String sid = getPreference("ClubSIM_Login", "sid", "");

                // optJSONArray gives null when "packages" is absent or is not an array. In that
                // case nothing is filled and the buy button is left untouched.
                JSONArray packages = responseJSON.optJSONArray("packages");
                if (packages != null) {
                    // Declared outside the loop so that the buy-button code after it sees the last
                    // package's values. With zero packages they stay empty, and an empty
                    // allowPurchase skips the buy setup.
                    String validity = "";
                    String allowPurchase = "";
                    String showValidity = "";
                    String subscribed = "";
                    // Every package writes to the same views and listeners, so with several
                    // packages the screen shows the last one. The option lists are emptied for
                    // each package, so they too hold the last one's options, matching its bar.
                    for (int i = 0; i < packages.length(); i++) {
                        JSONObject packObj = packages.getJSONObject(i);
                        descriptions.clear();
                        normalPrices.clear();
                        cashPrices.clear();
                        maxQuantities.clear();
                        vasCodes.clear();
                        moreLabels.clear();
                        allowPurchase = packObj.getString("allowpurchase");
                        String text = packObj.getString("title");
                        String category = packObj.getString("category");
                        String content = packObj.getString("desc");
                        String color = packObj.getString("color");
                        String name = packObj.getString("name");
                        String image = packObj.getString("image");
                        showValidity = packObj.getString("showvalidity");
                        subscribed = packObj.getString("subscribed");
                        validity = packObj.getString("validity");
                        // Final copy so that the seek bar listener can capture this package's
                        // validity.
                        final String packValidity = validity;
                        String expired = packObj.getString("tobeexpired");
                        autoRenew = packObj.getString("autorenew");
                        tncUrl = packObj.getString("tnc");


                        TextView contentTextView = (TextView) findViewById(R.id.datapack_content_tv);
                        // The server sends literal backslash-n pairs; replace turns each pair into
                        // a real line break.
                        contentTextView.setText(text.replace("\\n", "\n"));

                        TextView contentremainingTextView = (TextView) findViewById(R.id.datapack_content_remaining);
                        if(!content.equalsIgnoreCase("")){
                            String content_filter = content.replace("\\n", "\n");
                            contentremainingTextView.setText(content_filter);
                        }
                        else{
                            hideView(R.id.datapack_content_remaining);

                        }
                        // Final copy for the T&C click listener, because tncUrl is a field that a
                        // later package would overwrite.
                        final String tnc = tncUrl;
                        Button viewTNCButton = (Button)findViewById(R.id.contentTncBtn);
                        viewTNCButton.setTextColor(ContextCompat.getColor(DataPack.this, R.color.orange));

                        viewTNCButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                Bundle b = new Bundle();
                                b.putString("target_url", tnc);
                                b.putString("type", "data");
                                openActivity(TNCWebview.class, b);

                            }
                        });


                        JSONArray options = packObj.optJSONArray("options");
                        // A package without options is handled as an empty array, so the option
                        // lists stay empty for it.
                        if (options == null) options = new JSONArray();
                        JSONObject optionObj;
                        for (int j = 0; j < options.length(); j++) {

                            optionObj = options.getJSONObject(j);
                            // Each option needs all six keys. A missing key throws and aborts the
                            // whole parse into showError.
                            String desc = optionObj.getString("desc");
                            descriptions.add(desc);
                            String normalPrice = optionObj.getString("normalprice");
                            normalPrices.add(normalPrice);
                            String cashPrice = optionObj.getString("cpprice");
                            cashPrices.add(cashPrice);
                            String maxQty = optionObj.getString("maxqty");
                            maxQuantities.add(maxQty);
                            String vasCode = optionObj.getString("vascode");
                            vasCodes.add(vasCode);
                            String more = optionObj.getString("more");
                            moreLabels.add(more);

                        }


                        String yourSelectedTxt = getResources().getString(R.string.data_pack_you_have_selected);

                        // The first text always fills xx with "1" and yy with the package
                        // validity. The listener later replaces xx with the selected option's
                        // label.
                        yourSelectedTxt = yourSelectedTxt.replace("xx", "1");
                        yourSelectedTxt = yourSelectedTxt.replace("yy", validity);

                        final TextView selectionTV = (TextView) findViewById(R.id.selection_tv);
                        selectionTV.setText(yourSelectedTxt);


                        LinearLayout seekBarLabelLayout = (LinearLayout) findViewById(R.id.dynamic_linear_for_seekbar_label);

                        if(seekBarLabelLayout.getRootView() != null) {

                            // Clears labels left by an earlier reply or package, so the layout
                            // ends with exactly one label per option.
                            seekBarLabelLayout.removeAllViews();
                        }

                        // The weight sum equals the option count, and each label has weight 1, so
                        // the labels split the width equally. For example, 4 options give each
                        // label a quarter.
                        seekBarLabelLayout.setWeightSum(options.length());

                        log("options.length()", ""+options.length());
                        // Progress runs from 0 to count-1, matching the list indices. For example,
                        // 3 options give positions 0, 1 and 2.
                        seekBar.setMax(options.length() - 1);

                        int size = options.length();


                        ArrayList<View> addViews = new ArrayList<View>();
                        View inflaterView;
                        for(int k=0; k<size; k++){
                            inflaterView = getLayoutInflater().inflate(R.layout.datapack_selection_item_custom_label, null);
                            addViews.add(inflaterView);
                        }

                        for(int j=0; j<options.length(); j++){

                            seekBarLabelLayout.addView(addViews.get(j));

                            TextView label_tv = (TextView)addViews.get(j).findViewById(R.id.datapack_seekbar_label_tv);
                            // Removes "GB" and adds three leading spaces. For example, "10GB"
                            // shows as "   10".
                            label_tv.setText("   "+moreLabels.get(j).replace("GB", ""));


                            // Width 0 with weight 1 makes the width come from the weight share,
                            // not from the text length.
                            label_tv.setLayoutParams(new TableLayout.LayoutParams
                                (0,TableLayout.LayoutParams.WRAP_CONTENT,1));


                            // With more than three labels all are left aligned; otherwise they spread over the bar
                            if(options.length() > 3){
                                label_tv.setGravity(Gravity.LEFT);
                            }
                            else{
                                // With up to three labels, the first aligns left, the last right
                                // and any middle one centre. So three labels read left, centre,
                                // right, and a single label aligns left.
                                if(j==0){
                                    label_tv.setGravity(Gravity.LEFT);
                                }
                                else if(j==(addViews.size()-1)){
                                    label_tv.setGravity(Gravity.RIGHT);
                                }
                                else{
                                    label_tv.setGravity(Gravity.CENTER);
                                }
                            }

                        }

                        seekBarImage = (ImageView) findViewById(R.id.datapack_seekbar_image);

                        // Fresh params with margin 0. The listener mutates this same object.
                        seekBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        seekBarParams.leftMargin =0;
                        seekBarImage.setLayoutParams(seekBarParams);


                        screenSize = new Point();
                        getWindowManager().getDefaultDisplay().getSize(screenSize);

                        final float scale = getResources().getDisplayMetrics().density;
                        // 35 dp converted to pixels, used as the starting bubble margin. For
                        // example, density 2 gives 70 px.
                        final float imageWidth = 35 * scale;

                        // Captures this package's selectionTV and packValidity, and reads the
                        // shared lists by progress on every change.
                        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
                        {

                                public void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser){

                                // A later package without options leaves no entry to show.
                                if (progress >= moreLabels.size()) return;

                                final int seekBarTrackLeftMargin = seekBar.getPaddingLeft();
                                final int seekBarTrackRightMargin = seekBar.getPaddingRight();
                                // The bubble follows the thumb: left padding, plus track width
                                // times progress over max, plus half the bubble width. The middle
                                // term uses integer division, by at least 1 so that a single
                                // option (max 0) stays at the start. Example: width 1000, padding 50 on
                                // each side, progress 1 of max 3, bubble 70 wide gives 50 +
                                // 900*1/3 + 35 = 385.
                                final float imagePositionX = seekBarTrackLeftMargin+(seekBar.getWidth()-seekBarTrackLeftMargin-seekBarTrackRightMargin)*seekBar.getProgress()/Math.max(1, seekBar.getMax())+seekBarImage.getWidth()/2;

                                // Keeps the bubble image inside the screen near the right edge
                                if(screenSize.x - imagePositionX < seekBarImage.getWidth()){
                                    // Example: screen 1080 px, bubble 140 px and position 1000
                                    // leave 80 px, which is less than 140, so the margin becomes
                                    // 1080 - 140 = 940.
                                    seekBarParams.leftMargin = screenSize.x - seekBarImage.getWidth();
                                }
                                else{
                                    seekBarParams.leftMargin = (int) imagePositionX;
                                }


                                seekBarImage.setLayoutParams(seekBarParams);



                                // The label without "GB" picks the bubble drawable. For example,
                                // "5GB" becomes "5" and shows seekbar5gb. A label with no matching
                                // drawable keeps the previous image.
                                String packName = moreLabels.get(progress).replace("GB", "");


                                if(packName.equalsIgnoreCase("1")){
                                    seekBarImage.setImageResource(R.drawable.seekbar1gb);
                                }
                                else if(packName.equalsIgnoreCase("2")){
                                    seekBarImage.setImageResource(R.drawable.seekbar2gb);
                                }
                                else if(packName.equalsIgnoreCase("3")){
                                    seekBarImage.setImageResource(R.drawable.seekbar3gb);
                                }
                                else if(packName.equalsIgnoreCase("5")){
                                    seekBarImage.setImageResource(R.drawable.seekbar5gb);
                                }
                                else if(packName.equalsIgnoreCase("6")){
                                    seekBarImage.setImageResource(R.drawable.seekbar6gb);
                                }
                                else if(packName.equalsIgnoreCase("10")){
                                    seekBarImage.setImageResource(R.drawable.seekbar10gb);
                                }
                                else if(packName.equalsIgnoreCase("11")){
                                    seekBarImage.setImageResource(R.drawable.seekbar11gb);
                                }
                                else if(packName.equalsIgnoreCase("12")){
                                    seekBarImage.setImageResource(R.drawable.seekbar12gb);
                                }
                                else if(packName.equalsIgnoreCase("20")){
                                    seekBarImage.setImageResource(R.drawable.seekbar20gb);
                                }

                                String yourSelectedTxt = getResources().getString(R.string.data_pack_you_have_selected);

                                // xx takes the selected label's number, for example "3" for "3GB",
                                // and yy takes the package validity.
                                yourSelectedTxt = yourSelectedTxt.replace("xx", ""+moreLabels.get(progress).replace("GB", ""));
                                yourSelectedTxt = yourSelectedTxt.replace("yy", packValidity);
                                selectionTV.setText(yourSelectedTxt);
                                // Passes the selected option's cash and normal prices to
                                // showPrice, so the price follows the bar.
                                showPrice(""+cashPrices.get(progress), normalPrices.get(progress));

                            }

                            public void onStartTrackingTouch(SeekBar seekBar){

                            }

                            public void onStopTrackingTouch(SeekBar seekBar){

                            }

                        });
                        // Places the bubble at 35 dp directly, because the reset at the start of
                        // this method ran before the listener was attached.
                        seekBarParams.leftMargin = (int)imageWidth;
                        seekBarImage.setLayoutParams(seekBarParams);




                    }
                    // Only the last package's allowpurchase decides whether the buy button is
                    // labelled, wired and shown.
                    if(allowPurchase.equalsIgnoreCase("yes")){


                        Button buyButton = (Button) findViewById(R.id.datapack_buyBtn);
                        String buttonText = "";
                        // With showvalidity "yes", subscribed picks the extend text and otherwise
                        // the buy text. A validity of "30" fills xx with 1 in the month-based
                        // string, and any other value goes into xx as is. Example: validity "7",
                        // not subscribed, gives buyBtn_with_validity_text with xx = 7.
                        if(showValidity.equalsIgnoreCase("yes")){

                            String extendText = "";

                            if(subscribed.equalsIgnoreCase("yes")){
                                if(validity.equalsIgnoreCase("30")){
                                    extendText = getResources().getString(R.string.extendBtn_with_validity_text_inMonth);
                                    extendText = extendText.replace("xx", "1");
                                }
                                else{
                                    extendText = getResources().getString(R.string.extendBtn_with_validity_text);
                                    extendText = extendText.replace("xx", validity);
                                }
                                buttonText = extendText;
                            }
                            else{

                                if(validity.equalsIgnoreCase("30")){
                                    extendText = getResources().getString(R.string.buyBtn_with_validity_text_inMonth);
                                    extendText = extendText.replace("xx", "1");
                                }
                                else{
                                    extendText = getResources().getString(R.string.buyBtn_with_validity_text);
                                    extendText = extendText.replace("xx", validity);
                                }
                                buttonText = extendText;
                            }
                        }
                        else{
                            buttonText = getResources().getString(R.string.buyBtn_with_no_validity_text);
                        }



                        buyButton.setText(buttonText);

                        showView(R.id.datapack_buyBtn);

                        buyButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                // The current bar position selects the same option index in every
                                // parallel list.
                                int progress = seekBar.getProgress();

                                Bundle b = new Bundle();

                                b.putString("type", "data");
                                b.putString("options_desc", descriptions.get(progress));
                                b.putString("options_normalprice", normalPrices.get(progress));
                                b.putString("options_cpprice",cashPrices.get(progress));
                                b.putString("options_maxqty", maxQuantities.get(progress));
                                b.putString("options_vascode", vasCodes.get(progress));
                                b.putString("creditcard_autorenew", autoRenew);
                                b.putString("details", descriptions.get(progress));
                                // The quantity is fixed at 1 from this screen.
                                b.putString("user_qty", "1");
                                b.putString("tnc_forpayment", tncUrl);

                                if(!moreLabels.get(progress).equalsIgnoreCase("")){
                                    trackEvent("STORE-DATA-BUY", "VALUE="+moreLabels.get(progress)+"GB");
                                }

                                // With no sid, page 70000050 opens with the same bundle. With a
                                // sid, PaySummary opens only when the stored MRT list contains
                                // "mrt" and at least one active SIM exists; otherwise an alert is
                                // shown.
                                String sid = getPreference("ClubSIM_Login", "sid", "");
                                if(sid.equalsIgnoreCase("")){
                                    openPage(70000050, b);
                                }
                                else{

                                    String mrtList = getPreference("ClubSIM_Login", "mrtlist", "");
                                    log("mrtlist - ", mrtList);
                                    if(mrtList.contains("mrt")){
                                        if(getActiveSimList().size() !=0){

                                            openActivity(PaySummary.class, b);
                                        }
                                        else{
                                            showAlertDialog(null, getResources().getString(R.string.dialog_message_noactivatesim),
                                                    getResources().getString(R.string.dialog_ok_text),
                                                    dismissListener);
                                        }

                                    }
                                    else{

                                        showAlertDialog(null, getResources().getString(R.string.dialog_message_nosim),
                                                getResources().getString(R.string.dialog_ok_text),
                                                dismissListener);
                                    }

                                }
                            }

                        });
                    }

                    // Shows the first option's price to match the reset bar position, when an
                    // option was read.
                    if (!cashPrices.isEmpty()) showPrice(cashPrices.get(0), normalPrices.get(0));

                }


            }
            else{

                log("ACTION 230: ", "Fail");

                showError();
            }

        } catch (JSONException e) {

            log("ACTION 230: ", "JSONException Fail"+e.toString());
            showError();
        }
    }

    /**
     * Empty and "timeout" messages both end in showError. Only ACTION230 replies are handled, and
     * the scroll view is shown before checkResponse runs.
     */
    @Override
    public void onResponse(String message, ActionType actionType) {

        if(!message.equalsIgnoreCase("") && !message.equalsIgnoreCase("timeout")){
            if(actionType == ActionType.ACTION230){
                showView(R.id.datapack_parent_sv);



                // checkResponse, with page id 70000012, decides whether the reply is passed on to
                // showPackages.
                if(checkResponse(message, 70000012, new Bundle())){
                    showPackages(message);
                }

            }
        }
        else{
            showError();
        }
    }

}
