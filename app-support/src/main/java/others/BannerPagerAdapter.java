/*
 * Builds ViewPager pages on demand from three parallel lists indexed by position: image data,
 * caption text and link. The image list alone sets the page count, so the text and link lists must
 * be at least as long. Each page is a FrameLayout returned as its own key, so isViewFromObject
 * compares identity and destroyItem removes that same view.
 */
package others;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** One page per banner: its image (Base64, as stored) with its text over the bottom when it has one. */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> images;
    private final ArrayList<String> texts;
    private final ArrayList<String> links;

    public BannerPagerAdapter(Context context, ArrayList<String> images, ArrayList<String> texts, ArrayList<String> links) {
        this.context = context;
        this.images = images;
        this.texts = texts;
        this.links = links;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Base64 text becomes raw bytes, then a bitmap; decodeByteArray returns null for
        // unreadable bytes, which leaves the image blank.
        byte[] bytes = Base64.decode(images.get(position), Base64.DEFAULT);
        image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An empty caption adds no overlay; any other caption is laid over the bottom edge on a
        // half-transparent black strip.
        if (!texts.get(position).equals("")) {
            TextView text = new TextView(context);
            text.setText(texts.get(position));
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0x80000000);
            text.setPadding(16, 8, 16, 8);
            page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The link is not opened here; it is only kept as the page's content description.
        page.setContentDescription(links.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
