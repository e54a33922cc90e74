/*
 * A CircleProgressView configured once in its constructor as a plain ring: no inner or outer
 * contour, rounded bar ends, and no value text or unit shown.
 */
package hk.com.garmerel.clubsim.RNCircularProgressView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

public class RNCircularProgressView extends CircleProgressView {
    public RNCircularProgressView(Context context) {
        this(context, null);
    }

    public RNCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOuterContourSize(0);
        setInnerContourSize(0);
        setBarStrokeCap(Paint.Cap.ROUND);
        setTextMode(TextMode.TEXT);
        setText(null);
        setUnitVisible(false);
    }
}
