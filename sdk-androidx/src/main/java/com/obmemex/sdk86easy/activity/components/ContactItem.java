/*
 * A plain holder for one contact: the index letter used for grouping, the display name, and a list
 * of (number, type code) pairs that ContactPhoneDetailRecyclerViewAdapter displays. getPhone
 * returns the stored list itself, so changes made through it or through addPhone are seen by any
 * adapter holding that list.
 */
package com.obmemex.sdk86easy.activity.components;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ContactItem {
    private String index;
    private String contactName;
    private List<Pair<String, String>> phoneDetail;

    public ContactItem() {
    }

    public ContactItem(String index, String contactName, List<Pair<String, String>> phoneDetail) {
        this.index = index;
        this.contactName = contactName;
        this.phoneDetail = phoneDetail;
    }

    public ContactItem(String index, String contactName){
        this.index = index;
        this.contactName = contactName;
        this.phoneDetail = new ArrayList<>();
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public List<Pair<String, String>> getPhone() {
        return phoneDetail;
    }

    public void setPhone(List<Pair<String, String>> phone) {
        this.phoneDetail = phone;
    }

    /**
     * Needs a non-null list. The no-argument constructor leaves phoneDetail null, so after using
     * it call setPhone before addPhone.
     */
    public void addPhone(Pair<String, String> newPhone){
        this.phoneDetail.add(newPhone);
    }
}
