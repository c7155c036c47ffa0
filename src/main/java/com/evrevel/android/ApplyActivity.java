/*
 * Hosts a four-page application form in a pager with swiping turned off through
 * setPagingEnabled(false), so pages change through setCurrentItem calls on the static duplicate
 * reference. The static map gathers the answers of every page and is kept when the activity is
 * recreated. A bottom bar with image-upload and bank-verification buttons shows only on the first
 * page, switched by the page-change listener. Fonts come from Calligraphy: the default font is set
 * in onCreate, and every base context is wrapped in attachBaseContext.
 */
package com.evrevel.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.helper.CustomViewPager;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ApplyActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Answers shared by all pages, keyed by short codes; being static, fragments write to it
     * through the class name, and it lasts as long as the process, not just one activity instance.
     */
    public static HashMap<String, String> hashMap;
    /**
     * Static alias of pager, set in onCreate so fragments can switch pages without a reference to
     * the activity; it always points at the pager of the most recently created ApplyActivity.
     */
    public static CustomViewPager duplicate;
    public CustomViewPager pager;
    View bottomHolder;
    BootstrapButton uploadImageButton;
    BootstrapButton verifyBankButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault("Lato-Regular.ttf", R.attr.fontPath);
        setContentView(R.layout.activity_apply);
        bottomHolder = findViewById(R.id.takeVerifyHolder);
        // A new form starts an empty map; a recreated activity (for example after a rotation)
        // keeps the answers already given. Each page writes its fields here when the user moves on.
        if (savedInstanceState == null || hashMap == null) {
            hashMap = new HashMap<>();
        }

        pager = (CustomViewPager) findViewById(R.id.pager);
        duplicate = pager;
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With swiping off, moving forward depends on page code such as the Next button of the
        // first page calling setCurrentItem.
        pager.setPagingEnabled(false);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Only page 0 shows the bottom bar and pages 1 to 3 hide it, so the upload and bank
            // buttons are reachable only from the first page.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        bottomHolder.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        bottomHolder.setVisibility(View.GONE);
                        break;

                    case 2:
                        bottomHolder.setVisibility(View.GONE);
                        break;
                    case 3:
                        bottomHolder.setVisibility(View.GONE);
                        break;

                }
            }

            public void onPageScrollStateChanged(int arg0) {

            }

        });

        uploadImageButton = (BootstrapButton) findViewById(R.id.uploadPicButton);
        uploadImageButton.setOnClickListener(this);

        verifyBankButton = (BootstrapButton) findViewById(R.id.verifyBankButton);
        verifyBankButton.setOnClickListener(this);

        TextView copyRightTextView = (TextView) findViewById(R.id.copyRightTextView);
        copyRightTextView.setMovementMethod(LinkMovementMethod.getInstance());


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font set in onCreate to views
        // inflated by this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // One listener serves both buttons, told apart by view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.uploadPicButton:
                intent = new Intent(this, UploadImageActivity.class);
                startActivity(intent);
                break;

            case R.id.verifyBankButton:
                // The address to open travels as the "web_url" extra of the started activity.
                intent = new Intent(this, WebViewActivity.class)
                        .putExtra("web_url", "https://www.decisionlogic.com/YOUR_DECISIONLOGIC_ID");
                startActivity(intent);
                break;
        }
    }

    /**
     * Supplies the four pages in fixed order: business, financial, personal and finalize, matching
     * the positions used by onPageSelected.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return 4;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for a position, so
            // each page fragment is created once per fragment manager and reused; positions
            // outside 0 to 3 would return null, but getCount keeps the pager from asking for them.
            Fragment f = null;
            switch (position) {
                case 0:
                    f = Fragment.instantiate(getApplicationContext(), BusinessInformationFragment.class.getName());
                    break;

                case 1:
                    f = Fragment.instantiate(getApplicationContext(), FinancialInformationFragment.class.getName());
                    break;

                case 2:
                    f = Fragment.instantiate(getApplicationContext(), PersonalInformationFragment.class.getName());
                    break;

                case 3:
                    f = Fragment.instantiate(getApplicationContext(), FinalizeFragment.class.getName());
                    break;
            }

            return f;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence str;
            switch (position) {
                case 0:
                    str = getResources().getString(R.string.business);
                    break;

                case 1:
                    str = getResources().getString(R.string.financial);
                    break;

                case 2:
                    str = getResources().getString(R.string.personal);
                    break;

                case 3:
                    str = getResources().getString(R.string.finalize);
                    break;

                // Positions outside 0 to 3 fall back to the base class title.
                default:
                    str = super.getPageTitle(position);
            }

            return str;
        }
    }
}
