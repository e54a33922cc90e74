/*
 * Lists the phone numbers of one expanded contact inside a row of ContactRecyclerViewAdapter. Each
 * entry is a Pair whose first value is the number text and whose second is a numeric type code.
 * onBindViewHolder shows the number and turns the code into a label through getContactType.
 * Tapping a row sends the displayed number text to the fragment's backKeyPad. Colours and the call
 * icon come from AppVariantUtil, so they follow the active app variant.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.activity.ContactListFrag;

import java.util.List;

public class ContactPhoneDetailRecyclerViewAdapter extends RecyclerView.Adapter<ContactPhoneDetailRecyclerViewAdapter.ViewHolder> {
    private List<Pair<String, String>> data;
    private LayoutInflater inflater;
    private ContactListFrag fragment;
    private ContactRecyclerViewAdapter contactRecyclerViewAdapter;
    private Context context;
    public ContactPhoneDetailRecyclerViewAdapter(Context context, List<Pair<String, String>> data, ContactListFrag fragment, ContactRecyclerViewAdapter contactRecyclerViewAdapter){
        this.context=context;
        this.data=data;
        this.fragment=fragment;
        this.contactRecyclerViewAdapter = contactRecyclerViewAdapter;
        inflater=LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView contactArea;
        private TextView contactPhone;

        private ConstraintLayout contactPhone_layout;
        /**
         * Colours are applied once here, not on each bind, because every row uses the same ones.
         */
        public ViewHolder(View phoneDetailView, Context context) {
            super(phoneDetailView);
            contactPhone =phoneDetailView.findViewById(R.id.contact_item_text);
            contactPhone.setTextColor(ResourcesCompat.getColor(context.getResources(), AppVariantUtil.getContactName_TextColor(), null));
            contactArea = phoneDetailView.findViewById(R.id.contact_item_text2);
            contactPhone_layout=phoneDetailView.findViewById(R.id.contactPhone_layout);
            contactPhone_layout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), AppVariantUtil.getContactPhone_Color(), null));

            contactPhone_layout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.contactPhone_layout) {
                // Reads the number back from the TextView, so it is whatever onBindViewHolder last
                // put there for this holder.
                fragment.backKeyPad(contactPhone.getText().toString());
            }
        }
    }
    @Override
    public ContactPhoneDetailRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View phoneDetailView = LayoutInflater.from(context).inflate(R.layout.contact_list_item,parent,false);
        ImageView callImg = phoneDetailView.findViewById(R.id.contact_subitem_call_img);
        // The call icon is looked up per variant from the base drawable id.
        callImg.setImageResource(AppVariantUtil.getImageResourceId(R.drawable.icon_call_csl));
        return new ViewHolder(phoneDetailView,context);
    }

    @Override
    public void onBindViewHolder(ContactPhoneDetailRecyclerViewAdapter.ViewHolder holder, final int position) {
        // A null number or null type leaves the matching TextView unchanged.
        if (data.get(position).first != null) {
            holder.contactPhone.setText(data.get(position).first);
        }
        if (data.get(position).second != null) {
            String contactType = getContactType(data.get(position).second);
            holder.contactArea.setText(contactType);
        }
    }
    /**
     * Parses the code and maps 1 to 20 to labels in the same order as the Phone TYPE_ constants of
     * ContactsContract. For example, "3" gives "Work", while "0" or "21" fall through to
     * "Unknown". A non-numeric string makes Integer.parseInt throw NumberFormatException, so
     * second must hold digits.
     */
    private String getContactType(String typeStr) {
        int type = Integer.parseInt(typeStr);
        String result;
        switch (type) {
            case Phone.TYPE_HOME:
                result = "Home";
                break;
            case Phone.TYPE_MOBILE:
                result = "Mobile";
                break;
            case Phone.TYPE_WORK:
                result = "Work";
                break;
            case Phone.TYPE_FAX_WORK:
                result = "Work Fax";
                break;
            case Phone.TYPE_FAX_HOME:
                result = "Home Fax";
                break;
            case Phone.TYPE_PAGER:
                result = "Pager";
                break;
            case Phone.TYPE_OTHER:
                result = "Other";
                break;
            case Phone.TYPE_CALLBACK:
                result = "Callback";
                break;
            case Phone.TYPE_CAR:
                result = "Car";
                break;
            case Phone.TYPE_COMPANY_MAIN:
                result = "Company Main";
                break;
            case Phone.TYPE_ISDN:
                result = "ISDN";
                break;
            case Phone.TYPE_MAIN:
                result = "Main";
                break;
            case Phone.TYPE_OTHER_FAX:
                result = "Other Fax";
                break;
            case Phone.TYPE_RADIO:
                result = "Radio";
                break;
            case Phone.TYPE_TELEX:
                result = "Telex";
                break;
            case Phone.TYPE_TTY_TDD:
                result = "TTY/TDD";
                break;
            case Phone.TYPE_WORK_MOBILE:
                result = "Work Mobile";
                break;
            case Phone.TYPE_WORK_PAGER:
                result = "Work Pager";
                break;
            case Phone.TYPE_ASSISTANT:
                result = "Assistant";
                break;
            case Phone.TYPE_MMS:
                result = "MMS";
                break;
            default:
                result = "Unknown";
                break;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
