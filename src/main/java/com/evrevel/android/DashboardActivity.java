/*
 * Main screen after login: a toolbar with two icons, a left sliding menu for navigation, a right
 * one for settings, and a placeholder showing the dashboard, rewards or funds fragment. Menu picks
 * replace the placeholder fragment and record the change on the back stack, while the Dashboard
 * entry pops back to the starting fragment. Since the shown fragment can change by Back as well as
 * by menu, onBackPressed re-colors the menu rows to match the fragment left showing. The sliding
 * menu, toolbar and user-name view are also exposed through static fields.
 */
package com.evrevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevel.android.helper.DashBoardListAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DashboardActivity extends ActionBarActivity implements View.OnClickListener{

    View actionBarView;
    SlidingMenu mySlidingMenu;
    /**
     * Static alias of mySlidingMenu, reachable without an activity reference; it is replaced on
     * every onCreate.
     */
    public static SlidingMenu SLIDINGMENU;
    View dashboarMenuView;
    View settingsMenuView;
    ListView dashBoardList;
    public static TextView userNameTextView;
    public static Toolbar toolbar;
    int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault("Lato-Regular.ttf", R.attr.fontPath);
        setContentView(R.layout.activity_dashboard);

        userNameTextView=(TextView)findViewById(R.id.userNameTextView);

        // Only the first dashboard fragment depends on there being no saved state, so it is added
        // once; the toolbar and menu wiring below runs on every create, also after a rotation.
        if (savedInstanceState == null) {
            Log.d("DASHBOARD ACTIVITY", "start");
            FragmentDashBoard dashBoardFragment= new FragmentDashBoard();
            // On recreation the fragment manager restores the fragment already in the placeholder,
            // so adding it again here would stack a second copy.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, dashBoardFragment).commit();
        }


            //toolbar stuff
            ViewGroup actionbarlayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_layout, null);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            FrameLayout ActionBarPlaceHolder = (FrameLayout) toolbar.findViewById(R.id.toolbar_placeholder);
            // Clearing the placeholder first leaves the inflated action-bar layout as its only
            // child.
            ActionBarPlaceHolder.removeAllViews();
            ActionBarPlaceHolder.addView(actionbarlayout);
            toolbar.hideOverflowMenu();
            setSupportActionBar(toolbar);

            // Both icons are found inside the inflated layout and routed to onClick, which toggles
            // the left menu or opens the right one.
            ImageView menuImage=(ImageView)ActionBarPlaceHolder.findViewById(R.id.menuImage);
            menuImage.setOnClickListener(this);
            ImageView sttingsImage=(ImageView)ActionBarPlaceHolder.findViewById(R.id.settingsImage);
            sttingsImage.setOnClickListener(this);

            //sliding menu
            mySlidingMenu= new SlidingMenu(this);
            // LEFT_RIGHT gives two menus: the primary one holds the navigation rows and the
            // secondary one the settings layout; full-screen touch mode lets a swipe anywhere over
            // the content pull them out.
            mySlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            mySlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            mySlidingMenu.setMenu(R.layout.dashboard_menu);
            mySlidingMenu.setSecondaryMenu(R.layout.settings_menu);
            mySlidingMenu.setBehindOffset(250);
            mySlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
            SLIDINGMENU=mySlidingMenu;
            dashboarMenuView=mySlidingMenu.getMenu();
            TextView dashTextView=(TextView)dashboarMenuView.findViewById(R.id.dashTextView);
            dashTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From any fragment other than the dashboard, every back-stack entry is
                    // popped, returning to the dashboard added first. popBackStack is
                    // asynchronous, so the count stays fixed during the loop and one pop is queued
                    // per entry; with 2 entries, 2 pops are queued. A dashboard fragment that has
                    // arguments is swapped for a fresh one without them; one with no arguments
                    // just closes the menu.
                    Class currentFrag=getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getClass();
                    if(currentFrag!=FragmentDashBoard.class){
                         for(int i=0;i<getSupportFragmentManager().getBackStackEntryCount();i++){

                             getSupportFragmentManager().popBackStack();
                         }
                         mySlidingMenu.toggle();

                    }else{
                        if(getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getArguments()==null){
                            mySlidingMenu.toggle();
                        }else{
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new FragmentDashBoard()).commit();
                            mySlidingMenu.toggle();
                        }
                    }
                    }
            });

            dashBoardList=(ListView)dashboarMenuView.findViewById(R.id.dashboargListView);
            // The order of these rows is the position order the click listener switches on: 0
            // rewards, 1 funds, 2 log out.
            List<String> dashBoarditems=new ArrayList<String>();
            dashBoarditems.add("Rewards");
            dashBoarditems.add("Get New Funds");
            dashBoarditems.add("Log out");
            final DashBoardListAdapter adapter=new DashBoardListAdapter(this, dashBoarditems);
            dashBoardList.setAdapter(adapter);
            dashBoardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FragmentRewards rewardsFrag=new FragmentRewards();
                    FragmentFunds fundsFrag = new FragmentFunds();
                    // The class of the shown fragment decides whether a pick changes anything:
                    // choosing the page already showing only closes the menu.
                    Class currentFrag=getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getClass();
                    switch(position){
                        case 0:
                            // The clicked row takes the selected color and the loop resets the
                            // other two rows; child index equals position only while all three
                            // rows are laid out as children of the list.
                            view.setBackgroundColor(Color.parseColor("#20000000"));
                            for(int i=0;i<3;i++){
                                if(i!=0){
                                    parent.getChildAt(i).setBackgroundColor(Color.parseColor("#454E59"));
                                }
                            }
                            if(currentFrag==FragmentRewards.class){
                                mySlidingMenu.toggle();
                            }else {
                                // addToBackStack lets Back return to the previous fragment, after
                                // which onBackPressed fixes the row colors.
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, rewardsFrag).addToBackStack(null).commit();
                                mySlidingMenu.toggle();
                            }
                            break;
                        case 1:
                            view.setBackgroundColor(Color.parseColor("#20000000"));
                            for(int i=0;i<3;i++){
                                if(i!=1){
                                    parent.getChildAt(i).setBackgroundColor(Color.parseColor("#454E59"));
                                }
                            }
                            if(currentFrag==FragmentFunds.class){
                                mySlidingMenu.toggle();
                            }else{
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fundsFrag).addToBackStack(null).commit();
                                mySlidingMenu.toggle();
                            }
                        break;
                        case 2:
                            // Log out closes this activity and opens the login screen, without
                            // asking first.
                            mySlidingMenu.toggle();
                            finish();
                            startActivity(new Intent(DashboardActivity.this, LogInActivity.class));
                            break;

                        default:break;
                    }
                }
            });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menuImage:

                this.mySlidingMenu.toggle();
                break;

            case R.id.settingsImage:
                this.mySlidingMenu.showSecondaryMenu(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever menu is open; only with both menus closed does it go back
        // among fragments.
        if(mySlidingMenu.isMenuShowing()){
            mySlidingMenu.toggle();
        }else if(mySlidingMenu.isSecondaryMenuShowing()){
            mySlidingMenu.showSecondaryMenu();
        } else {
            super.onBackPressed();
            // super.onBackPressed pops the back stack immediately, so this lookup sees the
            // fragment now shown: rewards highlights row 0, funds highlights row 1, and the
            // dashboard clears both; the log-out row is never touched.
            Class currentFrag=getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getClass();
            if(currentFrag==FragmentRewards.class){
                getViewByPosition(0, dashBoardList).setBackgroundColor(Color.parseColor("#20000000"));
                getViewByPosition(1, dashBoardList).setBackgroundColor(Color.parseColor("#454E59"));
            }
           else if(currentFrag== FragmentFunds.class){
                getViewByPosition(1, dashBoardList).setBackgroundColor(Color.parseColor("#20000000"));
                getViewByPosition(0, dashBoardList).setBackgroundColor(Color.parseColor("#454E59"));
            }
            else if(currentFrag== FragmentDashBoard.class){
                getViewByPosition(1, dashBoardList).setBackgroundColor(Color.parseColor("#454E59"));
                getViewByPosition(0, dashBoardList).setBackgroundColor(Color.parseColor("#454E59"));
            }
        }
    }

    /**
     * Returns the row view for an adapter position. A visible row is taken from the list's
     * children at its offset from the first visible position: with first visible 0 and 3 children,
     * position 1 is child 1. A position off screen gets a view from the adapter with no view to
     * reuse, rather than one of the list's children.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Shows a non-cancelable dialog whose switch is bound to the "autoLogIn" preference: it starts
     * from the stored value, false when absent, and each toggle is written at once with commit.
     * Log Out closes this activity and opens the login screen; Cancel only dismisses the dialog.
     */
    private void showLogOutDialog(Context context){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        // The context is cast to Activity to reach its inflater, so callers must pass an Activity.
        View view=(((Activity) context).getLayoutInflater().inflate(R.layout.get_cash_layout, null));
        SwitchCompat sw=(SwitchCompat)view.findViewById(R.id.switch1);
        final SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences.getBoolean("autoLogIn",false)){
            sw.setChecked(true);
        }
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("autoLogIn",isChecked).commit();
            }
        });

        builder.setCancelable(false)
                .setView(view)
                .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        finish();
                        startActivity(new Intent(DashboardActivity.this, LogInActivity.class));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Log.i("builder", "dialog");
        AlertDialog alert = builder.create();
        alert.show();
    }
}
