/*
 * Checks that finishActivities finishes every pushed activity of the given class, not only the top
 * one.
 */
package com.beltadex.magicen.adr.util;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @Test
    public void finishActivitiesClosesEveryActivityOfTheClass() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        ActivityStack.getInstance().push(first);
        ActivityStack.getInstance().push(second);

        // Both pushed activities are plain Activity instances, so both match.
        ActivityStack.getInstance().finishActivities(Activity.class);

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
