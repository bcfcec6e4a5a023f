/*
 * Supplies the fragments for the main tabs. With calendars enabled and outside demo mode there are
 * three tabs: scenes, devices, then patterns on tablets or the calendar otherwise. In any other
 * case there are two tabs, devices then scenes.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.fragments.Calendar2Fragment;
import com.pelvetor.intesishome.fragments.DeviceListFragment;
import com.pelvetor.intesishome.fragments.PatternsFragment;
import com.pelvetor.intesishome.fragments.ScenesFragment;
import com.pelvetor.intesishome.utils.App;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;

    /**
     * Leaves mContext null, and that null reaches App.isTabletInterface if the third tab is
     * created.
     */
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public TabsPagerAdapter(FragmentManager fm, Context context){
        super(fm);
        mContext=context;
    }

    @Override
    public Fragment getItem(int index) {

    	if (AppConstants.hasCalendars && !Api.isDemo()){
	        switch (index) {
	            case 0:
	                return new ScenesFragment();
	            case 1:
	                return new DeviceListFragment();
	            case 2:
	            	// Checked each time the tab fragment is created, so the choice follows the
	            	// context given to the constructor.
	            	if (App.isTabletInterface(mContext)) {
	            		return new PatternsFragment();
	            	}else{
	            		return new Calendar2Fragment();
	            	}
	        }
    	} else {
    		switch (index) {
            case 0:
                return new DeviceListFragment();
            case 1:
                return new ScenesFragment();
    		}
    	}

        // Positions outside the tab count fall through to null, so getCount must match the
        // branches above.
        return null;

    }

    @Override
    public int getCount() {
    	// Uses the same condition as getItem; for example, in demo mode it gives 2, and positions
    	// 0 and 1 map to devices and scenes.
    	if (AppConstants.hasCalendars && !Api.isDemo()){
    		return 3;
    	}else{
    		return 2;
    	}        
    }

}
