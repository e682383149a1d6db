/*
 * Shows the activity_myaddress layout and sets a font loaded from assets/fonts/font_f.ttf on its
 * three text views.
 */
package com.jalvenex.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.jalvenex.R;

public class MyAddressActivity extends FragmentActivity{
	
	private TextView oldpd_tv;
	private TextView newpd_tv;
	private TextView newpdagain_tv;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_myaddress);
		// The Typeface is created once and shared by all three views.
		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/font_f.ttf");
		oldpd_tv = (TextView) findViewById(R.id.oldpd_tv);
		newpd_tv = (TextView) findViewById(R.id.newpd_tv);
		newpdagain_tv = (TextView) findViewById(R.id.newpdagain_tv);
		oldpd_tv.setTypeface(customFont);
		newpd_tv.setTypeface(customFont);
		newpdagain_tv.setTypeface(customFont);
		
	}

}
