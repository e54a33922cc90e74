/*
 * The dial pad's twelve keys for its GridView: each cell shows the key's image, in the current
 * variant, and carries the key's label as its description.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class DialpadGirdViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<Pair<String, Integer>> keys;

    public DialpadGirdViewAdapter(Context context, List<Pair<String, Integer>> keys) {
        this.context = context;
        this.keys = keys;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView key = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        key.setImageResource(keys.get(position).second);
        key.setContentDescription(keys.get(position).first);
        key.setAdjustViewBounds(true);
        return key;
    }
}
