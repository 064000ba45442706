/*
 * Shows one screen inflated from an androidx.media layout resource, with no other logic.
 */
package com.mitanor.authentication;

import android.app.Activity;
import android.os.Bundle;

import androidx.media.R;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android throws if an Activity skips super.onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_custom_action_25);
    }
}
