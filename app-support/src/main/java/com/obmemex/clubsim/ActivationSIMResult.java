/*
 * Shows the outcome of a SIM activation passed in the "active_mrt" and "active_result" extras.
 * Only a "fail" result changes the layout's text, and the single button closes the screen with a
 * fade.
 */
package com.obmemex.clubsim;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import others.BaseActivity;

public class ActivationSIMResult extends BaseActivity {

	public void setupResultView()
	{
		String activationSIM = "";
		String activationResult = "";
		try
		{
			// With no extras at all, the exception is logged and both values stay empty, so the
			// screen keeps its default text.
			Bundle bundle = this.getIntent().getExtras();
			activationSIM = bundle.getString("active_mrt");
			activationResult = bundle.getString("active_result");
		}
		catch(Exception ce)
		{
			log("get Bundle ", ce.toString()+"");
		}
		
		Button activationbox_resultBtn = (Button) findViewById(R.id.activationbox_resultBtn);
		TextView resultTV = (TextView) findViewById(R.id.activationbox_result_tv);
		
		if(activationResult.equalsIgnoreCase("fail"))
		{
			activationbox_resultBtn.setText(this.getResources().getString(R.string.dialog_ok_text));
			// The "xx" placeholder in the failure text is replaced with the submitted number, so
			// "xx" becomes, for example, "12345678".
			resultTV.setText(this.getResources().getString(R.string.activation_result_fail).replace("xx", activationSIM));
		}
		
		activationbox_resultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivationSIMResult.this.finish();
				ActivationSIMResult.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initWindow();
		this.setContentView(R.layout.activationboxresult);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		this.setupResultView();
	}
}
