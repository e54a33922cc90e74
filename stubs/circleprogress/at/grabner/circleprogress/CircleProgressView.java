/*
 * Stand-in for Circle-Progress-View's CircleProgressView (not served): a ring. The rim is the
 * whole circle, the bar the arc from the top, clockwise, for value / maxValue of it; each is drawn
 * with its own width, and with a sweep gradient of its colours at their positions (null: evenly
 * spread). Contours are thin circles outside and inside the ring; the middle shows the text, the
 * percentage or the value, after the text mode.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mOuterContourSize = 1, mInnerContourSize = 1;
    private int mBarWidth = 40, mRimWidth = 40;
    private Paint.Cap mBarStrokeCap = Paint.Cap.BUTT;
    private int[] mBarColors = {Color.BLUE}, mRimColors = {Color.LTGRAY};
    private float[] mBarPositions, mRimPositions;
    private float mMaxValue = 100, mValue;
    private TextMode mTextMode = TextMode.PERCENT;
    private String mText;
    private boolean mUnitVisible = true;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOuterContourSize(float size) { mOuterContourSize = size; invalidate(); }

    public void setInnerContourSize(float size) { mInnerContourSize = size; invalidate(); }

    public void setBarStrokeCap(Paint.Cap cap) { mBarStrokeCap = cap; invalidate(); }

    public void setTextMode(TextMode textMode) { mTextMode = textMode; invalidate(); }

    public void setText(String text) { mText = text; invalidate(); }

    public void setUnitVisible(boolean unitVisible) { mUnitVisible = unitVisible; invalidate(); }

    public void setBarWidth(int width) { mBarWidth = width; invalidate(); }

    public void setRimWidth(int width) { mRimWidth = width; invalidate(); }

    public void setBarColor(int... colors) { mBarColors = colors; invalidate(); }

    public void setBarPositions(float[] positions) { mBarPositions = positions; invalidate(); }

    public void setRimColors(int[] colors) { mRimColors = colors; invalidate(); }

    public void setRimPositions(float[] positions) { mRimPositions = positions; invalidate(); }

    public void setMaxValue(float maxValue) { mMaxValue = maxValue; invalidate(); }

    public void setValue(float value) { mValue = value; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - Math.max(mBarWidth, mRimWidth) / 2f - mOuterContourSize;
        RectF ring = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(mRimWidth);
        mPaint.setShader(gradient(cx, cy, mRimColors, mRimPositions));
        canvas.drawCircle(cx, cy, radius, mPaint);
        float sweep = mMaxValue > 0 ? 360 * Math.max(0, Math.min(mValue, mMaxValue)) / mMaxValue : 0;
        mPaint.setStrokeCap(mBarStrokeCap);
        mPaint.setStrokeWidth(mBarWidth);
        mPaint.setShader(gradient(cx, cy, mBarColors, mBarPositions));
        canvas.drawArc(ring, -90, sweep, false, mPaint);
        mPaint.setShader(null);
        mPaint.setColor(Color.BLACK);
        float halfRing = Math.max(mBarWidth, mRimWidth) / 2f;
        if (mOuterContourSize > 0) {
            mPaint.setStrokeWidth(mOuterContourSize);
            canvas.drawCircle(cx, cy, radius + halfRing + mOuterContourSize / 2, mPaint);
        }
        if (mInnerContourSize > 0) {
            mPaint.setStrokeWidth(mInnerContourSize);
            canvas.drawCircle(cx, cy, radius - halfRing - mInnerContourSize / 2, mPaint);
        }
        String text = mTextMode == TextMode.TEXT ? mText
                : mTextMode == TextMode.PERCENT ? Math.round(100 * mValue / mMaxValue) + (mUnitVisible ? "%" : "")
                : String.valueOf(Math.round(mValue));
        if (text != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(radius / 2);
            canvas.drawText(text, cx, cy + mPaint.getTextSize() / 3, mPaint);
        }
    }

    /** A sweep gradient starting at the top; one colour paints plain. */
    private static SweepGradient gradient(float cx, float cy, int[] colors, float[] positions) {
        int[] sweepColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        SweepGradient gradient = new SweepGradient(cx, cy, sweepColors, colors.length == 1 ? null : positions);
        android.graphics.Matrix rotation = new android.graphics.Matrix();
        rotation.setRotate(-90, cx, cy);
        gradient.setLocalMatrix(rotation);
        return gradient;
    }
}
