/*
 * The main tabbed screen. When it is created, it first clears stored hashes if the installed
 * version code has increased, then builds a `ViewPager` and action-bar tabs that keep each other
 * in sync: choosing a tab moves the pager, and swiping a page selects the tab. The calendar tab
 * exists only when calendars are enabled and the session is not the demo. In that case tablets
 * also get a separate calendar pane, and it is swapped with the main detail pane as the pages
 * change. Back sends the whole task to the background instead of closing the screen.
 */
package com.pelvetor.intesishome.activities;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.TabsPagerAdapter;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.fragments.Calendar2Fragment;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Preferences;

public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //CHECK LAST VERISON
        checkLastVersion();

        // Initilization
        setContentView(R.layout.layout_master_detail);
        viewPager = findViewById(R.id.cont_pager);
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), getBaseContext());
        viewPager.setAdapter(mAdapter);
        // Keeps up to four pages on each side alive, so the tab fragments are not destroyed when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        // The phone layout's root carries the tag "phone" and any other tag means tablet; the root
        // view must have a tag, because a null tag throws here.
        final boolean isTablet = !findViewById(R.id.layout).getTag().equals("phone");

        // ACTION BAR
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00853c")));
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(isTablet ? "" : AppConstants.appTitle);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tab Listener
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // The tab position is used directly as the pager page index, so the tab order must
                // match the adapter's page order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        //TABS LIST
        ActionBar.Tab scenesTab = actionBar.newTab().setText(R.string.scenes).setTabListener(tabListener);
        ActionBar.Tab controlTab = actionBar.newTab().setText(R.string.control).setTabListener(tabListener);
        // With calendars the tab order is scenes, control, calendar; without them it is control,
        // then scenes.
        if (AppConstants.hasCalendars && !Api.isDemo()) {
            ActionBar.Tab calendarTab = actionBar.newTab().setText(R.string.calendar).setTabListener(tabListener);

            //SET TEXT FOR CALENDAR TAB (TABLET)
            if(App.isTabletInterface(this.getBaseContext())) {
                calendarTab.setText(R.string.patterns);
            }

            // Add tabs to action bar
            actionBar.addTab(scenesTab);
            actionBar.addTab(controlTab);
            actionBar.addTab(calendarTab);
        }else{
            actionBar.addTab(controlTab);
            actionBar.addTab(scenesTab);
        }
        // Selects index 1 with three tabs and index 0 with two tabs, and in both orders that index
        // is the control tab, so control is always shown first.
        actionBar.setSelectedNavigationItem(AppConstants.hasCalendars && !Api.isDemo() ? 1 : 0);

        // CALENDAR
        if(isTablet && AppConstants.hasCalendars && !Api.isDemo()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Calendar2Fragment calendar2Fragment = new Calendar2Fragment();
            fragmentTransaction.replace(R.id.detail_pane_calendar, calendar2Fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }

        // LISTENER
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // on changing the page, make respected tab selected
                actionBar.setSelectedNavigationItem(position);

                if(App.isTabletInterface(getBaseContext()) && AppConstants.hasCalendars && !Api.isDemo()){
                    if (AppConstants.hasCalendars && !Api.isDemo()) {
                        LinearLayout subContainerCalendar = findViewById(R.id.detail_pane_calendar);
                        LinearLayout subContainerMain = findViewById(R.id.detail_pane);
                        // Page 2 is the calendar/patterns tab in the three-tab order: it hides the
                        // main detail pane and shows the calendar pane. Pages 0 and 1 reverse this.
                        if (position == 2) { //patterns
                            subContainerMain.setVisibility(View.GONE);
                            if(subContainerCalendar!=null) {subContainerCalendar.setVisibility(View.VISIBLE);}
                        } else {
                            subContainerMain.setVisibility(View.VISIBLE);
                            if(subContainerCalendar!=null) {subContainerCalendar.setVisibility(View.GONE);}
                        }
                    }else{
                        MainActivity.this.findViewById(R.id.detail_pane).setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_settings);
        if(item!=null) {
            // The title is set again from the string resource each time the menu is prepared.
            item.setTitle(getString(R.string.settings));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            goToSettings();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // `moveTaskToBack(false)` works only when this activity is the task root; it sends the
        // task to the background and keeps this activity alive.
        moveTaskToBack(false);
    }


    /**
     * PREFERENCES
     */

    private void checkLastVersion() {
        try {
            int actualVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int lastVersion = Preferences.getInt(getBaseContext(), "lastVersion", 0);
            // `lastVersion` defaults to 0, so a first run counts as an upgrade. For example, a
            // stored 41 and an installed 42 clear the hashes and store 42, so this runs once per
            // upgrade.
            if (lastVersion < actualVersion) {
                Preferences.removeHashes(getBaseContext());
                Preferences.putInt(getBaseContext(), "lastVersion", actualVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is only logged and no hashes are cleared.
            e.printStackTrace();
        }
    }

}
