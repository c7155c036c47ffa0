/*
 * Robolectric tests that walk ApplyActivity's multi-page form one page at a time. They fill in or
 * leave out fields, click a page's buttons, and check field errors, toasts, the pager position and
 * the answers collected in ApplyActivity.hashMap. The helpers share one pattern: act on a view,
 * then idle the main looper so posted work and dialogs settle before the next assertion. Each fill
 * helper completes one page and presses next, so later tests chain them to reach a page. The
 * submit tests read what Portal.server recorded.
 */
package com.evrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

    ActivityController<ApplyActivity> controller;
    ApplyActivity activity;

    /**
     * Each test starts Portal, opens the sign-in screen, clicks its apply button and builds
     * ApplyActivity from the intent that click started, so the form opens as it does from sign-in.
     */
    @Before
    public void setUp() throws Exception {
        Portal.start();
        LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
        login.findViewById(R.id.applyButton).performClick();
        controller = Robolectric.buildActivity(ApplyActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as fragment transactions and work posted
        // by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a page by fragment class among the activity's fragments; a page not yet added fails
     * the test.
     */
    View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static String error(View page, int id) {
        CharSequence error = ((TextView) page.findViewById(id)).getError();
        // Null when the field shows no error, otherwise the error's text.
        return error == null ? null : error.toString();
    }

    void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** Opens the date picker from that field and picks a date. */
    void pickDate(View page, int id, int year, int month, int day) {
        click(page, id);
        // The field's click is expected to show the picker under the tag "date picker". The date
        // is set on its dialog and confirmed with the positive button, as a user would.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("date picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * The offset of one skips the blank first row of a spinner with no default, so item 0 is the
     * first real entry; the financial test relies on getSelectedItem being null before any pick.
     */
    void pick(View page, int id, int item) {
        ((Spinner) page.findViewById(id)).setSelection(item + 1);
        idle();
    }

    void fillBusiness() {
        View page = page(BusinessInformationFragment.class);
        type(page, R.id.companyNameEditText, "Acme Co");
        type(page, R.id.addressEditText, "1 Main St");
        type(page, R.id.cityEditText, "Springfield");
        type(page, R.id.stateEditText, "IL");
        type(page, R.id.zipEditText, "62701");
        type(page, R.id.companyPhEditText, "5555550123");
        // Month 2 is March, since months count from 0, so the page shows 03/09/2015.
        pickDate(page, R.id.formDateEditText, 2015, 2, 9);
        click(page, R.id.nextButton);
    }


    /** Types the text key by key at the cursor, as a keyboard does. */
    static void typeKeys(View page, int id, String keys) {
        for (char key : keys.toCharArray()) {
            Editable text = ((EditText) page.findViewById(id)).getText();
            // The text is read again for each key because a watcher may rewrite it between keys.
            // The selection end is −1 when there is no cursor, so Math.max puts the key at the
            // start instead.
            text.insert(Math.max(0, Selection.getSelectionEnd(text)), String.valueOf(key));
        }
    }

    void fillFinancial() {
        View page = page(FinancialInformationFragment.class);
        type(page, R.id.stateTaxIdEditText, "123456789");
        type(page, R.id.cashNeddedEditText, "50000");
        // Month 0 is January: the field becomes 01/31/2027.
        pickDate(page, R.id.cashNeededByEditText, 2027, 0, 31);
        type(page, R.id.creditCardVolumeEditText, "20000");
        type(page, R.id.revenueEditText, "400000");
        type(page, R.id.perOwnershipEditText, "60");
        pick(page, R.id.businessLocationSpinner, 1);
        click(page, R.id.nextButton);
    }

    void fillPersonal() {
        View page = page(PersonalInformationFragment.class);
        type(page, R.id.fullNameEditText, "Jane Roe");
        type(page, R.id.homeAddEditText, "2 Oak St");
        type(page, R.id.cityLocEditText, "Springfield");
        type(page, R.id.stateLocEditText, "IL");
        type(page, R.id.zipCodeEditText, "62704");
        type(page, R.id.SSNEditText, "123456789");
        type(page, R.id.homePhoneEditText, "5555550199");
        pickDate(page, R.id.dobEditText, 1980, 4, 1);
        // Item 0 of the residence spinner; the personal test picks item 1 and expects Rent.
        pick(page, R.id.residenceOwnSpinner, 0);
        click(page, R.id.nextButton);
    }

    /** Draws a stroke across the signature pad. */
    static void sign(View page) {
        SignaturePad pad = (SignaturePad) page.findViewById(R.id.signature_pad);
        // Ten moves 20 ms apart step the point 15 right and 8 down each, from 10,10 to 160,90,
        // where the stroke lifts at 240 ms.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 160, 90, 0));
    }

    void fillFinalizeAndSubmit() {
        View page = page(FinalizeFragment.class);
        type(page, R.id.cellPhoneEditText, "5555550142");
        type(page, R.id.emailEditText, "jane@example.com");
        ((SwitchCompat) page.findViewById(R.id.termsSwitch)).setChecked(true);
        sign(page);
        click(page, R.id.submitButton);
    }

    Map<String, String> lastApplication(int before) throws Exception {
        // Waits until the server has recorded one more application than before and the latest
        // alert is no longer the progress dialog, so the app has also handled the answer.
        Portal.idleUntil(() -> Portal.server.applications.size() > before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The newest recorded application, as a map from field name to value.
        return Portal.server.applications.get(Portal.server.applications.size() - 1);
    }

    @Test
    public void businessPageChecksStoresAndMovesOn() {
        View page = page(BusinessInformationFragment.class);
        // The bank-verify holder shows on the first page and is hidden on the next.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.takeVerifyHolder).getVisibility());
        click(page, R.id.nextButton);
        // An empty page is refused with a field error and a toast.
        assertEquals("This field must not be empty", error(page, R.id.companyNameEditText));
        assertEquals("Please provide all necessary details", ShadowToast.getTextOfLatestToast());
        type(page, R.id.companyNameEditText, "Acme Co");
        type(page, R.id.addressEditText, "1 Main St");
        type(page, R.id.cityEditText, "Springfield");
        type(page, R.id.stateEditText, "IL");
        type(page, R.id.zipEditText, "6270");
        click(page, R.id.nextButton);
        assertEquals("Zip must be 5 digits long", error(page, R.id.zipEditText));
        type(page, R.id.zipEditText, "62701");
        click(page, R.id.nextButton);
        // Every field but the date is valid, yet the pager stays on page 0.
        assertEquals(0, activity.pager.getCurrentItem());
        pickDate(page, R.id.formDateEditText, 2015, 2, 9);
        assertEquals("03/09/2015", ((TextView) page.findViewById(R.id.formDateEditText)).getText().toString());
        type(page, R.id.companyPhEditText, "555555012");
        click(page, R.id.nextButton);
        assertEquals("Phone must be 10 digits", error(page, R.id.companyPhEditText));
        type(page, R.id.companyPhEditText, "5555550123");
        click(page, R.id.nextButton);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.takeVerifyHolder).getVisibility());
        // The page stores its eight answers; the website, left untyped, is stored as an empty
        // string.
        assertEquals(8, ApplyActivity.hashMap.size());
        assertEquals("Acme Co", ApplyActivity.hashMap.get("cname"));
        assertEquals("03/09/2015", ApplyActivity.hashMap.get("cest"));
        assertEquals("", ApplyActivity.hashMap.get("cwebsite"));

        activity.pager.setCurrentItem(0);
        // Back on the first page finishes the activity.
        click(page, R.id.backButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void financialPageNeedsLocationAndMirrorsOwnership() {
        fillBusiness();
        View page = page(FinancialInformationFragment.class);
        Spinner location = (Spinner) page.findViewById(R.id.businessLocationSpinner);
        SeekBar bar = (SeekBar) page.findViewById(R.id.businessPerSeekBar);
        EditText share = (EditText) page.findViewById(R.id.perOwnershipEditText);
        // Typing into the percentage field moves the seek bar, and moving the bar rewrites the
        // field. A typed 150 is held to 100 in both.
        typeKeys(page, R.id.perOwnershipEditText, "50");
        assertEquals("50", share.getText().toString());
        assertEquals(50, bar.getProgress());
        bar.setProgress(35);
        assertEquals("35", share.getText().toString());
        share.setText("");
        typeKeys(page, R.id.perOwnershipEditText, "150");
        assertEquals("100", share.getText().toString());
        assertEquals(100, bar.getProgress());

        type(page, R.id.stateTaxIdEditText, "12345678");
        click(page, R.id.nextButton);
        assertEquals("Tax Id must be 9 digits", error(page, R.id.stateTaxIdEditText));
        type(page, R.id.stateTaxIdEditText, "123456789");
        type(page, R.id.cashNeddedEditText, "50000");
        pickDate(page, R.id.cashNeededByEditText, 2027, 0, 31);
        type(page, R.id.creditCardVolumeEditText, "20000");
        type(page, R.id.revenueEditText, "400000");
        // Every field but the location is valid and the spinner still shows no item, so the pager
        // stays on page 1.
        click(page, R.id.nextButton);
        assertNull(location.getSelectedItem());
        assertEquals(1, activity.pager.getCurrentItem());
        pick(page, R.id.businessLocationSpinner, 1);
        click(page, R.id.nextButton);
        assertEquals(2, activity.pager.getCurrentItem());
        // Seven new answers on top of the first page's eight make 15.
        assertEquals(15, ApplyActivity.hashMap.size());
        assertEquals("Leased", ApplyActivity.hashMap.get("biz_type"));
        assertEquals("01/31/2027", ApplyActivity.hashMap.get("date_needed"));
        assertEquals("100", ApplyActivity.hashMap.get("share_per"));

        activity.pager.setCurrentItem(1);
        // Back on a later page returns one page and shows the bank-verify holder again.
        click(page, R.id.backButton);
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.takeVerifyHolder).getVisibility());
    }

    @Test
    public void personalPageChecksStoresAndMovesOn() {
        fillBusiness();
        fillFinancial();
        View page = page(PersonalInformationFragment.class);
        type(page, R.id.fullNameEditText, "Jane Roe");
        type(page, R.id.homeAddEditText, "2 Oak St");
        type(page, R.id.cityLocEditText, "Springfield");
        type(page, R.id.stateLocEditText, "IL");
        type(page, R.id.zipCodeEditText, "627");
        // Zip, Social Security number and home phone are each checked by length before the page
        // moves on.
        click(page, R.id.nextButton);
        assertEquals("Zip must be 5 digits long", error(page, R.id.zipCodeEditText));
        type(page, R.id.zipCodeEditText, "62704");
        type(page, R.id.SSNEditText, "12345678");
        click(page, R.id.nextButton);
        assertEquals("Social Security Number must be 9 digits", error(page, R.id.SSNEditText));
        type(page, R.id.SSNEditText, "123456789");
        pickDate(page, R.id.dobEditText, 1980, 4, 1);
        type(page, R.id.homePhoneEditText, "55555501");
        click(page, R.id.nextButton);
        assertEquals("Phone must be 10 digits", error(page, R.id.homePhoneEditText));
        type(page, R.id.homePhoneEditText, "5555550199");
        click(page, R.id.nextButton);
        assertEquals(2, activity.pager.getCurrentItem());
        pick(page, R.id.residenceOwnSpinner, 1);
        click(page, R.id.nextButton);
        assertEquals(3, activity.pager.getCurrentItem());
        // Nine more answers bring the total to 24.
        assertEquals(24, ApplyActivity.hashMap.size());
        assertEquals("Rent", ApplyActivity.hashMap.get("res_type"));
        assertEquals("05/01/1980", ApplyActivity.hashMap.get("birth_date"));

        activity.pager.setCurrentItem(2);
        click(page, R.id.backButton);
        assertEquals(1, activity.pager.getCurrentItem());
    }

    @Test
    public void finalizeChecksTermsAndSignatureThenSubmits() throws Exception {
        fillBusiness();
        fillFinancial();
        fillPersonal();
        View page = page(FinalizeFragment.class);
        SwitchCompat terms = (SwitchCompat) page.findViewById(R.id.termsSwitch);
        // A submit with the terms switch off is refused with the terms toast.
        click(page, R.id.submitButton);
        assertEquals("Please accept the Terms And Conditions to proceed", ShadowToast.getTextOfLatestToast());

        click(page, R.id.viewTemsTextView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.terms_and_conditions), shadowOf(dialog).getMessage().toString());
        // The terms dialog's positive button turns the switch on, and its negative button turns it
        // off.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(terms.isChecked());
        click(page, R.id.viewTemsTextView);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(terms.isChecked());
        terms.setChecked(true);

        type(page, R.id.cellPhoneEditText, "5555550142");
        type(page, R.id.emailEditText, "jane@example.com");
        click(page, R.id.submitButton);
        // Cell phone and email are filled but the pad is empty, so the submit is refused.
        assertEquals("Please provide all necessary details", ShadowToast.getTextOfLatestToast());
        sign(page);
        assertTrue(page.findViewById(R.id.clear_button).isEnabled());
        // Clear empties the pad and disables itself until the next stroke.
        click(page, R.id.clear_button);
        assertFalse(page.findViewById(R.id.clear_button).isEnabled());
        assertTrue(((SignaturePad) page.findViewById(R.id.signature_pad)).isEmpty());
        sign(page);
        type(page, R.id.cellPhoneEditText, "555555014");
        // The toast record is reset so the next assertion sees a toast made by this submit, not
        // the earlier one with the same text.
        ShadowToast.reset();
        click(page, R.id.submitButton);
        assertEquals("Phone must be 10 digits", error(page, R.id.cellPhoneEditText));
        assertEquals("Please provide all necessary details", ShadowToast.getTextOfLatestToast());

        int before = Portal.server.applications.size();
        type(page, R.id.cellPhoneEditText, "5555550142");
        click(page, R.id.submitButton);
        Map<String, String> application = lastApplication(before);
        // The sent form holds all 28 answers of the four pages.
        assertEquals(28, application.size());
        assertEquals("Acme Co", application.get("cname"));
        assertEquals("Leased", application.get("biz_type"));
        assertEquals("Jane Roe", application.get("full_name"));
        assertEquals("5555550142", application.get("user_cell"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you, Jane Roe. The application of Acme Co was received.", shadowOf(done).getMessage().toString());
        // Confirming the closing dialog finishes the activity.
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finalizeWithoutConnectionKeepsTheFormToSendAgain() throws Exception {
        fillBusiness();
        fillFinancial();
        fillPersonal();
        // The fill and submit run inside Portal.offline, and the test waits there for the failure
        // toast.
        Portal.offline(() -> {
            fillFinalizeAndSubmit();
            Portal.idleUntil(() -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // After the failure the progress dialog is gone and the form stays open, so the same
        // answers can be sent again once the connection returns.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        int before = Portal.server.applications.size();
        click(page(FinalizeFragment.class), R.id.submitButton);
        assertEquals("Acme Co", lastApplication(before).get("cname"));
    }

    @Test
    public void rotationKeepsTheAnswers() throws Exception {
        fillBusiness();
        fillFinancial();
        // Rebuilds the activity as a rotation would, with two pages already filled.
        controller.recreate();
        activity = controller.get();
        idle();
        // No log line may hold the tax id typed before the rotation.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("123456789")));
        // The pager comes back on the third page.
        assertEquals(2, activity.pager.getCurrentItem());
        fillPersonal();
        int before = Portal.server.applications.size();
        fillFinalizeAndSubmit();
        Map<String, String> application = lastApplication(before);
        assertEquals("Acme Co", application.get("cname"));
        // The tax id typed before the rotation still reaches the server.
        assertEquals("123456789", application.get("taxid"));
    }

    @Test
    public void verifyBankOpensTheBankPage() {
        activity.findViewById(R.id.verifyBankButton).performClick();
        // The bank button starts WebViewActivity with the page address in the web_url extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.decisionlogic.com/YOUR_DECISIONLOGIC_ID", intent.getStringExtra("web_url"));
    }
}
