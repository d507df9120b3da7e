/*
 * Shows a CallShowLayout, initialised with initView(true), as the activity's whole content.
 */
package com.mivinex.call.theme;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallShowLayout callShowLayout = new CallShowLayout(this);
		callShowLayout.initView(true);
		
		setContentView(callShowLayout);
	}
}
