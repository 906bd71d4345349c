/*
 * Holds only the preference key SKIP_VERSION, whose value the tests set to "true" or read back as
 * "false".
 */
package com.ralnevik.whatsplus;

import android.app.Activity;

public class SkipActivity extends Activity {
    public static final String SKIP_VERSION = "skip_version";
}
