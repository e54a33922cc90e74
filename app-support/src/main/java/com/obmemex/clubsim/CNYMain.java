/*
 * Runs a greeting-card order screen: the user picks a card from a horizontal picker filled by a
 * server request, types a message and adds recipient phone numbers from the contacts picker or a
 * manual dialog. Continue turns the same layout into a checkout state, tracked by checkoutShown,
 * and prices the order from the recipient count and the free quota and per-card price fetched on
 * each resume. Back or the toolbar's left button undoes that switch. Checkout posts the order, and
 * every server reply comes back through onResponse, routed by ActionType. A paid order starts a
 * TapNgoSdk payment with the returned merTradeNo; the SDK callbacks post the result back, and the
 * server's answer opens CNYCheckout. A free order opens CNYCheckout at once.
 */
package com.obmemex.clubsim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tapngo.sdk.TapNgoPaymentRequest;
import com.tapngo.sdk.TapNgoResult;
import com.tapngo.sdk.TapNgoSdk;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.CardItem;
import others.CardPickerAdapter;
import others.HttpPostTask;
import others.NetworkTask;
import others.Recipient;
import others.RecipientAdapter;
import others.RequestTask;
import others.ResponseListener;
import others.TapNgoActivity;

/**
 * The activity is its own ResponseListener, so every RequestTask, HttpPostTask and NetworkTask it
 * starts reports to onResponse, tagged with the ActionType it was created with.
 */
public class CNYMain extends TapNgoActivity implements ResponseListener {

    Button addRecipientButton, continueButton, addManualButton, checkoutButton;
    Button tncButton;
    ImageView statusImage1, statusImage2, statusImage3, selectedCardImage;
    ListView recipientList, checkoutList;
    ArrayList<Recipient> recipients;
    EditText messageInput;
    RecipientAdapter recipientAdapter;
    private Context context;
    /**
     * Request code for the contacts picker. onActivityResult matches the literal 55535 rather than
     * this field, so the two values must change together.
     */
    private static int contactPickRequest = 55535;
    private DiscreteScrollView cardPicker;
    /**
     * Stays null until a CNY002 reply arrives. The continue handler and submitOrder index it with
     * the picker's current position.
     */
    private List<CardItem> cards;
    String placeholder = "";
    /**
     * Empty until a paid CNY004 reply fills it. startPayment refuses to pay while it is empty, and
     * reportPaymentResult echoes it to the server.
     */
    String merTradeNo = "";
    /**
     * Set only when continue is pressed. It decides the paid or free path in the checkout dialog
     * and in CNY004 handling, and it is the amount sent in the order JSON and to the payment
     * request.
     */
    int totalPrice = 0;
    /**
     * Holds the default of 50 until a CNY001 reply overrides it with the server's value.
     */
    int cardPrice = 50;
    /**
     * Number of recipients not charged for. It stays 0 until a CNY001 reply sets it.
     */
    int freeQuota=0;
    TextView totalPriceView;
    /**
     * True while the checkout layout is shown. Both back handlers read it to decide whether to
     * undo checkout or leave the page.
     */
    boolean checkoutShown = false;

