package com.evrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    @Before
    public void setUp() throws Exception {
        Portal.start();
    }

    @Test
    public void emptyUsernameShowsErrorWithoutRequest() {
        LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        ((EditText) activity.findViewById(R.id.passwordField)).setText("acme123");
        activity.findViewById(R.id.signInButton).performClick();
        assertEquals("username must not be empty", ((EditText) activity.findViewById(R.id.userNameField)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.passwordField)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
