/*
 * Shows the terms-of-service layout with a back button, and shows the navigation view only when
 * the "origin" extra names PreferencesActivity's class.
 */
package com.meldatro.btplayer.activities;

import android.os.Bundle;

import com.meldatro.btplayer.R;

public class TosActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDisplayNavigationView = getIntent().getStringExtra("origin").equals(PreferencesActivity.class.toString());
		mDisplayBackButton = true;
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.tos_activity, mContentFrameLayout);
	}
}
