package com.obmemex.clubsim;

/** Attribute sets read by the custom views, in the index order they read them. */
public final class ResourceIds {
    public static final class styleable {
        /** 0 count, 1 text, 2 html, 3 offset, 4 caseMode. */
        public static final int[] CSTextView = {R.attr.count, R.attr.text, R.attr.html, R.attr.offset, R.attr.caseMode};
    }
}
