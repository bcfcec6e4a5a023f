/*
 * Builds the control widgets shown for one device and serves them to a list view. setDevice asks
 * WAbstract for a widget for each of the device's widget ids and initialises it either from the
 * live device or, for scenes, from a JSON array of actions. It keeps only the widgets that
 * initialise without error. getView then hands back those same widget instances by position, so
 * the list shows exactly what the last setDevice call built.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.widgets.WAbstract;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeviceWidgetAdapter extends BaseAdapter {
    /**
     * Device whose widgets are listed; setDevice also compares its id to skip a repeated scene
     * call for the same device.
     */
    protected Device mDevice;
    private JSONArray mActions;
    private Context mContext;
    private ArrayList<WAbstract> mWidgetList;

    public DeviceWidgetAdapter(Context context) {
        mContext = context;
        mWidgetList = new ArrayList<WAbstract>();
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        // Returns the stored widget itself and ignores the recycled view, so each position always
        // shows its own instance.
        return mWidgetList.get(pos);
    }

    @Override
    public int getCount() {
        return mWidgetList == null ? 0 : mWidgetList.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the platform's ignore type, which keeps the list from recycling these widget views
        // into other positions.
        return -1;
    }

    @Override
    public Object getItem(int position) {
        return mWidgetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * When forScene is true and the same device id is already set, the call returns early
     * and keeps the current widgets and actions.
     */
    public void setDevice(Device device, boolean forScene, JSONArray actions) {
        // device must be non-null, since its widget ids are read below. The list is replaced
        // without a notify call, so the caller refreshes the view afterwards.
        if (forScene) {
            if (mDevice != null && mDevice.getId() == device.getId()) {
                return;
            }
        }
        this.mDevice = device;
        mActions = actions;

        ArrayList<Integer> widgetIds = mDevice.getWidgetIds();
        mWidgetList = new ArrayList<>();
        for (Integer widgetId : widgetIds) {
            WAbstract currentWidget = WAbstract.getWidget(widgetId, mContext, mDevice);
            // Ids for which WAbstract returns no widget are skipped.
            if (currentWidget == null) {
                continue;
            }
            // In scene mode only scene-compatible widgets are kept, and they are initialised from
            // the actions rather than the device state.
            if (forScene) {
                if (currentWidget.sceneCompat()) {
                    try {
                        currentWidget.initWithDeviceActions(mDevice, mActions);
                        mWidgetList.add(currentWidget);
                    }
                    catch (WAbstract.WidgetNotCompletedException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            // A widget whose init throws WidgetNotCompletedException is left out of the list, and
            // the printed stack trace is the only sign of it.
            try {
                currentWidget.init(mDevice);
                mWidgetList.add(currentWidget);
            }
            catch (WAbstract.WidgetNotCompletedException e) {
                e.printStackTrace();
            }
        }
    }
}
