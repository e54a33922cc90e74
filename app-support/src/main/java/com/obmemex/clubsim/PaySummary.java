package com.obmemex.clubsim;

import others.BaseActivity;

/**
 * The pay summary the pack screens start with the chosen option. Its screen comes with the store
 * and purchase screens; the class is here so that the screens that start it compile.
 */
public class PaySummary extends BaseActivity {
}
