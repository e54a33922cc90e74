/*
 * Runs the dial pad screen: it builds the twelve-key grid, edits the number field from key taps,
 * backspace and contacts, and on the call button turns the typed number into a dial target before
 * asking the server for the user's credit. The credit check is asynchronous, and its callback
 * reads the dialNum and dialNumAfter fields that onClick set. The call button stays disabled from
 * the tap until the callback arrives, so a second tap cannot overwrite those fields. The static
 * dialPadInCall switches the screen into in-call mode, where the call controls are hidden and key
 * taps also send DTMF. Shared state flows through static fields of FragmentHolder and
 * AlertDialogActivity.
 */
package com.obmemex.sdk86easy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditCallback;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditRequest;
import com.obmemex.sdk86easy.API.UserCredit.CheckUserCreditResponse;
import com.obmemex.sdk86easy.Linphone.LinphoneStateManager;
import com.obmemex.sdk86easy.Linphone.SipCore;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.SystemCallback.NetworkCallBack;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.CallLogData;
import com.obmemex.sdk86easy.activity.components.DialpadGirdViewAdapter;
import com.obmemex.sdk86easy.activity.components.SipRegAlertDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DialPadFrag extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
    private ImageButton dialPadBackBtn, contactBtn,recentBtn,settingBtn_dialPad, backspaceBtn, callBtn;
    private FrameLayout dialPadBackBtnGroup;
    private ConstraintLayout  callBtnGroup;
    private GridView mGridView;
    private EditText callNumberText;
    private List<Pair<String, Integer>> mDatas;
    private DialpadGirdViewAdapter dialpadGirdViewAdapter;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * dialNum is the typed number with spaces removed and is what the credit request sends;
     * dialNumAfter is the prefixed form that the callback dials and stores in the call state.
     */
    private String dialNum, dialNumAfter;
    private SipCore sipCore;
    private Smartline86EasyManager m86Manager;
    private LinphoneStateManager linphoneStateManager;
    /**
     * Read only in onViewCreated and onItemClick, so it must be set before this fragment's view is
     * created for in-call mode to take effect.
     */
    public static boolean dialPadInCall = false;//dialpad itself for in-call or not
    /**
     * Filled by displaySipRegDialog, which replaces any earlier dialog reference.
     */
    public static AlertDialog alertDialog = null;

    @Override
    public View initView(){
        View view =  View.inflate(getActivity(), R.layout.fragment_dial_pad, null);
        /*fetch id*/
        mGridView = view.findViewById(R.id.keypadGV);
        mGridView.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getDialPad_background_color(), null));
        callNumberText = view.findViewById(R.id.callNumber);
        callNumberText.setTextColor(ResourcesCompat.getColor(getResources(),AppVariantUtil.getDialPad_UserInput_textColor(), null));
        //avoid to show available soft input, that need use editext
        callNumberText.setShowSoftInputOnFocus(false);
        callNumberText.clearFocus();

        //button
        contactBtn = view.findViewById(R.id.contactBtn);
        contactBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_contact));
        backspaceBtn = view.findViewById(R.id.backSpaceBtn);
        backspaceBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.keypad_back));
        callBtn = view.findViewById(R.id.callBtn);
        callBtnGroup = view.findViewById(R.id.dialpad_callBtn_group);
        callBtnGroup.setBackgroundColor(ResourcesCompat.getColor(getResources(),AppVariantUtil.getDialPad_background_color(), null));

        dialPadBackBtn = view.findViewById(R.id.dialpad_back_btn);
        dialPadBackBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.keypad));
        dialPadBackBtnGroup = view.findViewById(R.id.dialpad_backBtn_group);
        dialPadBackBtnGroup.setBackgroundColor(ResourcesCompat.getColor(getResources(),AppVariantUtil.getDialPad_background_color(), null));
        recentBtn = view.findViewById(R.id.recentBtn);
        recentBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_recents));
        settingBtn_dialPad = view.findViewById(R.id.settingBtn_dialPad);
        settingBtn_dialPad.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_setting_2));

        LinearLayout dialPad = view.findViewById(R.id.dialpad);
        dialPad.setBackgroundColor(ResourcesCompat.getColor(getResources(),AppVariantUtil.getDialPad_background_color(), null));
        ConstraintLayout dialPadButtonGroup = view.findViewById(R.id.dialpad_button_group);
        dialPadButtonGroup.setBackgroundColor(ResourcesCompat.getColor(getResources(),AppVariantUtil.getDialPad_userInput_baground_color(), null));

        return  view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*dail pad number list*/
        mDatas = new ArrayList<>();
        mDatas.add(new Pair<>("1", AppVariantUtil.getImageResourceId(R.drawable.key1)));
        mDatas.add(new Pair<>("2",AppVariantUtil.getImageResourceId(R.drawable.key2)));
        mDatas.add(new Pair<>("3", AppVariantUtil.getImageResourceId(R.drawable.key3)));
        mDatas.add(new Pair<>("4", AppVariantUtil.getImageResourceId(R.drawable.key4)));
        mDatas.add(new Pair<>("5", AppVariantUtil.getImageResourceId(R.drawable.key5)));
        mDatas.add(new Pair<>("6", AppVariantUtil.getImageResourceId(R.drawable.key6)));
        mDatas.add(new Pair<>("7", AppVariantUtil.getImageResourceId(R.drawable.key7)));
        mDatas.add(new Pair<>("8", AppVariantUtil.getImageResourceId(R.drawable.key8)));
        mDatas.add(new Pair<>("9", AppVariantUtil.getImageResourceId(R.drawable.key9)));
        mDatas.add(new Pair<>("*", AppVariantUtil.getImageResourceId(R.drawable.asset1)));
        mDatas.add(new Pair<>("0", AppVariantUtil.getImageResourceId(R.drawable.key0)));
        mDatas.add(new Pair<>("#", AppVariantUtil.getImageResourceId(R.drawable.key_hash)));


        /*setup gridview */
        dialpadGirdViewAdapter = new DialpadGirdViewAdapter(getActivity(), mDatas);
        mGridView.setAdapter(dialpadGirdViewAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        contactBtn.setOnClickListener(this);
        backspaceBtn.setOnClickListener(this);
        backspaceBtn.setOnLongClickListener(this);
        callBtn.setOnClickListener(this);
        dialPadBackBtn.setOnClickListener(this);
        recentBtn.setOnClickListener(this);
        settingBtn_dialPad.setOnClickListener(this);

        /*inital*/
        m86Manager = Smartline86EasyManager.getInstance();
        linphoneStateManager = LinphoneStateManager.getInstance();
        sipCore = m86Manager.getSipCore();

        /*get number from contact*/
        if (FragmentHolder.phoneFromContact != null) {
            changedCallNumByContact(FragmentHolder.phoneFromContact);
        } else {
            FragmentHolder.uiHandler.post(new Runnable() {
                public void run() {
                    callNumberText.setText("");
                }
            });
        }

        //check if inCall
        if (dialPadInCall == true) {
            callBtnGroup.setVisibility(View.GONE);
            dialPadBackBtnGroup.setVisibility(View.VISIBLE);
            contactBtn.setClickable(false);//disable touch event
            contactBtn.setVisibility(View.GONE);
            recentBtn.setVisibility(View.GONE);
            settingBtn_dialPad.setVisibility(View.GONE);
            backspaceBtn.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.contactBtn) {
            FragmentHolder.checkContactPermission(getActivity());

        //delete number
        } else if (id == R.id.backSpaceBtn) {
            changedCallNumber("\b");

        //call button
        } else if (id == R.id.callBtn) {
            if (callNumberText.getText().length() != 0) {
                // While the network check is still sending its request, no number is processed;
                // the alert screen opens with code "998" and the method returns.
                if (NetworkCallBack.getIsSendingRequest()) {
                    AlertDialogActivity.code = "998";
                    PrintLog.print("check ip processing, not allow to make call");
                    Intent intent = new Intent(m86Manager.getmContext(), AlertDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    return;
                }

                dialNum = callNumberText.getText().toString().replace(" ", "");

                // A Chinese number in any of three prefixes is turned into the same form. For
                // example, "+86123", "0086123" and "00186123" all become "+860086123". The
                // prefixes cannot overlap, so the check order does not change the result.
                if (dialNum.startsWith("+86") || dialNum.startsWith("0086") || dialNum.startsWith("00186")) {
                    if (dialNum.startsWith("00186")) {
                        dialNumAfter = dialNum.replaceFirst("00186", "+860086");
                    } else if (dialNum.startsWith("+86")) {
                        dialNumAfter = dialNum.replaceFirst("[+]86", "+860086");
                    } else if (dialNum.startsWith("0086")) {
                        dialNumAfter = dialNum.replaceFirst("0086", "+860086");
                    }

                    // key: number to dial, value: number shown to the user
                    FragmentHolder.dialNumMap.put(dialNumAfter, dialNum);
                    // Disabling and greying the button blocks repeat taps until the credit
                    // callback enables it again.
                    FragmentHolder.uiHandler.post(new Runnable() {
                        public void run() {
                            // disable click
                            callBtn.setClickable(false);
                            // set filter when click
                            callBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                    });
                    checkUserCredit();
                //end if 0086 case
                //not allow calling HK numbers
                } else if (dialNum.startsWith("+") || dialNum.startsWith("00") || dialNum.startsWith("001")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getActivity().getString(R.string.NotSupportHKNum));
                    alertDialogBuilder.setNeutralButton(getActivity().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        } });
                    alertDialogBuilder.setCancelable(false);//Set false, so users cannot click outside the box

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    // SET TEXT TO CENTER , should be after alert.show or the position will not update to the layout
                    Button btnNeutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnNeutral.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    btnNeutral.setLayoutParams(layoutParams);


                } else {
                    //append country code
                    dialNumAfter = "+86" + dialNum;
                    FragmentHolder.dialNumMap.put(dialNumAfter, dialNum);
                    FragmentHolder.uiHandler.post(new Runnable() {
                        public void run() {
                            callBtn.setClickable(false);
                            callBtn.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                    });
                    checkUserCredit();
                }
            } else { // if input is empty, show latest calllog
                getLatestOutCall();
            }
        } else if (id == R.id.dialpad_back_btn) {
            if (mActivity != null) {
                mActivity.backInCallScreen();
            }
        } else if (id == R.id.recentBtn) {
            FragmentHolder.replaceFragment(R.layout.fragment_calllog);
        } else if (id == R.id.settingBtn_dialPad) {
            m86Manager.responseButtonEvent(getActivity(), R.id.settingBtn_dialPad);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts a new call session and sends the credit check. The callback then either opens
     * AlertDialogActivity with a result code or starts the call, depending on the reply.
     */
    private void checkUserCredit() {
        String sessionID;
        SimpleDateFormat simpleDateFormat;
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // The ID is a 14-digit timestamp with one-second resolution, so two checks within the same
        // second share one session ID.
        sessionID = simpleDateFormat.format(date);
        //api_user_credit_session_id = yyyyMMddHHmmss, GMT +08:00
        linphoneStateManager.setCallSessionId(sessionID);
        PrintLog.print("DialPadFrag sessionID: " + sessionID);

        // The request carries the unprefixed dialNum, not dialNumAfter.
        CheckUserCreditRequest checkUserCreditRequest = new CheckUserCreditRequest(m86Manager.getUserHkNum(),dialNum, m86Manager.getUserId(null), "O","0", linphoneStateManager.getCallSessionId(),new CheckUserCreditCallback() {
            @Override
            public void onReceiveCreditStatus(CheckUserCreditResponse response) {
                String result = response.code;
                String resultDescription =  response.description;

                // The button is enabled again before the result is examined, so it recovers after
                // a failed check as well as after a successful one.
                FragmentHolder.uiHandler.post(new Runnable() {
                    public void run() {
                        callBtn.setClickable(true);
                        callBtn.clearColorFilter();//reset
                    }
                });

                // Any code other than "0" is passed as-is to the alert screen to explain.
                if (!result.equals("0")) {
                    PrintLog.print("Check user credit", result + ": " + resultDescription);
                    PrintLog.print("start AlertDialogActivity when check credit in dialpad, code != 0");
                    AlertDialogActivity.code = result;
                    // check if activity not null
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), AlertDialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                } else {
                    String allowCallOut = response.allow;
                    double credit = response.credit;
                    double price_per_min = response.price;

                    // A successful check still blocks the call when calling out is refused or the
                    // credit is zero or negative. In that case the alert screen gets code "0".
                    if (allowCallOut.equals("N") || credit <= 0) {
                        PrintLog.print("start AlertDialogActivity when check credit in dialpad, allow = n");
                        AlertDialogActivity.code = result;//use original code
                        // check if activity not null
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), AlertDialogActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }

                    } else {
                        // Dialing also needs allow to be exactly "Y" and no call already running.
                        // If allow is neither "Y" nor "N" and credit is positive, nothing happens.
                        if (allowCallOut.equals("Y") && !(CallScreenFrag.isInCall)) {
                            linphoneStateManager.setCalledNumber(dialNumAfter);
                            linphoneStateManager.setCallerNumber(m86Manager.getUserId(null));
                            linphoneStateManager.setCallType("O");

                            // Outside CN the call is not dialed here. The making-call flag is set
                            // and the SIP core is set up again instead. In CN the call is dialed
                            // at once, but only if SIP is already registered.
                            if (!m86Manager.getIPLocation().equals("CN")) {
                                FragmentHolder.isMakingCall = true;
                                m86Manager.setUpSipCore(null);
                            } else if  (m86Manager.getIPLocation().equals("CN") && linphoneStateManager.getAlreadySipReg()) {
                                sipCore.voipCall(dialNumAfter);
                                m86Manager.startCallScreen();
                            } else {
                                // In CN before SIP has registered the call is not placed; the
                                // registration dialog tells the user.
                                FragmentHolder.uiHandler.post(new Runnable() {
                                    public void run() {
                                        if (getActivity() != null) {
                                            displaySipRegDialog();
                                        }
                                    }
                                });
                            }
                            //clear call number
                            FragmentHolder.uiHandler.post(new Runnable() {
                                public void run() {
                                    callNumberText.setText("");
                                }
                            });
                        }
                    }
                }
            }
        });
        checkUserCreditRequest.sendPost();
        // The encrypted request string is read after sendPost and written to the log.
        PrintLog.print("Check user credit Encrypt results: " + checkUserCreditRequest.getEncryptedString());
    }

    /**
     * Fills the field with the number of the most recent "outcall" entry, using the
     * date-descending sort. If there is no such entry, the field is left as it is.
     */
    private void getLatestOutCall() {
        RealmResults<CallLogData> outCallRealmResults;
        Realm realm = m86Manager.initRealmForCallLog();
        outCallRealmResults = realm.where(CallLogData.class).equalTo("type", "outcall").findAllSorted("date", Sort.DESCENDING);
        if (outCallRealmResults != null && outCallRealmResults.size() > 0) {
            callNumberText.setText(outCallRealmResults.get(0).realmGet$number());
        }
    }

    private void displaySipRegDialog() {
        alertDialog = new SipRegAlertDialog(getActivity());
        alertDialog.show();
    }

    private void clearCallNumFocus() {
        // The keyboard is hidden using the focused view's window, or a new View if nothing has
        // focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clearing focus makes the next keypad digit go to the end of the number, because
        // changedCallNumber appends whenever the field is unfocused.
        callNumberText.clearFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String callNumToBeUsed = mDatas.get(position).first;
        changedCallNumber(callNumToBeUsed);
        clearCallNumFocus();

        // The SIP core is fetched again on each tap, so DTMF goes to the manager's current core
        // and not the one cached in onViewCreated.
        sipCore = m86Manager.getSipCore();
        //if current call screen is in call, use DTMF
        if (dialPadInCall == true) {
            // Only the first character of the key is sent, since every key label is a single
            // character.
            sipCore.useDTMF(callNumToBeUsed.charAt(0), 10);
        }
    }

    /**
     * "\b" is a sentinel meaning backspace; any other string is inserted. The field's focus
     * decides where the edit happens: without focus the end of the text, with focus the cursor.
     */
    public void changedCallNumber(String number) {
        if (number.equals("\b")) {
            if (callNumberText.getText().length() > 0 && !callNumberText.isFocused()) {
                // Without focus the last character is removed, so "123" becomes "12".
                callNumberText.setText(new StringBuffer(callNumberText.getText()).deleteCharAt(callNumberText.getText().length() - 1).toString());
            //for user key into number on text field, while cursor on middle word, backspace
            } else if (callNumberText.getText().length() > 0) {
                int cursorPostion = callNumberText.getSelectionStart();
                // nothing to delete when the cursor is at the start
                if (cursorPostion > 0) {
                    // With focus the character before the cursor is removed and the cursor moves
                    // back one. For example, "12345" with the cursor at 3 becomes "1245" with the
                    // cursor at 2.
                    callNumberText.setText(new StringBuffer(callNumberText.getText()).deleteCharAt(cursorPostion-1).toString());
                    //if you are using EditText to show the input and you want to update the cursor position
                    callNumberText.setSelection(cursorPostion-1);
                }
            }
        } else {
            if (!callNumberText.isFocused()) {
                callNumberText.append(number);
            } else {
                // With focus the text is split at the cursor and the key is placed between the two
                // parts. For example, "1245" with the cursor at 2 and key "3" gives "12345".
                int cursorPostion = callNumberText.getSelectionStart();
                //edittext
                String edittextStr = callNumberText.getText().toString();
                //split edittext
                String textBeforeCursor = edittextStr.substring(0, cursorPostion);
                String textAfterCursor = edittextStr.substring(cursorPostion);
                //set new text
                String newStr = textBeforeCursor + number + textAfterCursor;
                callNumberText.setText(newStr);
            }
        }
    }

    /**
     * Replaces the whole field with the contact's number rather than inserting at the cursor.
     */
    public void changedCallNumByContact(String number) {
        callNumberText.setText(number);
        //set null for later make call using,
        FragmentHolder.phoneFromContact = null;

    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Make long click on “0” can leave the word “+”
        String inputkey = mDatas.get(position).first;
        // Only "0" reacts to a long press; the other keys add nothing.
        if(inputkey.equals("0")){
            changedCallNumber("+");
        }
        // Returning true consumes the long press, so the item click does not also fire and a long
        // press on "0" gives "+" and not "0+".
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on backspace empties the field in one step.
        if (v.getId() == R.id.backSpaceBtn) {
            callNumberText.setText("");
            return true;
        }
        // Returning true on every path means a long press never also triggers the single-character
        // backspace in onClick.
        return true;
    }


}
