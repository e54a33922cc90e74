/* Stand-in for DiscreteScrollView's item transformer (the library isn't served here). */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 for the centred item, -1 or 1 for an item a whole width away. */
    void transformItem(View item, float position);
}
