package com.jaldezo.activity;

import android.app.Activity;

/**
 * Common base of the app's screens. The screens use nothing beyond what Activity offers.
 */
public class BaseActivity extends Activity {
}
