/*
 * Shows the call history kept in a Realm database as a list, with one tab for all calls and one
 * for missed calls, and lets the user pick entries and delete them. initView builds and themes the
 * views, onViewCreated wires the listeners and registers a contacts observer, and onResume loads
 * all calls and shows them. Every reload runs getCallLog to refill mDatas and then
 * setupRecyclerView, which builds a fresh adapter over that list. Edit mode is a static flag on
 * the adapter class, switched together with the toolbar buttons.
 */
package com.obmemex.sdk86easy.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.CallLogData;
import com.obmemex.sdk86easy.activity.components.CallLogRecyclerViewAdapter;
import com.obmemex.sdk86easy.activity.components.ContactItem;
import com.obmemex.sdk86easy.activity.components.ContactsContentObserver;
import com.obmemex.sdk86easy.activity.components.ContactsContentObserverCallback;
import com.obmemex.sdk86easy.activity.components.GetPhoneContacts;
import com.obmemex.sdk86easy.activity.components.SegmentControl;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and is passed to each new adapter, so onClick and
 * goKeyPad can also be reached from list rows.
 */
public class CallLogFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set in onViewCreated, so any handler that uses it must not run before then.
     */
    private Smartline86EasyManager m86Manager;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private RecyclerView mRecyclerView;//recyclerview
    private CallLogRecyclerViewAdapter callLogAdapter;
    /**
     * Replaced with a new list on every getCallLog call, and each adapter built after that gets
     * the new list.
     */
    private List<CallLogItem> mDatas;
    private SegmentControl segmentControl;

    private ImageButton editBtn, makeCallBtn, settingBtn, contactBtn_callLog;
    private Button editCallLog_delete, editCallLog_cancel;
    private Button smsButton;


    /**
     * Stays null when contacts permission was missing at setup, which is why onDestroyView checks
     * it before unregistering.
     */
    private ContactsContentObserver observer;
    /**
     * Overwritten by each call to initRealmForCallLog and never closed in this class.
     */
    private Realm myRealm;

    @Override
    public View initView() {
        // Colours and icons come from AppVariantUtil, so each app variant can theme the same
        // layout differently.
        View view = View.inflate(getActivity(), R.layout.fragment_calllog, null);

        mRecyclerView = view.findViewById(R.id.calllog_recyclerview);
        mRecyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallLog_recyclerView_background_color(), null));


        smsButton = view.findViewById(R.id.smsSegment);
        smsButton.setBackgroundResource(AppVariantUtil.getCallLogTabBackgroungColor_notHighlight());
        smsButton.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallLogTabTextColor_notHighlight(), null));

        Button callLogButton = view.findViewById(R.id.callSegment);
        callLogButton.setBackgroundResource(AppVariantUtil.getCallSegmentBtnBackground());
        callLogButton.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallSegmentBtn_TextColor(), null));

        ConstraintLayout callLogBtnGroup = view.findViewById(R.id.calllogBtnGroup);
        callLogBtnGroup.setBackgroundResource(AppVariantUtil.getCallLogBtnGroupBackground());

        segmentControl = view.findViewById(R.id.segment);

        editBtn = view.findViewById(R.id.editBtn);
        editBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_edit));

        makeCallBtn = view.findViewById(R.id.makeCallBtn);
        makeCallBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_call_csl));

        settingBtn = view.findViewById(R.id.settingBtn);
        settingBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_setting_2));


        contactBtn_callLog = view.findViewById(R.id.contactBtn_callLog);
        contactBtn_callLog.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_contact));

        editCallLog_cancel = view.findViewById(R.id.editCallLog_cancel);
        editCallLog_cancel.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallLog_edit_text_color(), null));
        // Cancel and Delete start hidden and appear only in edit mode.
        editCallLog_cancel.setVisibility(View.GONE);

        editCallLog_delete = view.findViewById(R.id.editCallLog_delete);
        editCallLog_delete.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getCallLog_edit_text_color(), null));
        editCallLog_delete.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are set here rather than in initView because the views must exist first.
        m86Manager = Smartline86EasyManager.getInstance();
        editBtn.setOnClickListener(this);
        editCallLog_cancel.setOnClickListener(this);
        editCallLog_delete.setOnClickListener(this);
        makeCallBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        contactBtn_callLog.setOnClickListener(this);

        segmentControl.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int selectedIndex) {
                // Index 0 loads every call and index 1 loads only missed calls; the list is
                // rebuilt after either, so showing the new data needs the setupRecyclerView call
                // that follows.
                if (selectedIndex == 0) {
                    getCallLog(true);
                } else if (selectedIndex == 1) {
                    //misscall
                    getCallLog(false);
                }
                setupRecyclerView();
            }
        });

        // The observer is registered only once, when the view is created, so a permission granted
        // later has no effect until the view is built again.
        regContentObserver();

    }


    private void regContentObserver() {
        // Without contacts permission no observer is made, and rows show raw numbers because
        // getNumberOrName also checks this permission.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            observer = new ContactsContentObserver(new ContactsContentObserverCallback() {
                @Override
                public void onChange() {
                    PrintLog.print("Contentobserver in call log");
                    // The selected tab's list is reloaded, so the missed-calls view stays filtered.
                    getCallLog(segmentControl.getSelectedIndex() == 0);
                    // The list is rebuilt over the new data on the UI thread through the shared
                    // handler, because RecyclerView must not be updated from the observer's thread.
                    FragmentHolder.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setupRecyclerView();
                        }
                    });
                }
            });
            PrintLog.print("Contentobserver register in call log");
            // Passing true for the descendants flag makes changes to any contact under the
            // contacts URI trigger the callback.
            getActivity().getApplication().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        }
    }


    @Override
    public void onResume() {
        // Reloads all calls on every resume and rebuilds the adapter, so the list shows the
        // all-calls data even if the missed tab was selected before.
        getCallLog(true);
        setupRecyclerView();
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        // Unregisters in onDestroyView to match the registration in onViewCreated, so the observer
        // does not outlive the view.
        if (observer != null) {
            PrintLog.print("Contentobserver unregister in call log");
            getActivity().getApplication().getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Settings and SMS taps go to m86Manager.responseButtonEvent with the button id, so the
        // manager decides what happens.
        if (id == R.id.editBtn) {
            editCallLog();
        } else if (id == R.id.makeCallBtn) {
            make_call();
        } else if (id == R.id.settingBtn) {
            m86Manager.responseButtonEvent(getActivity(), R.id.settingBtn);
        } else if (id == R.id.smsSegment) {
            m86Manager.responseButtonEvent(getActivity(), R.id.smsSegment);
        } else if (id == R.id.contactBtn_callLog) {
            //request contact permission
            FragmentHolder.checkContactPermission(getActivity());
        } else if (id == R.id.editCallLog_cancel) {
            // Clearing the static flag and then rebuilding the adapter is what takes the rows out
            // of selection mode.
            CallLogRecyclerViewAdapter.isEditing = false;
            callLogAdapter.clearSelectedItem();
            setupRecyclerView();
            buttonNormalMode();
        } else if (id == R.id.editCallLog_delete) {
            // If nothing is selected, nothing is deleted, but the code below still leaves edit
            // mode and reloads.
            if (callLogAdapter.getSelectedItem() == null || callLogAdapter.getSelectedItem().size() == 0) {
            } else {
                // A fresh Realm handle is taken and every call log record is queried, so each
                // selected item can be found among them.
                myRealm = m86Manager.initRealmForCallLog();
                final RealmResults<CallLogData> results = myRealm.where(CallLogData.class).findAll();

                // All deletions run in one transaction, so they are committed together.
                myRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < callLogAdapter.getSelectedItem().size(); i++) {
                            Date date = callLogAdapter.getSelectedItem().get(i).getDate();
                            // Records are matched by their date alone, and only the first record
                            // with that date is deleted for each selected item.
                            CallLogData callLogData = results.where().equalTo("date", date).findFirst();
                            if (callLogData != null) {
                                callLogData.deleteFromRealm();
                            }
                        }
                    }
                });
            }
            // After deleting, the list is reloaded for whichever tab is still selected, so the
            // missed-calls view stays filtered.
            CallLogRecyclerViewAdapter.isEditing = false;
            callLogAdapter.clearSelectedItem();

            if (segmentControl.getSelectedIndex() == 0) {
                getCallLog(true);
            } else {
                getCallLog(false);
            }
            setupRecyclerView();
            buttonNormalMode();
        }
    }

    /**
     * Opens the dial pad by replacing the current fragment through FragmentHolder.
     */
    private void make_call() {
        FragmentHolder.replaceFragment(R.layout.fragment_dial_pad);
    }


    /**
     * Sets the static edit flag before rebuilding the adapter, so the new adapter starts in
     * selection mode, then shows only Cancel and Delete.
     */
    private void editCallLog() {
        CallLogRecyclerViewAdapter.isEditing = true;
        setupRecyclerView();
        editBtn.setVisibility(View.GONE);
        contactBtn_callLog.setVisibility(View.GONE);
        makeCallBtn.setVisibility(View.GONE);
        settingBtn.setVisibility(View.GONE);
        editCallLog_cancel.setVisibility(View.VISIBLE);
        editCallLog_delete.setVisibility(View.VISIBLE);

    }

    /**
     * Undoes editCallLog's button changes, bringing back the normal toolbar.
     */
    private void buttonNormalMode() {
        editBtn.setVisibility(View.VISIBLE);
        contactBtn_callLog.setVisibility(View.VISIBLE);
        makeCallBtn.setVisibility(View.VISIBLE);
        settingBtn.setVisibility(View.VISIBLE);
        editCallLog_cancel.setVisibility(View.GONE);
        editCallLog_delete.setVisibility(View.GONE);
    }


    /**
     * With true it loads all records and with false only those whose type is "misscall"; both are
     * sorted by date, newest first.
     */
    private void getCallLog(boolean getAllCallLog) {
        // A new list is made even when no records exist, so an empty result shows an empty list
        // rather than old data.
        mDatas = new ArrayList<CallLogItem>();
        myRealm = m86Manager.initRealmForCallLog();
        RealmResults<CallLogData> results = null;
        if (getAllCallLog) {
            results = myRealm.where(CallLogData.class).findAll().sort("date", Sort.DESCENDING);
        } else {
            results = myRealm.where(CallLogData.class).equalTo("type", "misscall").findAll().sort("date", Sort.DESCENDING);

        }

        // An empty result adds nothing, leaving mDatas empty.
        if (results == null || results.size() == 0) {

        } else {
            for (int i = 0; i < results.size(); i++) {
                CallLogData callLogData = results.get(i);
                if (callLogData != null) {
                    String number = callLogData.realmGet$number();
                    String firstLine = getNumberOrName(number);
                    // Every row gets the same second line, taken from the R.string.China resource,
                    // whatever the number is.
                    String secondLine = getActivity().getString(R.string.China);
                    String type = callLogData.realmGet$type();
                    Date callDate = callLogData.realmGet$date();

                    String duration = callLogData.realmGet$duration();
                    CallLogItem item = new CallLogItem(number, firstLine, secondLine, type, callDate, duration);
                    mDatas.add(item);
                }
            }
        }


    }


    /**
     * Returns the name of the matching contact, or names joined with ", " when several match, for
     * example "Amy, Ben"; the number comes back unchanged if there is no match or no contacts
     * permission.
     */
    private String getNumberOrName(String number) {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
        } else {
            GetPhoneContacts getPhoneContacts = GetPhoneContacts.getInstance();
            List<ContactItem> itemList = getPhoneContacts.searchContacts(number, true);
            // The first name starts the string and each further match is added after a comma, so
            // the order follows what searchContacts returns.
            if (itemList.size() > 0) {
                number = itemList.get(0).getContactName();
                if (itemList.size() > 1) {
                    for (int i = 1; i < itemList.size(); i++) {
                        number = number + ", " + itemList.get(i).getContactName();
                    }
                }
            }
        }
        // Returns the original number when no contact matched or permission was denied.
        return number;
    }


    /**
     * Builds a new adapter and layout manager each time instead of updating the old ones, so it
     * must run after mDatas changes or after the edit flag is switched.
     */
    private void setupRecyclerView() {
        // The adapter takes the current mDatas and this fragment.
        callLogAdapter = new CallLogRecyclerViewAdapter(getActivity(), mDatas, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true); // 每个Item的高度都是固定的话这样设置可以提高效率
        mRecyclerView.setAdapter(callLogAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // item的增删可以有一个动画效果
    }


    /**
     * Public so other code can open the dial pad with a number already chosen.
     */
    public void goKeyPad(String phoneFromContact) {
        FragmentHolder.replaceFragment(R.layout.fragment_dial_pad);
        // The number is stored on FragmentHolder after the fragment swap, so the dial pad has to
        // read it from there rather than when it is created.
        FragmentHolder.phoneFromContact = phoneFromContact;
    }


}
