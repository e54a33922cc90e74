/*
 * The contact list's A-Z index bar: draws the letters from top to bottom in the variant's colour
 * and tells the listener the letter under the finger while it is touched or dragged.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

public class WaveSideBar extends View {
    /**
     * There are 27 entries, A to Z and then "#", in drawing order. The touch index maps straight
     * into this array.
     */
    private static final String[] LETTERS = "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z #".split(" ");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener listener;

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal share of the height. On a 540px bar each row is 20px and the
        // text is 16px. Letter i has its baseline at 20 × (i + 0.8), so A's baseline is at 16px.
        float row = getHeight() / (float) LETTERS.length;
        paint.setColor(ResourcesCompat.getColor(getResources(), AppVariantUtil.getSidebar_TextColor(), null));
        paint.setTextSize(row * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, row * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The finger's y as a fraction of the height picks the row: y = 100 on a 540px bar gives
        // 100 / 540 × 27 = 5, which is F. A y past the bottom gives 27 or more and is ignored. A y
        // just above the top truncates toward zero and still gives A.
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        // The letter is reported on down and on each move, so the same letter may be reported many
        // times. Lifting the finger reports nothing.
        if (listener != null && i >= 0 && i < LETTERS.length && event.getAction() != MotionEvent.ACTION_UP) {
            listener.onSelectIndexItem(LETTERS[i]);
        }
        // Returning true for every event keeps the move events of the gesture coming to this view.
        return true;
    }
}
