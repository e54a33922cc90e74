/*
 * Backs a ListView with the caller's list, kept by reference and changed in place. Both addItem
 * and, in an editable adapter, a long press on a row change that list and refresh the view. Rows
 * are plain TextViews, and a recycled view is reused only when it is a TextView.
 */
package others;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The recipients list: name and number per row; in the editable list a long press removes a row. */
public class RecipientAdapter extends BaseAdapter {
    private final Context context;
    private final List<Recipient> recipients;
    private final boolean editable;

    public RecipientAdapter(Context context, List<Recipient> recipients, boolean editable) {
        this.context = context;
        this.recipients = recipients;
        this.editable = editable;
    }

    public List<Recipient> getDataList() {
        return recipients;
    }

    public void addItem(Recipient recipient) {
        recipients.add(recipient);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    @Override
    public Object getItem(int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 12, 24, 12);
        row.setText(recipients.get(position).getProp1() + "  " + recipients.get(position).getProp2());
        if (editable) {
            // The listener is set again at each bind with the position being bound. A reused row
            // therefore removes the entry it now shows, not the one it showed before.
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    recipients.remove(position);
                    notifyDataSetChanged();
                    return true;
                }
            });
        }
        return row;
    }
}
