package others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmemex.clubsim.R;

import java.util.List;

/** The transaction history's rows: name and price, then when and how it was paid. Shows the list it is given, not a copy. */
public class TransactionHistoryAdapter extends ArrayAdapter<TransactionHistoryItem> {
    public TransactionHistoryAdapter(Context context, List<TransactionHistoryItem> items) {
        super(context, R.layout.tranactionhistory_item, items);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.tranactionhistory_item, parent, false);
        TransactionHistoryItem item = getItem(position);
        ((TextView) row.findViewById(R.id.history_name_tv)).setText(item.name);
        ((TextView) row.findViewById(R.id.history_price_tv)).setText(item.price);
        ((TextView) row.findViewById(R.id.history_datetime_tv)).setText(item.datetime);
        ((TextView) row.findViewById(R.id.history_payby_tv)).setText(item.payby);
        return row;
    }
}
