/*
 * Checks only that LockTouchActivity, once set up, shows as its first content child a text view
 * holding the confirm_password string.
 */
package com.cymevel.appslock;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.d.appslock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockTouchActivityTest {

    @Test
    public void opensShowingTheConfirmPasswordDialog() {
        LockTouchActivity lockTouch = Robolectric.setupActivity(LockTouchActivity.class);

        ViewGroup content = lockTouch.findViewById(android.R.id.content);
        assertEquals(lockTouch.getString(R.string.confirm_password), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
