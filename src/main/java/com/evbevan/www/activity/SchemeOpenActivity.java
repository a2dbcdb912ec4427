/*
 * Declares an activity that adds nothing to BaseActivity; creating it runs only the inherited
 * setup.
 */
package com.evbevan.www.activity;

import android.os.Bundle;

import com.evbevan.www.global.BaseActivity;

public class SchemeOpenActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
