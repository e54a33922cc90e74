/*
 * Loads the device's phone numbers through the content resolver, merges the per-number rows into
 * one item per contact, sorts them by name and caches the list in one shared instance. getContacts
 * and searchContacts load the list on first use, and updateContacts forces a reload.
 * setApplication must be called before any load, because the query goes through that Application.
 * Searches filter the cached list by name, or by phone number after a leading country prefix is
 * stripped from both sides.
 */
package com.obmemex.sdk86easy.activity.components;

import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Pair;

import com.obmemex.sdk86easy.API.PrintLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPhoneContacts {

    private Application application;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GetPhoneContacts mInstance = null;
    /**
     * Cached contacts, merged and sorted by name; null until the first load.
     */
    private List<ContactItem> contacts;
    /**
     * Holds the result of the latest searchContacts call and is replaced on each call.
     */
    private List<ContactItem> contactsSearch;

    /**
     * Only these four columns are read, and the column index lookups below depend on each one
     * being present.
     */
    private static final String[] PROJECTION = new String[] {
            Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER, Phone.DISPLAY_NAME
    };

    private GetPhoneContacts() {

    }

    public static GetPhoneContacts getInstance() {
        if (mInstance == null) {
            mInstance = new GetPhoneContacts();
        }
        return mInstance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Clearing the old list first also empties any list reference that getContacts handed out
     * earlier; a fresh list is then filled.
     */
    public void updateContacts() {
        if (contacts != null) {
            contacts.clear();
        }
        contacts = new ArrayList<>();
        retrieveContacts();
    }

    private void retrieveContacts() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        long time = System.currentTimeMillis();
        // The provider returns one row per phone number, so a contact with several numbers spans
        // several rows. The sort order requested here is lost once the rows go into the HashMap.
        Cursor cursor = application.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, Phone.SORT_KEY_PRIMARY);
        if(cursor != null) {
            try {
                final int contactIdIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                final int displayNameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                final int NumberIndex = cursor.getColumnIndex(Phone.NUMBER);
                final int TypeIndex = cursor.getColumnIndex(Phone.TYPE);

                // One entry per contact id, collecting all of its phone numbers
                Map<Long, ContactItem> mergeContacts = new HashMap<>();
                String phoneNumber = "";
                String displayName = "";
                String type = "";
                long contactId = -1;
                while(cursor.moveToNext()) {
                    phoneNumber = cursor.getString(NumberIndex);
                    contactId = cursor.getLong(contactIdIndex);
                    displayName = cursor.getString(displayNameIndex);
                    type = cursor.getString(TypeIndex);

                    Pair<String, String> phoneAndType = new Pair<>(phoneNumber, type);

                    String nameIndex = "";
                    if (displayName != null) {
                        // The index letter is the first character in upper case, e.g. "alice"
                        // gives "A".
                        nameIndex = displayName.substring(0, 1).toUpperCase();
                    }

                    ContactItem contactItem;
                    // Example: two rows with contact id 5 produce one item holding both
                    // number/type pairs, with its name and index taken from the first row seen.
                    if (mergeContacts.get(contactId) != null) {
                        contactItem = mergeContacts.get(contactId);
                    } else {
                        contactItem = new ContactItem(nameIndex, displayName == null ? "" : displayName);
                    }
                    contactItem.addPhone(phoneAndType);
                    mergeContacts.put(contactId, contactItem);
                }
                for (ContactItem contact : mergeContacts.values()) {
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                    }
                    contacts.add(contact);
                }

                // Sorting is needed because HashMap iteration order is arbitrary. The comparison
                // ignores case, so "adam" sorts before "Zoe".
                Collections.sort(contacts, new Comparator<ContactItem>() {
                    @Override
                    public int compare(ContactItem o1, ContactItem o2) {
                        return o1.getContactName().compareToIgnoreCase(o2.getContactName());
                    }
                });
            } finally {
                // The finally block closes the cursor even if reading or sorting throws.
                cursor.close();
            }
        }
        // Logs the elapsed milliseconds, also when the query returned no cursor.
        PrintLog.print("TimeUsedInGetContacts"+String.valueOf(System.currentTimeMillis() - time));
    }

    public List<ContactItem> getContacts() {
        if (contacts == null) {
            retrieveContacts();
        }

        return contacts;
    }

    public List<ContactItem> searchContacts(String key, boolean isContactNumber) {

        // Only a prefix is stripped from the key; unlike the stored numbers, its spaces are kept.
        key = removeRegionCode(key);

        if (contacts == null) {
            retrieveContacts();
        }
        contactsSearch = new ArrayList<>();

        for (int i = 0; i < contacts.size(); i++) {
            // The name test is a case-insensitive substring match. A name match skips the number
            // checks, so each contact is added at most once.
            if (contacts.get(i).getContactName().toLowerCase().contains(key.toLowerCase())) {
                contactsSearch.add(contacts.get(i));
            } else {
                List<Pair<String, String>> phones = contacts.get(i).getPhone();

                for (int j = 0; j < phones.size(); j++) {
                    // Stored numbers lose their spaces and prefix before comparing, e.g. "+852
                    // 9123 4567" becomes "91234567".
                    String phoneNumber = removeRegionCode(phones.get(j).first.trim().replace(" ", ""));

                    boolean isAdd = false;
                    // Exact mode needs the whole number to equal the key. Otherwise any substring
                    // match counts, e.g. key "1234" finds "91234567".
                    if (isContactNumber) {
                        if (phoneNumber.equals(key)) {
                            isAdd = true;
                        }
                    } else {
                        if (phoneNumber.contains(key)) {
                            isAdd = true;
                        }
                    }

                    if (isAdd) {
                        contactsSearch.add(contacts.get(i));
                        // Stops at the first matching number so the contact is added only once.
                        break;
                    }
                }
            }
        }

        return contactsSearch;
    }

    // Strips a leading mainland China or Hong Kong country prefix
    private String removeRegionCode(String phoneNumberOriginal) {
        String phoneNumberTrim = phoneNumberOriginal;

        // The checks run in order and at most one prefix is removed. For example, "0085291234567"
        // fails the first six tests, loses "00852" and becomes "91234567". A number with none of
        // the listed prefixes is returned unchanged.
        if (phoneNumberOriginal.startsWith("+86")) {
            phoneNumberTrim = phoneNumberOriginal.substring("+86".length());
        } else if (phoneNumberOriginal.startsWith("86")) {
            phoneNumberTrim = phoneNumberOriginal.substring("86".length());
        } else if (phoneNumberOriginal.startsWith("00186")) {
            phoneNumberTrim = phoneNumberOriginal.substring("00186".length());
        } else if (phoneNumberOriginal.startsWith("852")) {
            phoneNumberTrim = phoneNumberOriginal.substring("852".length());
        } else if (phoneNumberOriginal.startsWith("+852")) {
            phoneNumberTrim = phoneNumberOriginal.substring("+852".length());
        } else if (phoneNumberOriginal.startsWith("001852")) {
            phoneNumberTrim = phoneNumberOriginal.substring("001852".length());
        } else if (phoneNumberOriginal.startsWith("00852")) {
            phoneNumberTrim = phoneNumberOriginal.substring("00852".length());
        }

        return phoneNumberTrim;
    }
}
