/*
 * Hosts a master-detail layout for the device screens. On first creation it puts a
 * DeviceListFragment in the master pane, and on every view creation it clears the activity's back
 * stack. On a phone in portrait it also removes any DeviceWidgetsFragment left in the detail pane.
 * The options menu is rebuilt on each prepare with three icon actions and a settings entry.
 */
package com.pelvetor.intesishome.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.intesishome.R;

/*
* Fragment that handles device and configuration
* */
public class ControlFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container there is nowhere to attach the view, so none is created.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.layout_master_detail, container, false);

        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();

        // When state is being restored, the framework brings back the previous master fragment, so
        // no new list is added.
        if (savedInstanceState == null) {
            fragmentTransaction.replace(R.id.master_pane, DeviceListFragment.newInstance());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }

        if (fManager.getBackStackEntryCount() > 0) {
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
            fManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        View layout = rootView.findViewById(R.id.layout);
        // Check for tablet or phone
        Object tag = layout.getTag();
        int orientation  = getResources().getConfiguration().orientation;

        if (tag.equals("phone") && orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The fragment in the detail pane is assumed to be a DeviceWidgetsFragment, because of
            // this cast.
            DeviceWidgetsFragment detailFragment = (DeviceWidgetsFragment) fManager.findFragmentById(R.id.detail_pane);

            if (detailFragment != null) {
                // A fresh transaction is begun, because a transaction that has been committed
                // cannot be committed again.
                fragmentTransaction = fManager.beginTransaction();
                fragmentTransaction.remove(detailFragment);
                fragmentTransaction.commit();
            }
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The options menu flag is set again here as well as in onCreateView.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first means each prepare shows only the items added below.
        menu.clear();
        // The three icon actions all use the thermoshifts title and have fixed ids 112 to 114,
        // with order values 1 to 3.
        menu.add(Menu.NONE, 112, 1, R.string.thermoshifts)
                .setIcon(R.drawable.action_thermoshift)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 113, 2, R.string.thermoshifts)
                .setIcon(R.drawable.action_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 114, 3, R.string.thermoshifts).
                setIcon(R.drawable.action_login)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Settings comes last, with order value 4, and has no icon or show-as-action setting.
        menu.add(Menu.NONE, R.id.action_settings, 4, R.string.settings);
    }

    public static ControlFragment newInstance() {
        return new ControlFragment();
    }
}
