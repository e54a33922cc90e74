/*
 * Stand-in for the number-porting (MNP) screen, a Flutter screen whose engine can't run here: it
 * shows what it was opened with (token, lang and the optional route and msisdn) and a Done button.
 * Leaving it, by Done or Back, hands the target page back to its opener: the name of the route it
 * was opened on ("home" without one) and, when it was given one, the msisdn as the id.
 */
package hk.com.garmerel.clubsim.MNP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FlutterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent opened = getIntent();
        Intent target = new Intent().putExtra("name", opened.hasExtra("route") ? opened.getStringExtra("route") : "home");
        if (opened.hasExtra("msisdn")) {
            target.putExtra("id", opened.getStringExtra("msisdn"));
        }
        setResult(RESULT_OK, target);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("MNP " + opened.getExtras());
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finish());
        page.addView(text);
        page.addView(done);
        setContentView(page);
    }
}
