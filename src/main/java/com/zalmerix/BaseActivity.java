package com.zalmerix;

import android.support.v4.app.FragmentActivity;

/**
 * Common superclass of the app's screens. The screens use the support library's fragment
 * manager, so it is a FragmentActivity; the lifecycle methods are left to the subclasses.
 */
public class BaseActivity extends FragmentActivity {
}
