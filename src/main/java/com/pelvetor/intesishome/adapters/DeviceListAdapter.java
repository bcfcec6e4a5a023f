/*
 * Backs the device list, drawing each Device as a master cell view and routing taps either to a
 * full device screen or to a detail pane. The hosting context must be a BaseActivity whose
 * R.id.layout view carries a tag: "phone" means single-pane navigation through goToDevice, and any
 * other tag means the two-pane flow that swaps a DeviceWidgetsFragment into R.id.detail_pane.
 * mSelectedIndex, where -1 means none, marks the activated row and drives the automatic clicks
 * made while rows are bound, and mPerformClick lets a caller request one such click on the phone
 * layout.
 */
package com.pelvetor.intesishome.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.BaseActivity;
import com.pelvetor.intesishome.fragments.DeviceWidgetsFragment;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;
import com.pelvetor.intesishome.views.MasterCellAquareaView;
import com.pelvetor.intesishome.views.MasterCellEthereaView;
import com.pelvetor.intesishome.views.MasterCellView;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
     * 1 for ListView recycling to work.
     */
    private static final int NORMAL    = 0;
    private static final int AQUAREA   = 1;

    private Context mContext;
    private int mSelectedIndex;
    private boolean mPerformClick = false;

    protected ArrayList<Device> mDeviceList;
    protected LayoutInflater mInflater;

    public DeviceListAdapter(Context context) {
        mContext = context;
        mDeviceList = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resetSelectedIndex();
    }

    public void setSelectedIndex(int index, boolean performClick) {
        mSelectedIndex = index;
        mPerformClick = performClick;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void resetSelectedIndex() {
        mSelectedIndex = -1;
        mPerformClick = false;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    public void setDeviceList(ArrayList<Device> devices) {
        mDeviceList = devices;
    }

    public void add(Device device) {
        mDeviceList.add(device);
    }

    public Device getDevice(int position) {
        return mDeviceList.get(position);
    }

    public void remove(Device device) {
        mDeviceList.remove(device);
    }

    /**
     * Removes the first element equal to the one at position, which is that slot unless an equal
     * device sits earlier in the list.
     */
    public void remove(int position) {
        Device device = getDevice(position);
        mDeviceList.remove(device);
    }

    public void insert(Device device, int position) {
        mDeviceList.add(position, device);
    }

    /**
     * In the two-pane flow, the old detail fragment is removed in its own transaction before the
     * new one is added in a second. Selection is set with performClick false, so binding the row
     * again does not click it again. notifyDataSetChanged rebinds the rows so the activated
     * highlight moves to the tapped device, and an error dialog appears if the device reports an
     * error.
     */
    private void onItemClick(int position) {
        Device device = mDeviceList.get(position);
        BaseActivity baseActivity = (BaseActivity)mContext;
        if (baseActivity.findViewById(R.id.layout).getTag().equals("phone")) {
            baseActivity.goToDevice(device);
        } else {
            FragmentManager fm = baseActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            DeviceWidgetsFragment detailFragment = (DeviceWidgetsFragment) fm.findFragmentById(R.id.detail_pane);
            if (detailFragment != null) {
                fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.remove(detailFragment);
                fragmentTransaction.commit();
            }
            detailFragment = DeviceWidgetsFragment.newInstance(device.getId());
            fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.detail_pane, detailFragment);
            setSelectedIndex(position, false);
            notifyDataSetChanged();

            baseActivity.setTitle(device.getName());

            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();

            com.pelvetor.intesishome.model.objects.Error error = DeviceUtils.getErrorIfAny(mContext, device);
            if(error != null)
                DeviceUtils.getErrorDialog((Activity)mContext, device, error).show();

            AnalyticsActions.trackAction(mContext, "show-control-detail", device.getName(), device.getId());
        }
    }

    private void updateView(View view, int type, final int position, ViewGroup parent) {
        final Device d = mDeviceList.get(position);
        BaseActivity baseActivity = (BaseActivity)mContext;
        boolean isPhone = baseActivity.findViewById(R.id.layout).getTag().equals("phone");

        MasterCellView masterCellView = (MasterCellView)view;
        // Rebinding matters because getView passes in recycled cells that may have shown another
        // device.
        masterCellView.init(d);

        // The position is captured when the row is bound, so the list must be redrawn after
        // insertions or removals for clicks to reach the right device.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });

        //Mark the selected position as activated
        view.setActivated(position == mSelectedIndex);

        //Pressed background is set programmatically
        view.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.widget_item_pressed));

        // Two-pane start-up: with nothing selected, the first row clicks itself and onItemClick
        // sets mSelectedIndex to 0, so later bindings of row 0 do not click again. Example: the
        // first layout of a tablet list opens device 0 in the detail pane.
        if (mSelectedIndex == -1 && position == 0 && !isPhone) {
            view.performClick();
        }

        // Phone only: after setSelectedIndex(3, true), binding row 3 clicks it once and clears the
        // flag, opening that device through goToDevice; later bindings leave it alone.
        if (mSelectedIndex != -1 && position == mSelectedIndex && isPhone) {
            /*
                Re-click the selected item only once, when a click was requested
                through setSelectedIndex
             */
            if (mPerformClick) {
                mPerformClick = false;
                view.performClick();
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Aquarea devices get their own view type, so they are recycled only into
        // MasterCellAquareaView cells.
        Device device = mDeviceList.get(position);
        return device.isAquarea() ? AQUAREA : NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Two view types: a new view is created by type only when there is none to reuse,
        // otherwise the recycled view of the same type is updated.

        int type = getItemViewType(position);
        if (convertView == null) {
            switch(type) {
                case AQUAREA:
                    convertView = new MasterCellAquareaView(mContext);
                    break;

                default:
                    convertView = new MasterCellEthereaView(mContext);
            }
        }
        updateView(convertView, type, position, parent);
        return convertView;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
}
