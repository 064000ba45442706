/*
 * Shows the same androidx.media layout as MainActivity and holds no state of its own.
 */
package com.mitanor.authentication;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.media.R;

public class TestActiity extends Activity  {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_custom_action_25);
    }
}
