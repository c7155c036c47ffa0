/*
 * Drives the login screen under Robolectric against the local portal server that Portal.start
 * launches once per JVM and points LogInActivity.API_STRING at. Each test builds the activity,
 * fills fields through type and clicks a button. It then either checks field errors at once, or
 * pumps the main looper with Portal.idleUntil until a dialog message, a toast or the activity
 * finishing shows that the asynchronous answer has been handled. Default shared preferences are
 * read directly to see what login stores or removes, and follow-on screens are checked through the
 * intent the shadow activity records.
 */
package com.evrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    /**
     * Same default preferences the app uses, since both come from the one application context;
     * tests seed and inspect keys here.
     */
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built so the base URL already names the local server;
        // later calls reuse the running server.
        Portal.start();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void type(AppCompatActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Gives null when no error is set, so untouched fields can be checked with assertNull.
     */
    static String error(AppCompatActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static String dialogText(AppCompatActivity activity, String tag) {
        // Throws if no fragment with that tag exists yet, and the exception leaves idleUntil at
        // once instead of being retried.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // String.valueOf turns a missing message into the text null, so an equals check against
        // the expected text just keeps waiting.
        return String.valueOf(shadowOf((ProgressDialog) dialog).getMessage());
    }

    @Test
    public void emptyUsernameShowsErrorWithoutRequest() {
        LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        type(activity, R.id.passwordField, "acme123");
        activity.findViewById(R.id.signInButton).performClick();
        assertEquals("username must not be empty", error(activity, R.id.userNameField));
        assertNull(error(activity, R.id.passwordField));
        // No alert dialog fragment means validation stopped the attempt before any request was
        // sent.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alertDialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInRefusesWrongPasswordAndOpensDashboardForRightOne() throws Exception {
        final LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        activity.findViewById(R.id.signInButton).performClick();
        assertEquals("username must not be empty", error(activity, R.id.userNameField));
        assertEquals("password must not be empty", error(activity, R.id.passwordField));

        // A stale userId is seeded so the check after the refused attempt proves a wrong password
        // removes it rather than merely not writing one.
        preferences.edit().putString("userId", "earlier").commit();
        type(activity, R.id.userNameField, "acme");
        type(activity, R.id.passwordField, "wrong");
        activity.findViewById(R.id.signInButton).performClick();
        // The server's answer arrives off the main thread, so the looper is run repeatedly, up to
        // 10 seconds, until the dialog shows the refusal.
        Portal.idleUntil(() -> dialogText(activity, "alertDialog").equals("Wrong username or password"));
        assertFalse(preferences.contains("userId"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.passwordField, "acme123");
        activity.findViewById(R.id.signInButton).performClick();
        // A successful login finishes the activity, so isFinishing signals that the whole
        // response, including the stored userId and toast, has been handled.
        Portal.idleUntil(activity::isFinishing);
        assertEquals("acme", preferences.getString("userId", ""));
        assertEquals("Welcome, acme", ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithoutConnectionSaysSoAndKeepsTheSavedKeys() throws Exception {
        final LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        // Set to true before the attempt so the later check shows that a failed connection leaves
        // it in place.
        preferences.edit().putBoolean("autoLogIn", true).commit();
        type(activity, R.id.userNameField, "acme");
        type(activity, R.id.passwordField, "acme123");
        // Portal.offline stops the server and restarts it on the same port in a finally block, so
        // later tests still reach it even if this wait times out.
        Portal.offline(() -> {
            activity.findViewById(R.id.signInButton).performClick();
            Portal.idleUntil(() -> dialogText(activity, "alertDialog").equals("Something went wrong. Please try again"));
            return null;
        });
        assertTrue(preferences.getBoolean("autoLogIn", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsTheNextStart() throws Exception {
        final LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        type(activity, R.id.userNameField, "bolt");
        type(activity, R.id.passwordField, "bolt123");
        ((SwitchCompat) activity.findViewById(R.id.switch1)).setChecked(true);
        activity.findViewById(R.id.signInButton).performClick();
        Portal.idleUntil(activity::isFinishing);
        assertTrue(preferences.getBoolean("autoLogIn", false));

        // A fresh instance reads what the first one stored, showing that remember me restores the
        // switch, username and password on the next start.
        LogInActivity next = Robolectric.setupActivity(LogInActivity.class);
        assertTrue(((SwitchCompat) next.findViewById(R.id.switch1)).isChecked());
        assertEquals("bolt", ((EditText) next.findViewById(R.id.userNameField)).getText().toString());
        assertEquals("bolt123", ((EditText) next.findViewById(R.id.passwordField)).getText().toString());
    }

    @Test
    public void forgotPasswordAsksThePortal() throws Exception {
        LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        activity.findViewById(R.id.forgotTextView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the recorded intent so the forgot password screen receives exactly what
        // LogInActivity sent.
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        forgot.findViewById(R.id.resetButton).performClick();
        assertEquals("username must not be empty", error(forgot, R.id.forgotUserNameField));

        type(forgot, R.id.forgotUserNameField, "nobody");
        forgot.findViewById(R.id.resetButton).performClick();
        Portal.idleUntil(() -> dialogText(forgot, "alertDialog").equals("No account named nobody"));

        type(forgot, R.id.forgotUserNameField, "acme");
        forgot.findViewById(R.id.resetButton).performClick();
        // The expected text is the receiver of equals so a null latest toast yields false and the
        // wait continues instead of throwing.
        Portal.idleUntil(() -> "A reset link was sent to the email of acme".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneLinkDials() {
        LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        activity.findViewById(R.id.callPhoneTextView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:5555550100", intent.getDataString());
    }

    @Test
    public void chatOpensTheChatPage() {
        LogInActivity activity = Robolectric.setupActivity(LogInActivity.class);
        activity.findViewById(R.id.chatImageView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // API_STRING was replaced by Portal.start, so the expected URL points at the local server.
        assertEquals(LogInActivity.API_STRING + "test.php", intent.getStringExtra("web_url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The cast holds only while the WebView is the first child of the content frame.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LogInActivity.API_STRING + "test.php", shadowOf(view).getLastLoadedUrl());
    }
}
