/*
 * Builds one horizontal page per label for a ViewPager: the label text across the width, then an
 * edit icon button and a lock icon button. All views are made in code and tagged with the page
 * position. The page view itself is the key object the pager tracks and removes.
 */
package others;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One page per SIM: its record text (tag "tvRecord" + i) and the name and password buttons
 * ("profileNameBtn" + i, "profileSetPWBtn" + i) that the profile screen finds by tag.
 */
public class ProfilePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> labels;

    public ProfilePagerAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing by identity works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        TextView record = new TextView(context);
        // Tags carry the position. For example, page 2 gets "tvRecord2", "profileNameBtn2" and
        // "profileSetPWBtn2", so controls on different pages never share a tag.
        record.setTag("tvRecord" + position);
        record.setText(labels.get(position));
        record.setTextColor(Color.BLACK);
        record.setPadding(40, 16, 8, 16);
        ImageButton name = new ImageButton(context);
        name.setTag("profileNameBtn" + position);
        name.setImageResource(android.R.drawable.ic_menu_edit);
        ImageButton password = new ImageButton(context);
        password.setTag("profileSetPWBtn" + position);
        password.setImageResource(android.R.drawable.ic_lock_lock);
        // Width 0 with weight 1 lets the text take whatever width the two buttons, at their
        // natural size, leave over.
        page.addView(record, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.addView(name);
        page.addView(password);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
