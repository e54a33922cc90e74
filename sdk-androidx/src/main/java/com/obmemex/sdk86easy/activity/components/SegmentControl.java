/*
 * Row of tabs of which one is selected (the call log's "all" and "missed"); the labels come from
 * the layout's android:entries and the colours from the app variant. Tapping a tab selects it and
 * tells the listener its index.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Which tab is selected lives only in selectedIndex, and the segment index is the tab's position
 * among this layout's children. Nothing else may be added as a child, because paint() casts every
 * child to TextView.
 */
public class SegmentControl extends LinearLayout implements View.OnClickListener {
    /**
     * This starts at 0, so the first tab shows as selected before any tap. Nothing checks it
     * against the child count.
     */
    private int selectedIndex;
    private OnSegmentChangedListener listener;

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int selectedIndex);
    }

    /**
     * When the layout gives no android:entries, labels is null, the loop adds no tab and paint()
     * has nothing to colour.
     */
    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = attributes.getTextArray(0);
        attributes.recycle();
        for (int i = 0; labels != null && i < labels.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(this);
            // A width of 0 with weight 1 splits the row equally: two labels on a 300px row get
            // 150px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The tabs are painted once here so their colours show before the first tap.
        paint();
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View tab) {
        // indexOfChild gives the tapped tab's position. Tapping the tab that is already selected
        // still repaints and still calls the listener.
        selectedIndex = indexOfChild(tab);
        paint();
        // The listener is optional. With none set, a tap only changes the colours.
        if (listener != null) listener.onSegmentChanged(selectedIndex);
    }

    /**
     * Every tab is recoloured, not only the two that changed, so each call leaves all tabs
     * matching selectedIndex. AppVariantUtil gives colour resource ids, which are resolved here
     * with no theme.
     */
    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == selectedIndex;
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(ResourcesCompat.getColor(getResources(), selected ? AppVariantUtil.getSegmentColor_select() : AppVariantUtil.getSegmentColor_notSelect(), null));
            tab.setTextColor(ResourcesCompat.getColor(getResources(), selected ? AppVariantUtil.getSegmentTextColor_select() : AppVariantUtil.getSegmentTextColor_notSelect(), null));
        }
    }
}
