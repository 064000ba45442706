/*
 * Launches each screen through Robolectric and checks that the first child of the
 * android.R.id.content view is a FrameLayout.
 */
package com.mitanor.authentication;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void assertOpensWithLayout(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // getChildAt(0) gives null when no view was set, and null fails the instanceof check.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void mainActivityOpensWithItsLayout() {
        assertOpensWithLayout(MainActivity.class);
    }

    @Test
    public void testActiityOpensWithItsLayout() {
        assertOpensWithLayout(TestActiity.class);
    }
}
