/*
 * Reads the purchase from the launching intent's extras once in onCreate and keeps it in purchase
 * and type, which both click handlers use later. The type picks the theme colour and icon, and the
 * summary card is filled from the same extras. The pay button hands the checkbox state to pay,
 * which builds the payment address from those extras before opening the card payment page.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import others.BaseActivity;
import others.ResponseListener;

/**
 * The pay summary the pack screens open with the chosen purchase (type, options_*, details,
 * user_qty, creditcard_autorenew, tnc_forpayment): it shows the pack, quantity and price and the
 * pack's payment terms. Pay opens the card payment page with the purchase, whether it is to renew
 * automatically, and the page's address for the amount (the club price of the quantity).
 */
public class PaySummary extends BaseActivity implements ResponseListener {
	Bundle purchase;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		setContentView(R.layout.paysummary);
		setupToolbar(990001);
		setPageId(70000010);

		// Kept as a field because the terms button and pay read it after onCreate has returned.
		purchase = getIntent().getExtras();
		type = purchase.getString("type", "");
		// A type matched by no branch below, such as game or wc2018, keeps the blue-green colour
		// and game icon. travel and voice match by prefix, so any type starting with them counts,
		// while data must match exactly.
		int color = R.color.bluegreen, icon = R.drawable.icon_game_pack;
		if (type.startsWith("travel")) {
			color = R.color.orange2;
			icon = R.drawable.icon_travel_pack;
		} else if (type.equals("data")) {
			color = R.color.orange;
			icon = R.drawable.icon_data_pack;
		} else if (type.startsWith("voice")) {
			color = R.color.green;
			// Within the voice family, only voice_idd gets its own icon.
			icon = type.equals("voice_idd") ? R.drawable.idd_icon : R.drawable.icon_voice_pack;
		} else if (type.equals("entertainment") || type.equals("magazine") || type.equals("music")) {
			// The three entertainment-family types share one icon and differ only in colour.
			color = type.equals("entertainment") ? R.color.purple : type.equals("magazine") ? R.color.purple3 : R.color.bluegreen4;
			icon = R.drawable.icon_entertainment_pack;
		} else if (type.equals("sport")) {
			color = R.color.yellowgreen;
			icon = R.drawable.icon_sport;
		} else if (type.equals("education")) {
			color = R.color.blue;
			icon = R.drawable.icon_education_01;
		}
		setThemeColor(ContextCompat.getColor(this, color));
		refreshHeader();

		// The card is inflated without a parent and then appended to the screen's content
		// container.
		View summary = getLayoutInflater().inflate(R.layout.paysummary_content, null);
		((LinearLayout) findViewById(R.id.dynamic_linear_content_ll)).addView(summary);
		// The header bar takes the theme colour. In the body, literal backslash-n sequences in
		// details become line breaks, and the xx in the quantity text becomes user_qty, or 1 when
		// it is absent.
		TextView top = (TextView) summary.findViewById(R.id.content_top_tv);
		top.setText(R.string.paysummary_title);
		top.setBackgroundColor(ContextCompat.getColor(this, color));
		((ImageView) summary.findViewById(R.id.content_image)).setImageResource(icon);
		((TextView) summary.findViewById(R.id.content_tv)).setText(purchase.getString("details", "").replace("\\n", "\n") + "\n"
				+ getString(R.string.paysummary_quantity).replace("xx", purchase.getString("user_qty", "1")));
		// The club price shown here is the same value that pay sends as amount.
		showPrice(purchase.getString("options_cpprice"), purchase.getString("options_normalprice"));

		// Auto-renew is offered only for packs that renew by card
		final CheckBox autoRenew = (CheckBox) findViewById(R.id.paysummary_autorenew_checkbox);
		// The check ignores case, so YES also qualifies. Any other value leaves the box as the
		// layout sets it.
		if (purchase.getString("creditcard_autorenew", "").equalsIgnoreCase("yes")) showView(R.id.paysummary_autorenew_checkbox);

		findViewById(R.id.contentTncBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle page = new Bundle();
				// The pack's payment-terms address from the extras opens in the web view together
				// with the type.
				page.putString("target_url", purchase.getString("tnc_forpayment"));
				page.putString("type", type);
				openActivity(TNCWebview.class, page);
			}
		});
		findViewById(R.id.paysummary_payBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A checked box counts only while it is visible, so a pack that does not offer
				// auto-renew never requests it.
				pay(autoRenew.getVisibility() == View.VISIBLE && autoRenew.isChecked());
			}
		});
	}

	public void pay(boolean autoRenew) {
		// zh maps to chi, and every other language maps to eng.
		String lang = getLanguage().equalsIgnoreCase("zh") ? "chi" : "eng";
		// The copy keeps every purchase extra for the payment page, while the additions below
		// leave purchase itself unchanged.
		Bundle payment = new Bundle(purchase);
		// For example, lang eng, vascode V1, qty 2 and amount 30 give
		// payment_url?lang=eng&vascode=V1&qty=2&amount=30.
		payment.putString("target_url", getString(R.string.payment_url) + "?lang=" + lang
				+ "&vascode=" + purchase.getString("options_vascode") + "&qty=" + purchase.getString("user_qty")
				+ "&amount=" + purchase.getString("options_cpprice"));
		// Passed as the text true or false, not as a boolean extra.
		payment.putString("autorenew_checkboxResult", autoRenew ? "true" : "false");
		// The event is logged before the payment page opens.
		trackEvent("STORE-PAY", type);
		openActivity(PaymentCreditCardWebview.class, payment);
	}
}
