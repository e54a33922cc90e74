/*
 * Shrinks the font of an EditText until its current text fits the view's width, and repeats the
 * fit whenever the text or the width changes. setText and append first call initialise, which
 * copies the live Paint into a scratch Paint and sets the size range. onTextChanged and
 * onSizeChanged then call refitText, which measures with that scratch Paint and applies the chosen
 * size. initialise must run before any refit, because refitText reads testPaint and both bounds.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AutoSizeEditText extends AppCompatEditText {
    private Paint testPaint;
    private float minTextSize, maxTextSize;
    private final static float defaultMaxTextSize = 30,defaultMinTextSize = 10;

    public AutoSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every setText and append. The upper bound is re-read from the current text size each
     * time, so an earlier refit may have lowered it.
     */
    private void initialise() {
        testPaint = new Paint();
        testPaint.set(this.getPaint());
        //max size defaults to the initially specified text size unless it is too large
        maxTextSize = this.getTextSize() / getContext().getResources().getDisplayMetrics().scaledDensity;
        if(maxTextSize >= defaultMaxTextSize){
            maxTextSize = defaultMaxTextSize;
        }
        minTextSize = defaultMinTextSize;
    }

    /**
     * Starts at maxTextSize and steps down by 1. For example, a 300 px view with 10 px padding on
     * each side gives targetWidth 280, and with scaledDensity 2 the first test size is 30 × 2 = 60
     * px. A zero width, as before layout, returns without touching the size.
     */
    private void refitText(String text, int textWidth) {
        if (textWidth <= 0)
            return;
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

        float size = maxTextSize;
        float sp_int = getContext().getResources().getDisplayMetrics().scaledDensity;
        testPaint.setTextSize(size * sp_int);
        // shrink the text size step by step until the text fits the width
        while (size > minTextSize) {
            if (testPaint.measureText(text) <= targetWidth) {
                break; // Text fits.
            }
            size -= 1;
            // find the largest font size that does not cut off the top or bottom of the text
            Paint.FontMetrics fm = testPaint.getFontMetrics();
            // The height check uses the metrics of the paint still at the previous size. With view
            // height 150 and actualHeight 70, ratioHeight is about 2.14. Text 400 px wide against
            // 280 gives ratioWidth about 1.43, so the loop stops there.
            double actualHeight = Math.ceil(fm.descent - fm.top) + 2;
            float ratioHeight = (float) (this.getHeight() / actualHeight);
            float ratioWidth = testPaint.measureText(text) / targetWidth;
            // Stop when the height holds at least 1.75 lines and the text can wrap into the available lines
            if(ratioHeight >= 1.75 & ratioHeight >= ratioWidth){
                break;
            }
            // Never go below the minimum text size
            if(size <= minTextSize){
                size = minTextSize;
                break;
            }
            testPaint.setTextSize(size * sp_int);
        }
        // setTextSize(float) takes sp units, which is why size is applied and not size × sp_int.
        this.setTextSize(size);
    }

    @Override
    public void append(CharSequence text, int start, int lengthAfter) {
        initialise();
        super.append(text, start, lengthAfter);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        initialise();
        super.setText(text, type);
    }
    @Override
    protected void onTextChanged(CharSequence text, int lengthBefore, int lengthAfter, int length) {
        super.onTextChanged(text, lengthBefore, lengthAfter, length);
        this.refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Only a width change triggers a refit; a change in height alone keeps the current size.
        if (width != oldwidth)
            this.refitText(this.getText().toString(), width);
    }
}
