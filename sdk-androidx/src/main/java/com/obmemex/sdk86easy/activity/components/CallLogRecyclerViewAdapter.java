/*
 * Feeds a RecyclerView of call-log entries and handles taps on them in one of two modes, chosen by
 * the static isEditing flag. onCreateViewHolder inflates a row, and onBindViewHolder fills it
 * through makeItemViewWithItem and attaches a click listener. That listener either toggles the row
 * in the selectedItem list or passes the row's number to the fragment's goKeyPad. Checkbox
 * visibility is set only while binding, so after isEditing changes the rows must be rebound before
 * the checkboxes show or hide.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdk86easy.R;
import com.obmemex.sdk86easy.activity.CallLogFragment;
import com.obmemex.sdk86easy.activity.CallLogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallLogRecyclerViewAdapter extends RecyclerView.Adapter<CallLogRecyclerViewAdapter.CallLogViewHolder> {
    private List<CallLogItem> data;
    /**
     * Created on the first tap in editing mode and null until then, so getSelectedItem can return
     * null; clearSelectedItem allows for that.
     */
    private List<CallLogItem> selectedItem;
    private CallLogFragment callLogFragment;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Static, so every instance of this adapter shares one mode for as long as the class stays
     * loaded.
     */
    public static boolean isEditing = false;
    public CallLogRecyclerViewAdapter(Context context, List<CallLogItem> data, CallLogFragment callLogFragment){
        this.context = context;
        this.data = data;
        this.callLogFragment = callLogFragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_calllogitem, parent, false);
        return new CallLogViewHolder(view);
    }

    /**
     * getter of selectedItem
     * @return selectedItem List<CallLogItem>
     */
    public List<CallLogItem> getSelectedItem(){
        return this.selectedItem;
    }

    public void clearSelectedItem(){
        if (selectedItem != null)  selectedItem.clear();
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, final int position) {
        // The listener captures the position at bind time. Each bind replaces the listener on the
        // recycled itemView, so a tap always acts on the item last bound to that view.
        makeItemViewWithItem(holder, data.get(position)).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * in editing mode, toggle the clicked item in this.selectedItem;
                 * otherwise open the keypad with its number
                 */
                if (isEditing) {
                    if (selectedItem == null) selectedItem = new ArrayList<CallLogItem>();
                    CheckBox checkBox = view.findViewById(R.id.selectImage);
                    // The checkbox's own checked state decides whether the item is added or
                    // removed. The contains checks keep selectedItem free of duplicates and make a
                    // removal do nothing when the item is already absent.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        if (selectedItem.contains(data.get(position))) {
                            selectedItem.remove(data.get(position));
                        }
                    } else {
                        checkBox.setChecked(true);
                        if (!selectedItem.contains(data.get(position))) {
                            selectedItem.add(data.get(position));
                        }
                    }
                }else {
                    callLogFragment.goKeyPad(data.get(position).getNumber());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public CallLogViewHolder makeItemViewWithItem(CallLogViewHolder holder, CallLogItem item){
        // Every property is set again on each bind because holders are recycled. The text colour
        // comes from the app variant before the type branch, so a row painted red for a missed
        // call goes back to normal when reused.
        holder.callLogItemLayout.setBackgroundResource(AppVariantUtil.getCallLogBtnGroupBackground());
        holder.numberOrNameText.setText(item.getNumberOrName());
        holder.numberOrNameText.setTextColor(ResourcesCompat.getColor(context.getResources(), AppVariantUtil.getCallLogItem_TextColor(), null));
        holder.numberRegionText.setText(item.getNumberRegion());
        // The pattern gives a two-digit day and month, a four-digit year, two spaces, then 24-hour
        // hours and minutes. Locale.US keeps the digits the same whatever the device locale.
        SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.US);
        holder.dateText.setText(formater.format(item.getDate()));// set date time to date text
        if(isEditing){
            holder.selectImg.setVisibility(View.VISIBLE);
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }
        // A recycled row shows whether its own item is selected.
        holder.selectImg.setChecked(selectedItem != null && selectedItem.contains(item));
        // Missed calls hide the duration, while incoming and outgoing calls show it. getType must
        // be non-null here, or equals throws.
        if(item.getType().equals("misscall")){
            holder.typeImg.setImageResource(R.drawable.icon_misscall);
            holder.numberOrNameText.setTextColor(Color.RED);
            holder.durationText.setVisibility(View.GONE);
        }else if(item.getType().equals("incall")){
            holder.typeImg.setImageResource(R.drawable.icon_incall);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(item.getDuration());
        }else if(item.getType().equals("outcall")){
            holder.typeImg.setImageResource(R.drawable.icon_outcall);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(item.getDuration());
        }
        return holder;
    }

    public class CallLogViewHolder extends RecyclerView.ViewHolder{
        private CheckBox selectImg;
        private ImageView typeImg;
        private TextView numberOrNameText;
        private TextView numberRegionText;
        private TextView dateText;
        private TextView durationText;
        private ConstraintLayout callLogItemLayout;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            selectImg = itemView.findViewById(R.id.selectImage);
            typeImg = itemView.findViewById(R.id.typeImg);
            numberOrNameText = itemView.findViewById(R.id.numberOrNameText);
            // The selected state is what lets a TextView that uses marquee ellipsizing scroll its
            // text.
            numberOrNameText.setSelected(true);
            numberRegionText = itemView.findViewById(R.id.numberRegionText);
            dateText = itemView.findViewById(R.id.dateText);
            durationText = itemView.findViewById(R.id.duration);
            callLogItemLayout = itemView.findViewById(R.id.callLogItemLayout);
        }

    }
}
