/*
 * The app's root screen, which React Native hosts the JavaScript app in; an "ll_msg_in"
 * notification opens it (CS86EasyModule).
 */
package hk.com.garmerel.clubsim;

import android.app.Activity;

public class MainActivity extends Activity {
}
