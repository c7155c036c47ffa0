package com.evrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevel.android.helper.ProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    SharedPreferences preferences;
    ActivityController<DashboardActivity> controller;
    DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the dashboard as sign-in leaves it, and waits for that user's data. */
    void open(String user) throws Exception {
        preferences.edit().putString("userId", user).commit();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    /** Waits until that fragment is shown, its loading dialog gone and that view filled. */
    void waitForData(final Class<?> type, final int id) throws Exception {
        Portal.idleUntil(() -> type.isInstance(current()) && current().getView() != null
                && ((TextView) current().getView().findViewById(id)).length() > 0
                && activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    static int resource(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    ListView menuList() {
        return (ListView) DashboardActivity.SLIDINGMENU.getMenu().findViewById(R.id.dashboargListView);
    }

    void tapMenuRow(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = menuList();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int rowColour(int position) {
        return ((ColorDrawable) menuList().getChildAt(position).getBackground()).getColor();
    }

    @Test
    public void dashboardShowsTheDerivedAccount() throws Exception {
        open("acme");
        ProgressWheel wheel = (ProgressWheel) current().getView().findViewById(R.id.pw_spinner);
        assertEquals("67%", ReflectionHelpers.getField(wheel, "text"));
        assertEquals(241, (int) ReflectionHelpers.getField(wheel, "progress"));
        assertEquals("Paid", text(R.id.paidUnpaidText));
        TextView status = (TextView) current().getView().findViewById(R.id.paidUnpaidText);
        assertEquals(R.drawable.glyphicons_152_check, resource(status.getCompoundDrawables()[0]));
        assertEquals("2", text(R.id.remainingPayTextView));
        assertEquals("2027-01-01", text(R.id.nextPayTextView));
        assertEquals("12000", text(R.id.pointsEarnTextView));
        assertEquals("$1000.00", text(R.id.currBalanceTextView));
        ListView schedule = (ListView) current().getView().findViewById(R.id.paymentScheduleList);
        assertEquals(6, schedule.getAdapter().getCount());
        View row = schedule.getAdapter().getView(0, null, schedule);
        assertEquals("$500.00", ((TextView) row.findViewById(R.id.payeTablePayment)).getText().toString());
        assertEquals(R.drawable.green_button_selector, resource(row.findViewById(R.id.payTableStatus).getBackground()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loadingScreen"));
    }

    @Test
    public void menusSwapScreensAndBackClosesThemFirst() throws Exception {
        open("acme");
        View left = DashboardActivity.SLIDINGMENU.getMenu();
        View right = DashboardActivity.SLIDINGMENU.getSecondaryMenu();
        activity.findViewById(R.id.menuImage).performClick();
        assertEquals(View.VISIBLE, left.getVisibility());
        activity.onBackPressed();
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
        activity.findViewById(R.id.settingsImage).performClick();
        assertTrue(DashboardActivity.SLIDINGMENU.isSecondaryMenuShowing());
        assertEquals(View.VISIBLE, right.getVisibility());
        activity.onBackPressed();
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());

        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(0);
        waitForData(FragmentRewards.class, R.id.pointsEarnTextView);
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
        Fragment rewards = current();
        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(0);
        assertSame(rewards, current());
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());

        activity.findViewById(R.id.menuImage).performClick();
        tapMenuRow(1);
        waitForData(FragmentFunds.class, R.id.eligibleText);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(current() instanceof FragmentRewards);
        assertEquals(0x20000000, rowColour(0));
        assertEquals(0xFF454E59, rowColour(1));

        activity.findViewById(R.id.menuImage).performClick();
        activity.findViewById(R.id.dashTextView).performClick();
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
    }

    @Test
    public void similarAccountReloadsTheScreenForIt() throws Exception {
        open("acme");
        activity.findViewById(R.id.settingsImage).performClick();
        ListView accounts = (ListView) DashboardActivity.SLIDINGMENU.getSecondaryMenu().findViewById(R.id.accountsListView);
        ListAdapter adapter = accounts.getAdapter();
        assertEquals(1, adapter.getCount());
        adapter.getView(0, null, accounts).performClick();
        assertFalse(DashboardActivity.SLIDINGMENU.isMenuShowing());
        assertEquals("acmewest", preferences.getString("userId", ""));
        waitForData(FragmentDashBoard.class, R.id.paidUnpaidText);
        assertEquals("Unpaid", text(R.id.paidUnpaidText));
        TextView status = (TextView) current().getView().findViewById(R.id.paidUnpaidText);
        assertEquals(R.drawable.glyphicons_153_unchecked, resource(status.getCompoundDrawables()[0]));
        ListView schedule = (ListView) current().getView().findViewById(R.id.paymentScheduleList);
        int[] colours = {R.drawable.green_button_selector, R.drawable.red_button_selector, R.drawable.yellow_button_selector,
                R.drawable.unpaid_button_selector, R.drawable.yellow_button_selector, R.drawable.blue_button_selector};
        for (int i = 0; i < colours.length; i++) {
            View row = schedule.getAdapter().getView(i, null, schedule);
            assertEquals(colours[i], resource(row.findViewById(R.id.payTableStatus).getBackground()));
        }
        assertEquals("acme", ((TextView) accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.accountTextView)).getText().toString());
    }

    @Test
    public void autoLoginSwitchWritesThePreference() throws Exception {
        preferences.edit().putBoolean("autoLogIn", true).commit();
        open("bolt");
        SwitchCompat autoLogIn = (SwitchCompat) DashboardActivity.SLIDINGMENU.getSecondaryMenu().findViewById(R.id.switch1);
        assertTrue(autoLogIn.isChecked());
        autoLogIn.setChecked(false);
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
}
