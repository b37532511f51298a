/*
 * Shows the string passed in the launching intent's "data" extra in a typesetting view from this
 * screen's layout, logging it first.
 */
package com.jaldezo.activity;

import android.os.Bundle;
import android.util.Log;

import com.sun.oxford.R;
import com.sun.paiban.MyTypesettingView;

public class ActivityPaiban extends BaseActivity {

	MyTypesettingView mMyTypesettingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paiban);
		
		mMyTypesettingView = (MyTypesettingView)findViewById(R.id.explain);
		
		// If the caller set no "data" extra this is null, and that null is both logged and handed
		// to setData unchanged.
		String datas = getIntent().getStringExtra("data");
		Log.e("data","data:" + datas);
		mMyTypesettingView.setData(datas,0);
	}
}
