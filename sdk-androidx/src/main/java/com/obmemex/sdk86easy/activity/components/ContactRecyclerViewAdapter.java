/*
 * Shows the contacts as an indexed list in which at most one contact at a time is expanded to
 * reveal its phone numbers. The opened field holds that contact's position. A tap in
 * ViewHolder.onClick updates it and asks for rebinds, and onBindViewHolder then calls bindView,
 * which shows the nested list with a fresh ContactPhoneDetailRecyclerViewAdapter only for the
 * opened row. Both refresh methods collapse everything before reloading.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.activity.ContactListFrag;

import java.util.List;

public class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactRecyclerViewAdapter.ViewHolder> {

    private List<ContactItem> data;
    private Context context;
    private ContactListFrag contactListFrag;
    private LayoutInflater inflater;
    /**
     * Adapter position of the expanded contact, or -1 when none is open.
     */
    private int opened = -1;
    public ContactRecyclerViewAdapter(Context context, List<ContactItem> data, ContactListFrag fragment){
        this.context = context;
        this.data = data;
        this.contactListFrag = fragment;
        inflater = LayoutInflater.from(context);
    }

    public void refresh(List<ContactItem> data){
        this.data = data;
        // Resets the open row, because positions in the new list may belong to different contacts.
        opened = -1;
        notifyDataSetChanged();
    }
    public void refresh(){
        opened = -1;
        notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView contactIndex;
        private TextView contactName;
        private RelativeLayout contactRl;
        private LinearLayout contactLl;
        private RecyclerView mRecyclerView;
        private View hr_line;
        public ViewHolder(View itemView, Context context) {
            super(itemView);
            contactIndex = itemView.findViewById(R.id.contact_index);
            contactIndex.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), AppVariantUtil.getContactIndex_TextColor(), null));
            contactIndex.setTextColor(ResourcesCompat.getColor(context.getResources(), AppVariantUtil.getSidebar_TextColor(), null));
            contactName = itemView.findViewById(R.id.contact_name);
            contactName.setTextColor(ResourcesCompat.getColor(context.getResources(), AppVariantUtil.getContactName_TextColor(), null));
            contactRl = itemView.findViewById(R.id.contact_rl);
            contactLl = itemView.findViewById(R.id.contact_ll);
            mRecyclerView = itemView.findViewById(R.id.contactitem_recyclerview);
            contactRl.setOnClickListener(this);

            hr_line = itemView.findViewById(R.id.hr_line);
            hr_line.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), AppVariantUtil.getHRline_Color(), null));
        }
        void bindView(int position, List<Pair<String, String>> phoneDetail){

            if(position == opened){
                contactLl.setVisibility(View.VISIBLE);
                // A new layout manager and a new nested adapter are built on every bind of the
                // open row, so the nested list always shows the phone list passed in.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                mRecyclerView.setAdapter(new ContactPhoneDetailRecyclerViewAdapter(context, phoneDetail, contactListFrag, ContactRecyclerViewAdapter.this));
            }else{
                contactLl.setVisibility(View.GONE);
            }
        }
        @Override
        public void onClick(View view) {
            // expand the clicked contact's phone list, or collapse it if already open
            if (view.getId() == R.id.contact_rl) {
                // For example, with row 2 open, tapping row 5 sets opened to 5 and rebinds rows 2
                // and 5, so row 2 collapses and row 5 expands. Tapping row 5 again sets opened to
                // -1 and rebinds only row 5.
                int lastOpen = opened;
                if(opened==getAdapterPosition()){
                    opened=-1;
                    notifyItemChanged(getAdapterPosition());
                }else{
                    opened=getAdapterPosition();
                    notifyItemChanged(lastOpen);
                    notifyItemChanged(opened);
                }
            }

        }
    }
    @Override
    public ContactRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_member, null);
        return new ContactRecyclerViewAdapter.ViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(ContactRecyclerViewAdapter.ViewHolder holder, int position) {
        final ContactItem contactItem = data.get(position);
        // The index header appears only when an item's index differs from the previous item's, so
        // the data must be sorted by index. Indices A, A, B give headers on rows 0 and 2 only.
        // Each index must be non-null for the equals call.
        if (position != 0 && data.get(position - 1).getIndex().equals(contactItem.getIndex())) {
            holder.contactIndex.setVisibility(View.GONE);
        } else {
            holder.contactIndex.setVisibility(View.VISIBLE);
            holder.contactIndex.setText(contactItem.getIndex());
        }
        holder.contactName.setText(contactItem.getContactName());
        holder.bindView(position, data.get(position).getPhone());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
