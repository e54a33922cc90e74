/*
 * Shows the phone's contacts in a scrolling list, lets the user jump to an index letter from a
 * side bar, filters by typed search text, and hands a chosen number back to the dial pad. Contacts
 * come from the GetPhoneContacts singleton into the contacts field, which the adapter shows. A
 * search swaps in a separate result list, while contacts stays whole so it can be restored. When
 * READ_CONTACTS is granted, a content observer reloads contacts on change and posts the adapter
 * refresh to the UI handler. onDestroyView unregisters that observer, and onViewCreated relies on
 * the views found in initView.
 */
package com.obmemex.sdk86easy.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;
import com.obmemex.sdk86easy.activity.components.ContactItem;
import com.obmemex.sdk86easy.activity.components.ContactRecyclerViewAdapter;
import com.obmemex.sdk86easy.activity.components.ContactsContentObserver;
import com.obmemex.sdk86easy.activity.components.ContactsContentObserverCallback;
import com.obmemex.sdk86easy.activity.components.GetPhoneContacts;
import com.obmemex.sdk86easy.activity.components.WaveSideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact list fragment
 */
public class ContactListFrag extends BaseFragment implements View.OnClickListener {
    private ContactRecyclerViewAdapter contactAdapter;
    private WaveSideBar sideBar;
    public SearchView contactSearchView;
    private RecyclerView mRecyclerView;
    private TextView allContact;
    /**
     * The full contact list. Searches never overwrite it, so the "all" button and backKeyPad can
     * restore it.
     */
    private List<ContactItem> contacts;
    /**
     * The latest search result, replaced on every query.
     */
    private List<ContactItem> contactsSearch;
    private GetPhoneContacts getPhoneContacts;
    /**
     * Stays null when READ_CONTACTS was not granted at view creation, which is why onDestroyView
     * checks it before unregistering.
     */
    private ContactsContentObserver observer;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_contact_list, null);
        mRecyclerView = view.findViewById(R.id.contact_recyclerview);
        mRecyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getContactList_recyclerView_background_color(), null));
        contactSearchView = view.findViewById(R.id.contact_searchview);
        allContact = view.findViewById(R.id.contact_all);
        allContact.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getContactList_AllContact_Color(), null));
        allContact.setTextColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getContactList_AllContact_TextColor(), null));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contacts = new ArrayList<>();
        // getContacts replaces the contacts field, discarding the empty list above, so the adapter
        // must be built after this call to receive the loaded list.
        getContacts();
        contactAdapter = new ContactRecyclerViewAdapter(getActivity(), contacts, this);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(contactAdapter);
        sideBar = view.findViewById(R.id.side_bar);

        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scans linearly for the first contact whose index equals the tapped letter and
                // pins it to the top with offset 0. For example, with indexes A,A,B,C,C, tapping
                // "C" scrolls to position 3. If nothing matches, the list does not move.
                // While a search is typed the list shows the search's results.
                List<ContactItem> shown = contactSearchView.getQuery().length() > 0 ? contactsSearch : contacts;
                for (int i = 0; i < shown.size(); i++) {
                    if (shown.get(i).getIndex().equals(index)) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                                .scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });

        //////初始化searchview
        contactSearchView.setIconifiedByDefault(false);
        //搜索框左边的放大镜
        ImageView searchMagIcon = contactSearchView.findViewById(R.id.search_mag_icon);
        // A zero max width plus a null drawable hides the left magnifier while keeping the search
        // field.
        searchMagIcon.setAdjustViewBounds(true);
        searchMagIcon.setMaxWidth(0);
        searchMagIcon.setImageDrawable(null);

        //搜索框右边的箭头
        ImageView searchGoBtn = contactSearchView.findViewById(R.id.search_go_btn);
        searchGoBtn.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_search));
        contactSearchView.setSubmitButtonEnabled(true);
        //设置搜索文本
        contactSearchView.setQueryHint(getActivity().getString(R.string.search));

        // Both submit and each keystroke run the same search. Returning false leaves SearchView's
        // default handling in place.
        contactSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchContact(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchContact(s);
                return false;
            }
        });
        allContact.setOnClickListener(this);

        // register content observer
        regContentObserver();
    }

    private void regContentObserver() {
        // The observer is only registered if the permission is already granted. Nothing here
        // requests it.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            // reg content observer if change
            observer = new ContactsContentObserver(new ContactsContentObserverCallback() {
                @Override
                public void onChange() {
                    PrintLog.print("Contentobserver in contact list");
                    getContacts();
                    // The reload happens inside onChange, but the adapter is only touched through
                    // FragmentHolder.uiHandler.
                    FragmentHolder.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            contactAdapter.refresh(contacts);
                        }
                    });
                }
            });

            PrintLog.print("Contentobserver register in contact list");
            // Registered on the application's resolver with descendants included, so changes under
            // any contact URI fire it. Because the application outlives this fragment, the
            // unregister in onDestroyView is required.
            getActivity().getApplication().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    true,
                    observer);
        }
    }

    /**
     * search contact
     */
    public void searchContact(String text){
        contactsSearch = new ArrayList<>();
        getPhoneContacts = GetPhoneContacts.getInstance();
        contactsSearch = getPhoneContacts.searchContacts(text, false);
        contactAdapter.refresh(contactsSearch);
    }

    /**
     * get default contact
     */
    private void getContacts(){
        getPhoneContacts = GetPhoneContacts.getInstance();
        contacts = getPhoneContacts.getContacts();
    }

    // back to phone frag dialer
    public void backKeyPad(String phoneFromContact) {
        // Resets the adapter to the unfiltered list before leaving, so a later return does not
        // show a stale filter.
        contactAdapter.refresh(contacts);
        FragmentHolder.replaceFragment(R.layout.fragment_dial_pad);
        FragmentHolder.phoneFromContact = phoneFromContact;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.contact_all) {
            // Clears the text without submitting. The full list is then set explicitly, whatever
            // the text-change search returned.
            contactSearchView.setQuery("", false);
            contactSearchView.clearFocus();
            contactAdapter.refresh(contacts);
        }
    }

    @Override
    public void onDestroyView() {
        if (observer != null) {
            PrintLog.print("Contentobserver unregister in contact list");
            // Unregisters from the same application resolver used at registration.
            getActivity().getApplication().getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroyView();
    }
}