    /**
     * Picking from the phone-number content URI makes the returned Uri point at one phone row.
     * onActivityResult then reads NUMBER and DISPLAY_NAME from that row.
     */
    private void launchContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, contactPickRequest);
    }

    /**
     * Called from onCreate after loadCardList, so the card request may still be pending. The
     * listeners read cards, cardPicker and recipientAdapter only when clicked, not while being set
     * up.
     */
    public void setupViews(){

        setupHeader(70000064, new Bundle(), android.support.v4.content.ContextCompat.getColor(this,R.color.cny_color2));
        refreshHeader();

        checkoutButton = (Button) findViewById(R.id.checkoutBtn);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener positiveListener;
                String errorTitle;
                String errorMessage;
                // Both branches confirm and then call submitOrder; only the tracked event and the
                // dialog text differ. totalPrice is above 0 only when there are more recipients
                // than freeQuota.
                if(totalPrice>0){
                    trackEvent("CNY-CHECKOUT-PAID", "");

                    positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            submitOrder();

                        }

                    };
                    errorTitle=getResources().getString(R.string.cny_dialog_title);
                    errorMessage = getResources().getString(R.string.cny_tap_and_go_warning_content);

                }
                else{
                    trackEvent("CNY-CHECKOUT-FREE", "");

                    positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            submitOrder();
                        }

                    };
                    errorTitle=getResources().getString(R.string.cny_dialog_title);
                    errorMessage = getResources().getString(R.string.cny_use_free_quoto_message);
                }
                // Cancel uses the inherited dismissListener, so declining leaves the checkout
                // state as it is.
                showConfirmDialog(errorTitle, errorMessage, getResources().getString(R.string.dialog_ok_text),getResources().getString(R.string.force_update_cancel),positiveListener, dismissListener);
            }
        });

        addRecipientButton = (Button) findViewById(R.id.addRecipientBtn);
        addRecipientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchContactPicker();
            }
        });

        continueButton = (Button) findViewById(R.id.continueBtn);
        continueButton.setEnabled(true);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorTitle=getResources().getString(R.string.cny_error_empty_message_title);
                String errorMessage = getResources().getString(R.string.cny_error_empty_message);
                // The second clause alone covers the first, so an empty message always raises the
                // empty-message alert, before the recipient check is reached.
                if((messageInput.getText().toString().equalsIgnoreCase("") && recipientAdapter==null) ||
                        messageInput.getText().toString().equalsIgnoreCase("")){

                    showAlertDialog(errorTitle, errorMessage, getResources().getString(R.string.dialog_ok_text),dismissListener);
                }
                else if(recipientAdapter == null || recipientAdapter.getDataList().size()==0){
                    errorTitle=getResources().getString(R.string.cny_error_empty_phoneNum_title);
                    errorMessage = getResources().getString(R.string.cny_error_empty_phoneNum);
                    showAlertDialog(errorTitle, errorMessage, getResources().getString(R.string.dialog_ok_text),dismissListener);
                }
                else{
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    if(recipientAdapter.getDataList().size()>0){
                        statusImage1.setImageResource(R.drawable.cny_circle_status_grey);
                        statusImage2.setImageResource(R.drawable.cny_circle_status_yellow);
                        statusImage3.setImageResource(R.drawable.cny_circle_status_grey);
                        cardPicker.setVisibility(View.GONE);
                        // The position is read from the picker, which is now hidden but still
                        // exists. It selects the card whose image is shown and, later, the cardId
                        // sent by submitOrder.
                        int pos = cardPicker.getCurrentItem();
                        log("data.get(pos).getImageName()",""+cards.get(pos).getImageName());
                        // Resolves the language from the stored LANGUAGE setting first. If that is
                        // empty, a device locale of "en" gives en and any other locale gives zh.
                        // submitOrder repeats this same rule.
                        SharedPreferences settings = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
                        String lang = settings.getString("LANGUAGE", "");
                        if(lang.equalsIgnoreCase("")){
                            if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
                                lang="en";
                            }
                            else{
                                lang="zh";
                            }
                        }
                        // The image URL is cny_domain_downloadimage plus the card's image name
                        // plus a language suffix. For example, image name "12" with lang zh loads
                        // "...12_zh_CN.png", and with en it loads "...12_en.png".
                        if(lang.equalsIgnoreCase("en")){
                            Picasso.with(context)
                                    .load(getResources().getString(R.string.cny_domain_downloadimage) + cards.get(pos).getImageName() + "_en.png")
                                    .placeholder(R.drawable.progress_animation)
                                    .into(selectedCardImage);
                        }
                        else{
                            Picasso.with(context)
                                    .load(getResources().getString(R.string.cny_domain_downloadimage) + cards.get(pos).getImageName() + "_zh_CN.png")
                                    .placeholder(R.drawable.progress_animation)
                                    .into(selectedCardImage);
                        }

                        selectedCardImage.setVisibility(View.VISIBLE);
                        log("customAdapter.getDataList().size: ",""+recipientAdapter.getDataList().size());
                        log("customAdapter.toString ",""+recipientAdapter.getDataList().toString());
                        // Enters the checkout state. onBackPressed and the toolbar's left button
                        // undo exactly these steps, so any view added or hidden here needs a
                        // matching change in both.
                        hideView(R.id.addRecipientBtn);
                        hideView(R.id.addRecipientManullyBtn);
                        hideView(R.id.continueBtn);

                        showView(R.id.checkoutBtn);

                        // The message becomes read-only during checkout and is made editable again
                        // only by the back handlers.
                        messageInput.setFocusable(false);
                        messageInput.setFocusableInTouchMode(false);

                        hideView(R.id.recipientListView);
                        showView(R.id.recipientListView_checkout);

                        int realtotalPrice = 0;
                        // Worked example: 5 recipients, freeQuota 2 and cardPrice 50 give (5 - 2)
                        // * 50 = 150. With 1 recipient and freeQuota 2, max(0, -1) gives 0, so the
                        // order takes the free path.
                        realtotalPrice = (Math.max(0, recipientAdapter.getDataList().size() - freeQuota)) * cardPrice;
                        totalPrice = realtotalPrice;
                        log("totalPrices: ",""+totalPrice);
                        totalPriceView.setVisibility(View.VISIBLE);
                        // The cny_total_price text carries the literal "XX", which is replaced by
                        // the amount in whole units.
                        totalPriceView.setText(getResources().getString(R.string.cny_total_price).replace("XX",""+totalPrice));

                        tncButton.setVisibility(View.VISIBLE);
                        // The listener is set again on each continue, and each new one replaces
                        // the last.
                        tncButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "cny");
                                openActivity(Setting_TNC_Policy_FAQ.class, bundle);
                            }
                        });

                        // The read-only checkout list is built over the same data list as the
                        // editable list, with false as the third argument where the editable list
                        // passes true.
                        RecipientAdapter customAdapter2 = new RecipientAdapter(context, recipientAdapter.getDataList(),false);
                        checkoutList.setAdapter(customAdapter2);
                        checkoutShown = true;
                    }
                }
            }
        });

        addManualButton = (Button) findViewById(R.id.addRecipientManullyBtn);
        addManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder popDialog;
                popDialog = new AlertDialog.Builder(context);
                popDialog.setMessage(getResources().getString(R.string.cny_addRecipientManually));
                LinearLayout lila1= new LinearLayout(context);
                lila1.setOrientation(LinearLayout.VERTICAL);
                final EditText name = new EditText(context);
                name.setHint(getResources().getString(R.string.cny_list_name));
                lila1.addView(name);
                final EditText phoneNo = new EditText(context);
                phoneNo.setHint(getResources().getString(R.string.cny_list_phone_no));
                // A number keyboard is requested, but the input is still normalised below in case
                // of pasted text.
                phoneNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                lila1.addView(phoneNo);
                popDialog.setView(lila1);
                popDialog.setCancelable(false);
                popDialog.setPositiveButton(getResources().getString(R.string.dialog_ok_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String errorTitle;
                                String errorMessage;
                                String recipientName = name.getText().toString();
                                String phoneNumber = phoneNo.getText().toString();

                                // The name is checked first, so when both fields are empty only
                                // the empty-recipient message is shown.
                                if (phoneNumber.equalsIgnoreCase("") || recipientName.equalsIgnoreCase("")) {
                                    if (recipientName.equalsIgnoreCase("")) {
                                        errorTitle="";
                                        errorMessage = getResources().getString(R.string.cny_error_empty_recipient);
                                    } else if (phoneNumber.equalsIgnoreCase("")) {
                                        errorTitle=getResources().getString(R.string.cny_error_invalid_phoneNum_title);
                                        errorMessage = getResources().getString(R.string.cny_error_invalid_phoneNum);
                                    } else {
                                        return;
                                    }
                                    showAlertDialog(errorTitle, errorMessage, getResources().getString(R.string.dialog_ok_text), dismissListener);

                                } else {
                                    // Normalisation removes "+852" and both ordinary and
                                    // non-breaking spaces. For example, "+852 9123 4567" becomes
                                    // "91234567". The contacts path applies the same steps.
                                    phoneNumber = phoneNumber.replace("+852", "");
                                    phoneNumber = phoneNumber.replaceAll(" ", "");
                                    phoneNumber = phoneNumber.replaceAll("\u00A0", "");

                                    // Accepts exactly 8 characters whose first is neither "2" nor
                                    // "3". For example, "91234567" passes and "21234567" is
                                    // rejected. The length test runs first, so substring never
                                    // sees a short string.
                                    if (phoneNumber.length() == 8 && !phoneNumber.substring(0, 1).equalsIgnoreCase("2") && !phoneNumber.substring(0, 1).equalsIgnoreCase("3")) {
                                        boolean passChecking = true;
                                        // passChecking marks the user's own number and
                                        // passChecking2 marks a number already in the recipient
                                        // list. Either one blocks the add.
                                        boolean passChecking2 = true;
                                        // The user's own numbers, the keys of
                                        // getMrtMap(), cannot be recipients.
                                        for (Map.Entry<String, String> entry : getMrtMap().entrySet()) {
                                            if (phoneNumber.equalsIgnoreCase(entry.getKey())) {
                                                passChecking = false;
                                            }
                                        }
                                        // Any exception during the duplicate scan is swallowed, so
                                        // passChecking2 keeps whatever value it had reached.
                                        try {
                                            if(recipientAdapter!=null){
                                                for (Recipient element : recipientAdapter.getDataList()) {
                                                    log("passChecking2 element.getProp1()",element.getProp1());
                                                    log("passChecking2 element.getProp2()",element.getProp2());
                                                    if (element.getProp2().equalsIgnoreCase(phoneNumber)) {
                                                        passChecking2 = false;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        // Both alerts can be raised for one entry. The recipient
                                        // is added only when both checks pass.
                                        if(passChecking==false){
                                            showAlertDialog("",getResources().getString(R.string.cny_duplicate_yourself_recipient), getResources().getString(R.string.dialog_ok_text), dismissListener);
                                        }
                                        if(passChecking2==false){
                                            showAlertDialog("",getResources().getString(R.string.cny_duplicate_recipient), getResources().getString(R.string.dialog_ok_text), dismissListener);
                                        }

                                        if(passChecking==true && passChecking2==true){
                                            Recipient recipient = new Recipient("" + recipientName, "" + phoneNumber);
                                            // For the first recipient, the list header and both
                                            // list views are revealed and the recipients list is
                                            // emptied. A new editable adapter is then built over
                                            // it, and the recipient is added to that list.
                                            if(recipientAdapter == null){
                                                showView(R.id.list_header_ll);
                                                showView(R.id.recipientListView);
                                                showView(R.id.recipientListViewBottom);
                                                if (recipients != null) {
                                                    recipients.clear();
                                                }
                                                recipientAdapter = new RecipientAdapter(context, recipients,true);
                                                recipients.add(recipient);
                                                recipientList.setAdapter(recipientAdapter);
                                            }
                                            else{
                                                // Later recipients go through the adapter's addItem
                                                // rather than straight into recipients.
                                                recipientAdapter.addItem(recipient);
                                            }
                                        }

                                    } else {
                                        errorTitle=getResources().getString(R.string.cny_error_invalid_phoneNum_title);
                                        errorMessage = getResources().getString(R.string.cny_error_invalid_phoneNum);
                                        showAlertDialog(errorTitle, errorMessage, getResources().getString(R.string.dialog_ok_text), dismissListener);
                                    }
                                }
                            }
                        });
                popDialog.setNegativeButton(getResources().getString(R.string.force_update_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // Cancel does nothing. setCancelable(false) keeps the dialog open until one of its
                // buttons is pressed.
                popDialog.show();
            }
        });

    }

    /**
     * Only toolbar id 990001, passed by onCreate, is handled. Any other id leaves both buttons in
     * their layout state.
     */
    @Override
    public void setupToolbar(int toolbar_id) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        // action bar
        ImageButton leftBtn = (ImageButton) findViewById(R.id.toolbar_leftBtn);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.toolbar_rightBtn);

        switch (toolbar_id) {
            case 990001:
                showView(R.id.toolbar_leftBtn);
                hideView(R.id.toolbar_rightBtn);

                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no activity under this one, the button opens page 70000010 through
                        // openPage instead of finishing; onCreate sets the same id with setPageId.
                        if (isTaskRoot()) {
                            openPage(70000010, new Bundle());
                        } else {
                            log("setBackStack- ", ""+checkoutShown);
                            // Mirrors onBackPressed. In the checkout state the edit state is
                            // restored and the activity stays open; otherwise it finishes.
                            if(checkoutShown){
                                checkoutShown=false;
                                selectedCardImage.setVisibility(View.VISIBLE);
                                cardPicker.setVisibility(View.VISIBLE);
                                showView(R.id.addRecipientBtn);
                                showView(R.id.addRecipientManullyBtn);
                                showView(R.id.continueBtn);

                                hideView(R.id.checkoutBtn);

                                messageInput.setFocusable(true);
                                messageInput.setFocusableInTouchMode(true);

                                showView(R.id.recipientListView);
                                hideView(R.id.recipientListView_checkout);

                                // selectedCardImage is the view with id selectedCardIV, so this
                                // hides it again after the earlier VISIBLE, and the preview ends
                                // up hidden.
                                hideView(R.id.selectedCardIV);
                                totalPriceView.setVisibility(View.GONE);

                                statusImage1.setImageResource(R.drawable.cny_circle_status_yellow);
                                statusImage2.setImageResource(R.drawable.cny_circle_status_grey);
                                statusImage3.setImageResource(R.drawable.cny_circle_status_grey);

                            }
                            else{
                                finish();
                            }
                        }
                        // The fade transition is applied in every branch, including after finish
                        // or openPage.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                break;
        }
    }

    /**
     * Only delegates to requestCardList; the cards arrive later in onResponse as CNY002.
     */
    public void loadCardList() {
        requestCardList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The content view must be set before any findViewById. The views the
        // listeners use are looked up before setupViews, and cardPicker is looked up only when the
        // CNY002 reply arrives.
        super.onCreate(savedInstanceState);
        initWindow();
        context = this;
        setContentView(R.layout.cny_main);
        setupToolbar(990001);
        setPageId(70000010);
        recipientList = (ListView) findViewById(R.id.recipientListView);
        checkoutList = (ListView) findViewById(R.id.recipientListView_checkout);
        // recipients is assigned only here, so the null checks before clearing it always find a
        // list.
        recipients = new ArrayList<>();

        statusImage1 = (ImageView) findViewById(R.id.cny_status1);
        statusImage2 = (ImageView) findViewById(R.id.cny_status2);
        statusImage3 = (ImageView) findViewById(R.id.cny_status3);
        selectedCardImage = (ImageView) findViewById(R.id.selectedCardIV);

        messageInput = (EditText) findViewById(R.id.senderMsg_et);
        totalPriceView=(TextView)findViewById(R.id.totalPriceTV);

        tncButton=(Button)findViewById(R.id.tncBtn);

        loadCardList();
        setupViews();
        trackEvent("CNY-CHOOSE-CARD", "");
    }

    /**
     * The quota and price are fetched again on every resume. totalPrice is recomputed only on the
     * next continue press, so an open checkout keeps its old total.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkFreeCardQuota();

    }

    public void checkFreeCardQuota(){
        // The session id comes from stored login preferences, with an empty default when none is
        // stored.
        String action = "sender/getFreeQuota?&sid=" + getPreference("ClubSIM_Login", "sid", "");
        String request = getResources().getString(R.string.cny_domain) + action;
        log("checkFreeCardQuota request", request);
        // The reply arrives in onResponse as CNY001 and updates freeQuota and cardPrice.
        new RequestTask(this, this, ActionType.CNY001, getResources().getString(R.string.dialog_loading_message)).execute(request);
    }

    public void requestCardList(){
        String action = "/sender/getCardList?&sid=" + getPreference("ClubSIM_Login", "sid", "");
        String request = getResources().getString(R.string.cny_domain) + action;
        log("getCardList request", request);
        // The reply arrives in onResponse as CNY002, which builds the cards and the picker.
        new RequestTask(this, this, ActionType.CNY002, getResources().getString(R.string.dialog_loading_message)).execute(request);
    }

    /**
     * Called only from the paid CNY004 branch, after merTradeNo is read. If merTradeNo is still
     * empty, the error is shown and no payment starts.
     */
    public void startPayment(){
        if(!merTradeNo.equalsIgnoreCase("")){
            getPreference("ClubSIM_selectedMRT", "selectedMRT", "");
            final TapNgoPaymentRequest request;
            // Test mode and the test credentials are chosen whenever the domain resource contains
            // "uat"; any other domain uses production mode.
            if (getResources().getString(R.string.domain).contains("uat")) {
                log("TAPNGO - ","is UAT");
                TapNgoSdk.setTestMode(true);
                request = new TapNgoPaymentRequest("YOUR_TAPNGO_UAT_APP_ID", "YOUR_TAPNGO_UAT_API_KEY",
                        "YOUR_TAPNGO_UAT_PUBLIC_KEY");
            } else {
                log("TAPNGO - ","is PRODUCTION");
                TapNgoSdk.setTestMode(false);
                request = new TapNgoPaymentRequest("YOUR_TAPNGO_APP_ID", "YOUR_TAPNGO_API_KEY",
                        "YOUR_TAPNGO_PUBLIC_KEY");
            }
            // Charges totalPrice in HKD against merTradeNo. The inherited launchTapNgoPayment
            // hands the result back through onTapNgoSuccess or onTapNgoFail.
            request.setPaymentInfo(merTradeNo, totalPrice, "HKD", "ClubSIM CNY Payment", getResources().getString(R.string.tapngo_notifiy));
            launchTapNgoPayment(request);
        }
        else{
            log("ERROR merTradeNo is null","");
            showError();
        }
    }

    /**
     * Builds the order as JSON and posts it with HttpPostTask. The reply comes back as CNY004,
     * which either starts payment or opens CNYCheckout for a free order.
     */
    public void submitOrder(){
        String sid = getPreference("ClubSIM_Login", "sid", "");
        prepareRequest();
        SharedPreferences settings = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        // Same language rule as the continue handler: the stored setting first, then en for an
        // "en" device locale, otherwise zh.
        String lang = settings.getString("LANGUAGE", "");
        if (lang.equalsIgnoreCase("")) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                lang = "en";
            } else {
                lang = "zh";
            }
        }
        JSONObject json = new JSONObject();
        try {
            String name = getPreference("ClubSIM_Login", "name", "");
            log("name ", name);

            json.put("sid", sid);
            // The selected card's image name is sent as its numeric id, so it must parse as an
            // int.
            json.put("cardId", Integer.parseInt(cards.get(cardPicker.getCurrentItem()).getImageName()));
            json.put("from", name);
            json.put("lang", lang);
            // The server gets the same totalPrice that decides the paid path and the payment
            // amount.
            json.put("price", totalPrice);
            json.put("senderMsg", messageInput.getText().toString());
            json.put("source", "AND");

            JSONArray phoneNoArray = new JSONArray();
            // Each recipient becomes {name, phone}. Checkout is reachable only after continue
            // found at least one recipient, so the adapter exists here.
            for (Recipient element : recipientAdapter.getDataList()) {
                log("element.getProp1()",element.getProp1());
                log("element.getProp2()",element.getProp2());
                JSONObject phoneObject = new JSONObject();
                phoneObject.put("name", element.getProp1());
                phoneObject.put("phone", element.getProp2());
                phoneNoArray.put(phoneObject);
            }
            json.put("phoneList", phoneNoArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("submit Json - ", json.toString());
        String url = getResources().getString(R.string.cny_domain) + "sender/payCards";
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        // HttpPostTask takes the endpoint and the body in one map, under the keys "url" and
        // "json_object".
        params.put("json_object", json.toString());

        HttpPostTask task = new HttpPostTask(this, this, ActionType.CNY004, getResources().getString(R.string.dialog_loading_message));
        task.execute(params);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the contacts-picker code is handled; the literal must stay equal to
        // contactPickRequest.
        switch (reqCode) {
            case (55535):
                if (resultCode == Activity.RESULT_OK) {

                    // The list header and list views are revealed as soon as a contact is
                    // returned, before the number is checked.
                    showView(R.id.list_header_ll);
                    showView(R.id.recipientListView);
                    showView(R.id.recipientListViewBottom);
                    Cursor cursor = null;
                    String phoneNo = null;
                    String name = null;
                    // Reads the first row of the picked phone entry. An exception is printed and
                    // leaves phoneNo and name as they were. The cursor is closed in every case.
                    try {
                        Uri uri = data.getData();
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        cursor.moveToFirst();
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                        phoneNo = cursor.getString(phoneIndex);
                        name = cursor.getString(nameIndex);
                        log("selected phoneNo, name",phoneNo+", "+name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (!phoneNo.equalsIgnoreCase("")) {
                        // Applies the same normalisation and the same 8-digit, not-2-or-3 rule as
                        // the manual dialog, so both entry paths accept the same numbers.
                        phoneNo = phoneNo.replace("+852", "");
                        phoneNo = phoneNo.replaceAll(" ", "");
                        phoneNo = phoneNo.replaceAll("\u00A0", "");
                        if (phoneNo.length() == 8 && !phoneNo.substring(0, 1).equalsIgnoreCase("2") && !phoneNo.substring(0, 1).equalsIgnoreCase("3")) {
                            boolean passChecking = true;
                            boolean passChecking2 = true;
                            // The keys of getMrtMap() are compared with the number; a match means
                            // the user picked their own number.
                            for (Map.Entry<String, String> entry : getMrtMap().entrySet()) {
                                if (phoneNo.equalsIgnoreCase(entry.getKey())) {
                                    passChecking = false;
                                }
                            }
                            try {
                                if(recipientAdapter!=null){
                                    for (Recipient element : recipientAdapter.getDataList()) {
                                        log("passChecking2 element.getProp1()",element.getProp1());
                                        log("passChecking2 element.getProp2()",element.getProp2());
                                        if (element.getProp2().equalsIgnoreCase(phoneNo)) {
                                            passChecking2 = false;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            if(passChecking==false){
                                showAlertDialog("",getResources().getString(R.string.cny_duplicate_yourself_recipient), getResources().getString(R.string.dialog_ok_text), dismissListener);
                            }
                            if(passChecking2==false){
                                showAlertDialog("",getResources().getString(R.string.cny_duplicate_recipient), getResources().getString(R.string.dialog_ok_text), dismissListener);
                            }

                            // The first valid contact builds the editable adapter over a cleared
                            // recipients list, and later ones go through addItem. Setting the
                            // adapter in both cases redraws the list.
                            if(passChecking==true && passChecking2==true){
                                if(recipientAdapter==null){
                                    if (recipients != null) {
                                        recipients.clear();
                                        log("selected contacts objects!=null", "removeAll");
                                    }
                                    Recipient recipient = new Recipient("" + name, "" + phoneNo.replace("+852", "").replaceAll(" ", "").replaceAll("\u00A0", ""));
                                    recipients.add(recipient);
                                    recipientAdapter = new RecipientAdapter(this, recipients,true);
                                }
                                else{
                                    Recipient recipient = new Recipient("" + name, "" + phoneNo.replace("+852", "").replaceAll(" ", "").replaceAll("\u00A0", ""));
                                    recipientAdapter.addItem(recipient);
                                }
                                recipientList.setAdapter(recipientAdapter);
                            }
                        } else {
                            // Invalid or empty numbers show only the invalid-number message, with
                            // an empty title.
                            showAlertDialog("",getResources().getString(R.string.cny_error_invalid_phoneNum), getResources().getString(R.string.dialog_ok_text), dismissListener);
                        }
                    } else {
                        showAlertDialog("",getResources().getString(R.string.cny_error_invalid_phoneNum), getResources().getString(R.string.dialog_ok_text), dismissListener);
                    }

                    break;
                }
        }
    }

    /**
     * Empty replies and the literal "timeout" are ignored without any error shown. Any other reply
     * is routed by ActionType, and an unknown type shows the error.
     */
    @Override
    public void onResponse(String jString, ActionType actionType) {
        if (!jString.equalsIgnoreCase("") && !jString.equalsIgnoreCase("timeout")) {
            if (actionType == ActionType.CNY001) {
                log("CNY001 Free card quota- ", jString);
                try {
                    JSONObject jsonObj = new JSONObject(jString);
                    String status = jsonObj.getString("status");
                    if (status.equalsIgnoreCase("OK")) {
                        // getInt throws when a field is missing. The catch only logs, so freeQuota
                        // and cardPrice keep their earlier values.
                        freeQuota = jsonObj.getInt("freeQuota");
                        cardPrice = jsonObj.getInt("cardPrice");
                        log("freeQuota: ",""+freeQuota);
                        log("cardPrice: ",""+cardPrice);
                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    log("updateRenewButton autorenew - ", e.toString());
                }
            } else if (actionType == ActionType.CNY002) {
                log("CNY002 Get Card - ", jString);
                try {
                    JSONObject jsonObj = new JSONObject(jString);
                    String status = jsonObj.getString("status");
                    if (status.equalsIgnoreCase("OK")) {
                        JSONArray cardList = jsonObj.optJSONArray("cardList");
                        // cards is rebuilt from scratch on each OK reply, with the list index, the
                        // id, the description and a fixed drawable passed to CardItem.
                        cards = new ArrayList<>();
                        for (int i = 0; i < cardList.length(); i++) {
                            JSONObject cardObj = cardList.getJSONObject(i);
                            String cardId = cardObj.getString("id");
                            String description = cardObj.getString("description");
                            cards.add(new CardItem(i, cardId, description, R.drawable.game_image));
                        }

                        // The picker is looked up and given its adapter only here, so it stays
                        // null until the card list has loaded.
                        cardPicker = (DiscreteScrollView) findViewById(R.id.item_picker);
                        cardPicker.setOrientation(com.yarolegovich.discretescrollview.DSVOrientation.HORIZONTAL);
                        CardPickerAdapter customAdapter = new CardPickerAdapter(context, cards, false);
                        cardPicker.setAdapter(customAdapter);
                        cardPicker.setItemTransformer(new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                                .build());
                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    log("updateRenewButton autorenew - ", e.toString());
                }
            } else if (actionType == ActionType.CNY003) {
                log("CNY003 Eligibility - ", jString);
                try {
                    JSONObject jsonObj = new JSONObject(jString);
                    String status = jsonObj.getString("status");
                    // An OK status triggers nothing; any other status shows the error.
                    if (status.equalsIgnoreCase("OK")) {

                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    log("updateRenewButton autorenew - ", e.toString());
                }
            } else if (actionType == ActionType.CNY004) {
                log("CNY004 PayCards - ", jString);
                try {
                    JSONObject jsonObj = new JSONObject(jString);
                    String status = jsonObj.getString("status");
                    if (status.equalsIgnoreCase("OK")) {
                        // On the paid path, merTradeNo is stored before startPayment, which
                        // depends on it. The other tapngoTxInfo fields are read only so that a
                        // missing one throws and skips the payment.
                        if(totalPrice>0){
                            JSONObject tapngoTxInfoObj = jsonObj.getJSONObject("tapngoTxInfo");
                            tapngoTxInfoObj.getString("appId");
                            merTradeNo = tapngoTxInfoObj.getString("merTradeNo");
                            tapngoTxInfoObj.getString("paymentType");
                            tapngoTxInfoObj.getString("payload");
                            tapngoTxInfoObj.getString("transactionType");
                            tapngoTxInfoObj.getString("sign");
                            startPayment();
                        }
                        else{
                            //完全免费
                            paid=true;
                            // With nothing to pay there is no trade reference, so CNYCheckout
                            // receives an empty ref and a success flag.
                            tradeRef = "";
                            log("tapNgo_success - ","");
                            trackEvent("CNY-CONGRATS-FREE", "");

                            Bundle b = new Bundle();
                            b.putString("type", "cny");
                            b.putString("ref", tradeRef);
                            b.putString("error_message", "");
                            b.putBoolean("resultIsSuccess", true);
                            openActivity(CNYCheckout.class, b);
                        }
                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    log("CNY004 PayCards - ", e.toString());
                }
            } else if(actionType == ActionType.CNY005){
                // This is the server's answer to reportPaymentResult. Success requires both an OK
                // status and paid set by onTapNgoSuccess; every other case sends a failure with no
                // reference.
                log("CNY005 TAPNGO CALLBACK - ", jString);
                try {
                    Bundle b;
                    JSONObject jsonObj = new JSONObject(jString);
                    String status = jsonObj.getString("status");
                    if (status.equalsIgnoreCase("OK")) {
                        if(paid==true){
                            log("tapNgo_success - ","");
                            trackEvent("CNY-CONGRATS-PAID", "");
                            b = new Bundle();
                            b.putString("type", "cny");
                            b.putString("ref", tradeRef);
                            b.putString("error_message", "");
                            b.putBoolean("resultIsSuccess", true);
                        }
                        else {
                            b = new Bundle();
                            b.putString("type", "cny");
                            b.putString("ref", "");
                            // The SDK result code saved in errorMessage is wrapped in parentheses.
                            // For example, a code "X" is passed on as "(X)".
                            b.putString("error_message", "(" + errorMessage + ")");
                            b.putBoolean("resultIsSuccess", false);
                        }
                    }
                    else{
                        b = new Bundle();
                        b.putString("type", "cny");
                        b.putString("ref", "");
                        b.putString("error_message", "(" + errorMessage + ")");
                        b.putBoolean("resultIsSuccess", false);
                    }
                    // CNYCheckout opens for every parsed reply, whether it reports success or
                    // failure.
                    openActivity(CNYCheckout.class, b);
                }
                 catch (JSONException e) {
                    log("updateRenewButton autorenew - ", e.toString());
                }
            } else {
                showError();
            }
        }
    }

    @Override
    public void onTapNgoSuccess(TapNgoResult result) {
        // Saves the trade number and result code before reporting, because the CNY005 reply builds
        // the success bundle from these fields.
        log("BaseActivity - ","Called from ChildActivity");
        log("tapNgo_success - ","");
        paid=true;
        tradeRef = result.getTradeNo();
        errorMessage = result.getResultCode();
        reportPaymentResult(true, result);
    }
    @Override
    public void onTapNgoFail(TapNgoResult result) {
        log("tapNgo_fail - ",result.getResultCode());
        // Marks the payment unpaid and keeps the SDK result code, which the CNY005 reply shows as
        // the error message.
        paid=false;
        errorMessage = result.getResultCode();
        reportPaymentResult(false, result);
    }

    /**
     * Set by the SDK callbacks or by the free CNY004 path, and read when the CNY005 reply arrives.
     */
    Boolean paid;
    String tradeRef;
    String errorMessage;
    /**
     * Posts the payment outcome through NetworkTask as CNY005. tradeStatus is TRADE_FINISHED on
     * success and TRADE_FAIL otherwise. A null trade number or result code is sent as an empty
     * string.
     */
    public void reportPaymentResult(boolean isSuccess, TapNgoResult result) {
        String tradeStatus = "";
        if(isSuccess==true){
            tradeStatus = "TRADE_FINISHED";
        }
        else{
            tradeStatus = "TRADE_FAIL";
        }
        String sid = getPreference("ClubSIM_Login", "sid", "");
        log("paymentResultCallBack - ","pass");
        HashMap<String, String> postValues = new HashMap();
        String url = getResources().getString(R.string.cny_domain) + "sender/tapngoResultCallback";
        postValues.put("url", url);
        postValues.put("sid", sid);
        postValues.put("source", "AND");
        postValues.put("merTradeNo", merTradeNo);
        // The trade number is looked up only when the result exists, and falls back to an empty
        // string.
        postValues.put("tradeNo", (result!=null) ? ((result.getTradeNo()!=null)? result.getTradeNo():"") : "");
        postValues.put("tradeStatus", tradeStatus);
        postValues.put("resultCode", (result.getResultCode()!=null)? result.getResultCode():"");
        log("paymentResultCallBack - ",postValues.toString());
        new NetworkTask(this, this, ActionType.CNY005, getResources().getString(R.string.dialog_loading_message)).execute(postValues);
    }

    /**
     * In the checkout state, back returns to the editing state and the activity stays open;
     * otherwise the default back action runs.
     */
    @Override
    public void onBackPressed() {
        log("setBackStack- ", ""+checkoutShown);
        if (checkoutShown == true) {

            checkoutShown = false;
            selectedCardImage.setVisibility(View.VISIBLE);
            cardPicker.setVisibility(View.VISIBLE);
            showView(R.id.addRecipientBtn);
            showView(R.id.addRecipientManullyBtn);
            showView(R.id.continueBtn);

            hideView(R.id.checkoutBtn);

            messageInput.setFocusable(true);
            messageInput.setFocusableInTouchMode(true);

            showView(R.id.recipientListView);
            hideView(R.id.recipientListView_checkout);

            // This hides the same selectedCardIV view that selectedCardImage set VISIBLE above, so
            // the preview ends hidden, the same as in the toolbar handler.
            hideView(R.id.selectedCardIV);
            totalPriceView.setVisibility(View.GONE);
            
            statusImage1.setImageResource(R.drawable.cny_circle_status_yellow);
            statusImage2.setImageResource(R.drawable.cny_circle_status_grey);
            statusImage3.setImageResource(R.drawable.cny_circle_status_grey);

        } else {
            super.onBackPressed();
        }
    }
}
