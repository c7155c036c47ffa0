/*
 * Robolectric tests of DashboardActivity against the Portal test server. Each test stores the
 * signed-in account id in the default shared preferences, builds the activity, and drives its two
 * sliding menus, its dashboard, rewards and funds screens, and their dialogs. Screens load their
 * data after they appear, so the helpers wait through Portal.idleUntil on what the screen shows:
 * the current fragment, a filled text view, and no loading dialog left. The account id chosen
 * decides which account the server answers for. Several tests run part of a flow inside
 * Portal.offline or Portal.held.
 */
package com.evrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.font.FontAwesome;
import com.evrevel.android.helper.ProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    SharedPreferences preferences;
    ActivityController<DashboardActivity> controller;
    DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the Portal test server before each test, and keeps the default preferences, where
        // the activity reads userId and autoLogIn.
        Portal.start();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the dashboard as sign-in leaves it, and waits for that user's data. */
    void open(String user) throws Exception {
        preferences.edit().putString("userId", user).commit();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
        // Ready means the dashboard fragment shows a filled paid-status text and no dialog
        // fragment remains.
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
    }

    Fragment current() {
        // The screen now in the fragment placeholder; menu taps swap it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    /** Waits until that fragment is shown, its loading dialog gone and that view filled. */
    void waitForData(final Class<?> type, final int id) throws Exception {
        // All three must hold together: a fragment of that class is current and has a view, the
        // given text view is not empty, and no DialogFragment is left. Loading dialogs are dialog
        // fragments that close when the data arrives.
        Portal.idleUntil(() -> type.isInstance(current()) && current().getView() != null
                && ((TextView) current().getView().findViewById(id)).length() > 0
                && activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    static int resource(android.graphics.drawable.Drawable drawable) {
        // The resource a drawable was made from, so icons and backgrounds can be compared by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    ListView menuList() {
        // The left menu lives on the static SLIDINGMENU, not among the activity's own views.
        return (ListView) DashboardActivity.SLIDINGMENU.getMenu().findViewById(R.id.dashboargListView);
    }

    void tapMenuRow(int position) {
        // Idles first so the menu list has laid out its rows, then taps the row and idles so the
        // resulting fragment transaction runs.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = menuList();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int rowColour(int position) {
        // Row backgrounds are ColorDrawables, so the test compares their ARGB values.
        return ((ColorDrawable) menuList().getChildAt(position).getBackground()).getColor();
    }

    @Test
    public void dashboardShowsTheDerivedAccount() throws Exception {
        open("acme");
        ProgressWheel wheel = (ProgressWheel) current().getView().findViewById(R.id.pw_spinner);
        // 67% is the wheel's text and 241 degrees its arc: 0.67 × 360 = 241.2.
        assertEquals("67%", ReflectionHelpers.getField(wheel, "text"));
        assertEquals(241, (int) ReflectionHelpers.getField(wheel, "progress"));
        assertEquals("Paid", text(R.id.paidUnpaidText));
        TextView status = (TextView) current().getView().findViewById(R.id.paidUnpaidText);
        // Paid shows a check icon at the left of the status.
        assertEquals(R.drawable.glyphicons_152_check, resource(status.getCompoundDrawables()[0]));
        // Two payments remain, and the next is due on the date the server gives.
        assertEquals("2", text(R.id.remainingPayTextView));
        assertEquals("2027-01-01", text(R.id.nextPayTextView));
        assertEquals("12000", text(R.id.pointsEarnTextView));
        assertEquals("$1000.00", text(R.id.currBalanceTextView));
        ListView schedule = (ListView) current().getView().findViewById(R.id.paymentScheduleList);
        // Six scheduled payments; the first, 500 dollars, has the green status background.
        assertEquals(6, schedule.getAdapter().getCount());
        View row = schedule.getAdapter().getView(0, null, schedule);
        assertEquals("$500.00", ((TextView) row.findViewById(R.id.payeTablePayment)).getText().toString());
        assertEquals(R.drawable.green_button_selector, resource(row.findViewById(R.id.payTableStatus).getBackground()));
        // The loading dialog is removed once the data is shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loadingScreen"));
    }

    @Test
    public void menusSwapScreensAndBackClosesThemFirst() throws Exception {
        open("acme");
        View left = DashboardActivity.SLIDINGMENU.getMenu();
        View right = DashboardActivity.SLIDINGMENU.getSecondaryMenu();
        activity.findViewById(R.id.menuImage).performClick();
        assertEquals(View.VISIBLE, left.getVisibility());
        // Back closes an open menu first instead of leaving the screen.
        activity.onBackPressed();
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
        activity.findViewById(R.id.settingsImage).performClick();
        assertTrue(DashboardActivity.SLIDINGMENU.isSecondaryMenuShowing());
        assertEquals(View.VISIBLE, right.getVisibility());
        activity.onBackPressed();
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());

        activity.findViewById(R.id.menuImage).performClick();
        // Row 0 opens rewards and closes the menu.
        tapMenuRow(0);
        waitForData(FragmentRewards.class, R.id.pointsEarnTextView);
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
        Fragment rewards = current();
        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(0);
        // Tapping the row of the screen already shown keeps the same fragment instance.
        assertSame(rewards, current());
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());

        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(1);
        waitForData(FragmentFunds.class, R.id.eligibleText);
        // Funds on top of rewards leaves two back-stack entries, so back returns to rewards.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(current() instanceof FragmentRewards);
        // The row colours follow the screen again: the rewards row takes 0x20000000 and the funds
        // row 0xFF454E59.
        assertEquals(0x20000000, rowColour(0));
        assertEquals(0xFF454E59, rowColour(1));

        activity.findViewById(R.id.menuImage).performClick();
        activity.findViewById(R.id.dashTextView).performClick();
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
        // The dashboard entry empties the back stack instead of adding to it.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
    }

    @Test
    public void similarAccountReloadsTheScreenForIt() throws Exception {
        open("acme");
        ListView accounts = (ListView) DashboardActivity.SLIDINGMENU.getSecondaryMenu().findViewById(R.id.accountsListView);
        // The right menu lists the one other account.
        assertEquals(1, accounts.getAdapter().getCount());
        openFromMenu(1, FragmentFunds.class, R.id.eligibleText);
        // Switching accounts stores the new id in userId and reloads the screen now shown, here
        // funds, which then reads not eligible.
        switchAccount(FragmentFunds.class, R.id.eligibleText);
        assertEquals("acmewest", preferences.getString("userId", ""));
        assertEquals(activity.getString(R.string.eligible_not), text(R.id.eligibleText));
        openFromMenu(0, FragmentRewards.class, R.id.pointsEarnTextView);
        switchAccount(FragmentRewards.class, R.id.pointsEarnTextView);
        ViewGroup placeholder = (ViewGroup) activity.findViewById(R.id.fragment_placeholder);
        // Each back pops one screen. Exactly one child stays in the placeholder, and the screen
        // popped to reloads for the account now active.
        while (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.onBackPressed();
            assertEquals(1, placeholder.getChildCount());
            waitForData(current().getClass(), current() instanceof FragmentFunds ? R.id.eligibleText : R.id.pointsEarnTextView);
        }
        assertTrue(current() instanceof FragmentDashBoard);
        // The dashboard now shows the other account: unpaid, 800 points, and six status colours in
        // schedule order.
        assertEquals("Unpaid", text(R.id.paidUnpaidText));
        assertEquals("800", text(R.id.pointsEarnTextView));
        TextView status = (TextView) current().getView().findViewById(R.id.paidUnpaidText);
        assertEquals(R.drawable.glyphicons_153_unchecked, resource(status.getCompoundDrawables()[0]));
        ListView schedule = (ListView) current().getView().findViewById(R.id.paymentScheduleList);
        int[] colours = {R.drawable.green_button_selector, R.drawable.red_button_selector, R.drawable.yellow_button_selector,
                R.drawable.unpaid_button_selector, R.drawable.yellow_button_selector, R.drawable.blue_button_selector};
        for (int i = 0; i < colours.length; i++) {
            View row = schedule.getAdapter().getView(i, null, schedule);
            assertEquals(colours[i], resource(row.findViewById(R.id.payTableStatus).getBackground()));
        }
        // The account list now offers the first account.
        assertEquals("acme", ((TextView) accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.accountTextView)).getText().toString());

        openFromMenu(1, FragmentFunds.class, R.id.eligibleText);
        switchAccount(FragmentFunds.class, R.id.eligibleText);
        activity.findViewById(R.id.menuImage).performClick();
        activity.findViewById(R.id.dashTextView).performClick();
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
        // Switching on the funds screen and then opening the dashboard shows the first account
        // again: paid, with 12000 points.
        assertEquals("Paid", text(R.id.paidUnpaidText));
        assertEquals("12000", text(R.id.pointsEarnTextView));

        switchAccount(FragmentDashBoard.class, R.id.paidUnpaidText);
        // Switching from the dashboard closes the right menu and reloads the dashboard.
        assertFalse(DashboardActivity.SLIDINGMENU.isSecondaryMenuShowing());
        assertEquals("Unpaid", text(R.id.paidUnpaidText));
    }

    /** Taps the one account in the right menu, and waits for the screen to load for it. */
    void switchAccount(Class<?> type, int filled) throws Exception {
        // The screen is expected to be replaced by a new fragment instance, so the first wait
        // compares instances and the second waits for the data.
        Fragment before = current();
        activity.findViewById(R.id.settingsImage).performClick();
        ListView accounts = (ListView) DashboardActivity.SLIDINGMENU.getSecondaryMenu().findViewById(R.id.accountsListView);
        // The row view is built from the adapter and clicked directly rather than through the
        // list.
        accounts.getAdapter().getView(0, null, accounts).performClick();
        Portal.idleUntil(() -> current() != before);
        waitForData(type, filled);
    }

    /** Waits until the progress dialog of that tag shows that message. */
    void waitForMessage(final String tag, final String message) throws Exception {
        Portal.idleUntil(() -> {
            // The wait ends only when the dialog exists, has been created and its progress dialog
            // shows exactly that text.
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getDialog() != null
                    && message.equals(String.valueOf(shadowOf((ProgressDialog) dialog.getDialog()).getMessage()));
        });
    }

    @Test
    public void unknownAccountShowsThePortalsMessageOnEachScreen() throws Exception {
        preferences.edit().putString("userId", "nobody").commit();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
        // Each screen shows the server's message in its own loading dialog: the dashboard under
        // loadingScreen, funds under loading dialog, rewards under loading.
        waitForMessage("loadingScreen", "No account named nobody");
        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(1);
        waitForMessage("loading dialog", "No account named nobody");
        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(0);
        waitForMessage("loading", "No account named nobody");
    }

    @Test
    public void rotationOrLeavingBeforeTheAnswerIsSafe() throws Exception {
        preferences.edit().putString("userId", "acme").commit();
        // Build and recreate happen inside Portal.held, before the first answer is handled; the
        // recreated activity must still load its data.
        Portal.held(() -> {
            controller = Robolectric.buildActivity(DashboardActivity.class).setup();
            controller.recreate();
            return null;
        });
        activity = controller.get();
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
        assertEquals("Paid", text(R.id.paidUnpaidText));

        // An activity is destroyed while its request waits. The test then idles for one second of
        // wall time and passes if handling the late answer throws nothing.
        Portal.held(() -> Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy());
        final long until = System.currentTimeMillis() + 1000;
        Portal.idleUntil(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void fundRequestAndOrderWithoutConnectionSaySo() throws Exception {
        open("acme");
        openFromMenu(1, FragmentFunds.class, R.id.eligibleText);
        View page = current().getView();
        ((TextView) page.findViewById(R.id.desiredAmtEditText)).setText("25000");
        ((TextView) page.findViewById(R.id.bestPhoneEditText)).setText("5555550100");
        Portal.offline(() -> {
            // Offline, a valid fund request ends with the failure text in the loading screen
            // dialog, which the test then cancels by hand.
            page.findViewById(R.id.fundReqButton).performClick();
            waitForMessage("loading screen", "Something went wrong. Please try again");
            return null;
        });
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loading screen")).getDialog().cancel();
        openFromMenu(0, FragmentRewards.class, R.id.pointsEarnTextView);
        ListView gifts = (ListView) current().getView().findViewById(R.id.rewardslistView);
        // Opens the order dialog of the first gift, which is filled in before the offline order.
        gifts.getAdapter().getView(0, null, gifts).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.fullNameEditText)).setText("Ann Acme");
        ((TextView) dialog.findViewById(R.id.shippingAddEditText)).setText("1 Main St");
        Portal.offline(() -> {
            dialog.findViewById(R.id.orderButton).performClick();
            // An offline gift order shows the failure text under a Sorry!! header.
            assertEquals("Something went wrong. Please try again", text(waitForDialog("Sorry!!"), R.id.textView1));
            return null;
        });
    }

    @Test
    public void autoLoginSwitchWritesThePreference() throws Exception {
        preferences.edit().putBoolean("autoLogIn", true).commit();
        open("bolt");
        SwitchCompat autoLogIn = (SwitchCompat) DashboardActivity.SLIDINGMENU.getSecondaryMenu().findViewById(R.id.switch1);
        // The switch starts from the stored autoLogIn value and writes each change straight back.
        assertTrue(autoLogIn.isChecked());
        autoLogIn.setChecked(false);
        // Reading with a default of true still gives false, so the change was written, not just
        // left absent.
        assertFalse(preferences.getBoolean("autoLogIn", true));
    }

    @Test
    public void logOutOpensSignIn() throws Exception {
        open("acme");
        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(2);
        assertTrue(activity.isFinishing());
        assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationKeepsDataMenusAndSwitch() throws Exception {
        open("acme");
        // Rebuilds the activity as a rotation would; data, both menus and the auto-login switch
        // must work on the new one.
        controller.recreate();
        activity = controller.get();
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
        assertEquals("$1000.00", text(R.id.currBalanceTextView));
        activity.findViewById(R.id.menuImage).performClick();
        assertTrue(DashboardActivity.SLIDINGMENU.isMenuShowing());
        activity.onBackPressed();
        activity.findViewById(R.id.settingsImage).performClick();
        View right = DashboardActivity.SLIDINGMENU.getSecondaryMenu();
        ListView accounts = (ListView) right.findViewById(R.id.accountsListView);
        assertEquals(1, accounts.getAdapter().getCount());
        ((SwitchCompat) right.findViewById(R.id.switch1)).setChecked(true);
        assertTrue(preferences.getBoolean("autoLogIn", false));
        activity.onBackPressed();
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
    }

    /** Opens a screen of the left menu: 0 rewards, 1 funds. */
    void openFromMenu(int row, Class<?> type, int filled) throws Exception {
        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(row);
        waitForData(type, filled);
    }

    AlertDialog waitForDialog(final String header) throws Exception {
        // Waits on the latest alert's thankyouTextView text, so it matches only dialogs that use
        // that layout and carry that header.
        Portal.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.thankyouTextView) != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.thankyouTextView)).getText().toString().equals(header));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rewardsListTheGifts() throws Exception {
        open("acme");
        openFromMenu(0, FragmentRewards.class, R.id.pointsEarnTextView);
        assertEquals("12000", text(R.id.pointsEarnTextView));
        ListView gifts = (ListView) current().getView().findViewById(R.id.rewardslistView);
        assertEquals(3, gifts.getAdapter().getCount());
        final View row = gifts.getAdapter().getView(1, null, gifts);
        assertEquals("Tablet", ((TextView) row.findViewById(R.id.rewardsName)).getText().toString());
        assertEquals("20K", ((TextView) row.findViewById(R.id.rewardsCost)).getText().toString());
        assertEquals("A 10 inch tablet with case", ((TextView) row.findViewById(R.id.rewardsFeature)).getText().toString());
        // A 20K gift against 12000 points fills the bar to 60: 12000 / 20000 = 0.6.
        assertEquals(60, ((ProgressBar) row.findViewById(R.id.rewardsProgressBar)).getProgress());
        final ImageView image = (ImageView) row.findViewById(R.id.rewardImageView);
        // The gift image arrives asynchronously; once set, it must be a bitmap and not the
        // launcher icon.
        Portal.idleUntil(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.drawable.ic_launcher, resource(image.getDrawable()));
    }

    @Test
    public void orderTakesPointsOnlyWhileTheyLast() throws Exception {
        open("bolt");
        openFromMenu(0, FragmentRewards.class, R.id.pointsEarnTextView);
        ListView gifts = (ListView) current().getView().findViewById(R.id.rewardslistView);
        // The gifts adapter builds its address from the same LogInActivity constants, with
        // gifts.php in the middle.
        assertEquals(LogInActivity.API_STRING + "gifts.php" + LogInActivity.API_TRUE, ReflectionHelpers.getField(gifts.getAdapter(), "API_URL"));
        gifts.getAdapter().getView(1, null, gifts).performClick();
        // Gift 1 costs more than this account's points, so a tap brings a Sorry dialog with the
        // balance message.
        AlertDialog sorry = waitForDialog("Sorry");
        assertEquals("The cost of this item exceeds your total points balance.", text(sorry, R.id.textView1));
        sorry.findViewById(R.id.okButton).performClick();

        for (int order = 0; order < 2; order++) {
            gifts.getAdapter().getView(0, null, gifts).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("5K", text(dialog, R.id.rewardCostTextView));
            dialog.findViewById(R.id.orderButton).performClick();
            // An order with both fields empty is refused with an error on each.
            assertEquals("Name must not be empty", ((TextView) dialog.findViewById(R.id.fullNameEditText)).getError().toString());
            assertEquals("Shipping address must not be empty", ((TextView) dialog.findViewById(R.id.shippingAddEditText)).getError().toString());
            ((TextView) dialog.findViewById(R.id.fullNameEditText)).setText("Tom Bolt");
            ((TextView) dialog.findViewById(R.id.shippingAddEditText)).setText("9 Elm St");
            dialog.findViewById(R.id.orderButton).performClick();
            // The first order succeeds and the second is refused: after the first, 1000 points
            // remain, below the 5000 cost.
            AlertDialog answer = waitForDialog(order == 0 ? "Request successful" : "Sorry!!");
            assertEquals(order == 0 ? "Thank you, Tom Bolt. Gift card will be sent to 9 Elm St."
                    : "You have 1000 points; Gift card costs 5000.", text(answer, R.id.textView1));
        }
    }

    @Test
    public void fundsShowEligibility() throws Exception {
        // Each case gives an account, the percentage on its wheel and its eligibility icon; the
        // first account is eligible, the second is not.
        String[][] cases = {{"acme", "67%", FontAwesome.FA_CHECK}, {"acmewest", "40%", FontAwesome.FA_TIMES}};
        for (String[] c : cases) {
            open(c[0]);
            openFromMenu(1, FragmentFunds.class, R.id.eligibleText);
            boolean eligible = c[0].equals("acme");
            View page = current().getView();
            // Only one of the two wheels shows, chosen by eligibility.
            View wheel = page.findViewById(eligible ? R.id.pw_eligible : R.id.pw_ineligible);
            assertEquals(View.VISIBLE, wheel.getVisibility());
            assertEquals(View.GONE, page.findViewById(eligible ? R.id.pw_ineligible : R.id.pw_eligible).getVisibility());
            // The wheel's text field is read by reflection, as ProgressWheel has no getter for it.
            assertEquals(c[1], ReflectionHelpers.getField(wheel, "text"));
            assertEquals(activity.getString(eligible ? R.string.eligible_ok : R.string.eligible_not), text(R.id.eligibleText));
            // The expected icon text comes from a fresh AwesomeTextView, so the check does not
            // depend on the icon's glyph.
            AwesomeTextView expected = new AwesomeTextView(activity);
            expected.setFontAwesomeIcon(c[2]);
            assertEquals(expected.getText().toString(), text(R.id.eligibleTextIcon));
            // The request-consideration view shows only when the account is not eligible.
            assertEquals(eligible ? View.GONE : View.VISIBLE, page.findViewById(R.id.requestConsideration).getVisibility());
        }
    }

    @Test
    public void fundRequestNeedsAmountAndTenDigitPhone() throws Exception {
        open("acme");
        openFromMenu(1, FragmentFunds.class, R.id.eligibleText);
        View page = current().getView();
        TextView amount = (TextView) page.findViewById(R.id.desiredAmtEditText);
        TextView phone = (TextView) page.findViewById(R.id.bestPhoneEditText);
        int before = Portal.server.fundRequests.size();
        page.findViewById(R.id.fundReqButton).performClick();
        assertEquals("Desired amount must not be empty", amount.getError().toString());
        // Empty fields get an error each; the phone error's text is checked further down.
        assertNotNull(phone.getError());
        amount.setText("25000");
        phone.setText("555555010");
        page.findViewById(R.id.fundReqButton).performClick();
        assertEquals("Phone number must be 10 digits", phone.getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling, a 300 ms wait and idling again give a request sent by mistake time to reach the
        // server before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is unchanged, so the invalid request never reached the server.
        assertEquals(before, Portal.server.fundRequests.size());

        phone.setText("5555550100");
        page.findViewById(R.id.fundReqButton).performClick();
        AlertDialog thanks = waitForDialog("Thank you");
        assertEquals(before + 1, Portal.server.fundRequests.size());
        // The valid request is recorded with the amount as typed.
        assertEquals("25000", Portal.server.fundRequests.get(before).get("amount"));
        thanks.findViewById(R.id.okButton).performClick();
        // OK closes the thank-you dialog.
        assertFalse(thanks.isShowing());
    }
}
