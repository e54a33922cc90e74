/*
 * Draws an endless glowing particle stream from the bottom-left corner of a React Native view.
 * Attaching the view, or laying it out with a new size, posts startBurningEffect. That runnable
 * stops any running ConfettiManagers and starts two new ones, each using this view as container,
 * particle generator and fade-out curve. The overridden requestLayout posts an explicit measure
 * and layout so that children of this view get sized.
 */
package hk.com.garmerel.clubsim.RNCSBurningEffectView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.PixelUtil;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.Random;

public class RNCSBurningEffectView extends FrameLayout implements ConfettoGenerator, Interpolator {
    public RNCSBurningEffectView(Context context) {
        this(context, null);
    }

    public RNCSBurningEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Filling the parent and posting the start means getHeight is read after a layout pass
        // rather than while it is still zero.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(startBurningEffect);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        // Run a measure + layout pass of the view's contents after requestLayout().
        post(measureAndLayout);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Restarting after a changed layout keeps the emitter positions tied to the current
        // height.
        if (changed)
            post(startBurningEffect);
    }

    @Override
    public Confetto generateConfetto(Random random) {
        // Each particle is a 2dp circle centred in a transparent square padded by the 4dp glow on
        // every side; at density 2 that is a 4px circle in a 20x20px bitmap.
        final float size = PixelUtil.toPixelFromDIP(2);
        final float shadowBlurRadius = PixelUtil.toPixelFromDIP(4);
        final Bitmap bitmap = Utils.createCircleBitmap(Color.parseColor("#be81ef"), (int) size);

        Bitmap shadowBitmap = Bitmap.createBitmap((int) (size + 2 * shadowBlurRadius), (int) (size + 2 * shadowBlurRadius), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shadowBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#d5a1ff"));
        // The OUTER blur paints only outside the circle's alpha, and its radius of 12 is in raw
        // pixels, not dp; the solid circle is drawn over it next.
        paint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.OUTER));
        c.drawBitmap(bitmap.extractAlpha(), shadowBlurRadius, shadowBlurRadius, paint);
        c.drawBitmap(bitmap, shadowBlurRadius, shadowBlurRadius, null);

        return new BitmapConfetto(shadowBitmap);
    }

    @Override
    public float getInterpolation(float input) {
        // Serves as the fade-out curve: full opacity for the first 67% of a particle's life, then
        // a straight fall to zero; input 0.835 gives 1 - 0.165 / 0.33 = 0.5, and input 1 gives 0.
        if (input >= 0.67f) {
            return 1 - (input - 0.67f) / 0.33f;
        }
        return 1;
    }

    private final Runnable measureAndLayout = () -> {
        // Measures with EXACTLY the current width and height so children fill the view's present
        // bounds.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    private final Runnable startBurningEffect = () -> {
        final float paddingLeft = PixelUtil.toPixelFromDIP(8);
        final float paddingBottom = PixelUtil.toPixelFromDIP(4);

        // Play 2 direction of confettis starting from bottom left.
        final ConfettiSource vertical = new ConfettiSource((int) (paddingLeft / 2), getHeight() - (int) paddingBottom, (int) (paddingLeft / 2), getHeight() - (int) paddingLeft - (int) paddingBottom);
        // The two sources cross at x = paddingLeft/2; at density 2 and height 100, the vertical
        // line runs at x=8 from y=92 up to 76, and this one runs at y=84 from x=0 to 16.
        final ConfettiSource horizontal = new ConfettiSource(0, getHeight() - (int) (paddingLeft / 2) - (int) paddingBottom, (int) paddingLeft, getHeight() - (int) (paddingLeft / 2) - (int) paddingBottom);

        // Terminating the previous managers first keeps repeated starts from stacking emitters.
        if (this.verticalConfettiManager != null)
            this.verticalConfettiManager.terminate();
        if (this.horizontalConfettiManager != null)
            this.horizontalConfettiManager.terminate();

        // Emits three particles a second with no initial burst and an effectively unlimited
        // emission duration, so particles flow until terminate is called; each lives 6 seconds,
        // drifting right and upward while a downward acceleration pulls it back.
        verticalConfettiManager = new ConfettiManager(getContext(), this, vertical, this).setNumInitialCount(0).setEmissionDuration(Long.MAX_VALUE).setEmissionRate(3.0f).setTTL(6000).setVelocityX(PixelUtil.toPixelFromDIP(5), PixelUtil.toPixelFromDIP(1.51)).setVelocityY(-PixelUtil.toPixelFromDIP((float) 8.66), PixelUtil.toPixelFromDIP(0.87)).setAccelerationY(PixelUtil.toPixelFromDIP(1)).enableFadeOut(this).animate();
        // The horizontal stream starts half a second after the vertical one. Ending the one it
        // replaces keeps two starts within that half second from leaving a stream running.
        postDelayed(
                () -> {
                    if (this.horizontalConfettiManager != null)
                        this.horizontalConfettiManager.terminate();
                    horizontalConfettiManager = new ConfettiManager(getContext(), this, horizontal, this).setNumInitialCount(0).setEmissionDuration(Long.MAX_VALUE).setEmissionRate(3.0f).setTTL(6000).setVelocityX(PixelUtil.toPixelFromDIP(5), PixelUtil.toPixelFromDIP(1.51)).setVelocityY(-PixelUtil.toPixelFromDIP((float) 8.66), PixelUtil.toPixelFromDIP(0.87)).setAccelerationY(PixelUtil.toPixelFromDIP(1)).enableFadeOut(this).animate();
                }, 500);
    };

    private ConfettiManager verticalConfettiManager;
    private ConfettiManager horizontalConfettiManager;
}
