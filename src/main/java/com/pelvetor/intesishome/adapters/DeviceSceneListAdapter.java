/*
 * Lists the devices taking part in a scene being edited; each row is a freshly inflated
 * view_scene_device showing a Device's name and, when a scene is set, how many actions it holds
 * for that device. The counts come from a temporary per-device store reached through Scene's
 * static helpers. On a device's first display, its actions are copied from mSelectedScene into
 * that store, and later displays read the store, so edits saved there appear instead of the
 * scene's original actions. Tapping a row clears the detail pane and opens the device's scene
 * editor through goToSceneDevice.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.BaseActivity;
import com.pelvetor.intesishome.fragments.DeviceWidgetsFragment;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeviceSceneListAdapter extends BaseAdapter {

    private static final int NORMAL    = 0;
    private static final int AQUAREA   = 1;

    private Context mContext;
    private Scene mSelectedScene;
    private int mSelectedIndex;
    private boolean mPerformClick = false;

    protected ArrayList<Device> mDeviceList;
    protected LayoutInflater mInflater;

    public DeviceSceneListAdapter(Context context) {
        mContext = context;
        mDeviceList = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resetSelectedIndex();
    }

    public void setSelectedIndex(int index, boolean performClick) {
        mSelectedIndex = index;
        mPerformClick = performClick;
    }

    /**
     * Must be set before the list is drawn for action counts to appear; while it is null, every
     * count label is hidden.
     */
    public void setSelectedScene(Scene scene){
        mSelectedScene = scene;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void resetSelectedIndex() {
        mSelectedIndex = -1;
        mPerformClick = false;
    }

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
     * The context must be a BaseActivity. Any fragment in R.id.detail_pane is removed first, and
     * then goToSceneDevice receives the device together with the current scene, which is null if
     * none was set.
     */
    private void onItemClick(int position) {
        Device device = mDeviceList.get(position);
        BaseActivity baseActivity = (BaseActivity)mContext;
        FragmentManager fm = baseActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        DeviceWidgetsFragment detailFragment = (DeviceWidgetsFragment) fm.findFragmentById(R.id.detail_pane);
        if (detailFragment != null) {
            fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.remove(detailFragment);
            fragmentTransaction.commit();
        }
        baseActivity.goToSceneDevice(device,mSelectedScene);

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Device device = mDeviceList.get(position);
        // A new row is inflated on every call, so the count label starts from its layout state
        // each time and is only shown or hidden below.
        final View row = mInflater.inflate(R.layout.view_scene_device, null, true);

        TextView textViewTitle = row.findViewById(R.id.scene_device_title);
        textViewTitle.setText(device.getName());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
                v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.widget_item_pressed));
            }
        });

        TextView actionsNumber = row.findViewById(R.id.scene_actions_number);

        if(mSelectedScene != null) {
            // Temporary actions are keyed by device id, so rows for the same id share one stored
            // list and one count.
            JSONArray actions = Scene.getTempActionsOfDeviceId(device.getId(), mContext);

            // On first display the scene's actions are stored and then read back, so the label
            // always reflects the stored copy; this relies on the store returning an array right
            // after storeTempActions.
            if(actions == null){
                //No temp actions yet: take them from the scene
                actions = mSelectedScene.getActionsOfDeviceId(device.getId());
                Scene.storeTempActions(actions, device.getId(), mContext);
                actions = Scene.getTempActionsOfDeviceId(device.getId(), mContext);
            }

            // Example: three stored actions show "3"; an empty array hides the label instead.
            if(actions.length()>0){
                //Display number of actions
                actionsNumber.setText(String.format("%s", actions.length()));
            }
            else {
                //Hide view
                actionsNumber.setVisibility(View.INVISIBLE);
            }
        }
        else{
            // INVISIBLE rather than GONE keeps the label's space, so rows keep the same layout
            // with or without a count.
            actionsNumber.setVisibility(View.INVISIBLE);
        }



        return row;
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
