/* Stand-in for DiscreteScrollView's ScaleTransformer (the library isn't served here): shrinks items away from the centre. */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - MIN_SCALE) * Math.abs(position);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        public ScaleTransformer build() {
            return new ScaleTransformer();
        }
    }
}
