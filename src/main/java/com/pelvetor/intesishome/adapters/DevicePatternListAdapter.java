/*
 * Lists the scenes of a calendar pattern; each row is a freshly inflated view_pattern_scene
 * showing the scene's name and time text. Tapping a row passes the scene to the owning
 * SceneListPatternFragment through editScene, and the row's delete button passes it to
 * deleteScene. The adapter does not change its own list in either case, so the fragment is left to
 * update it and refresh the view.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.PatternZoneActivity;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Scene;

import java.util.ArrayList;

public class DevicePatternListAdapter extends BaseAdapter {

    private Context mContext;
    private CalendarPattern mSelectedPattern;
    private int mSelectedIndex;
    private boolean mPerformClick = false;

    private PatternZoneActivity.SceneListPatternFragment mFragment;

    protected ArrayList<Scene> mSceneList;
    protected LayoutInflater mInflater;

    public DevicePatternListAdapter(Context context, PatternZoneActivity.SceneListPatternFragment fragment) {
        mContext = context;
        mSceneList = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFragment = fragment;
        resetSelectedIndex();
    }

    public void setSelectedIndex(int index, boolean performClick) {
        mSelectedIndex = index;
        mPerformClick = performClick;
    }

    public void setSelectedPattern(CalendarPattern pattern){
        mSelectedPattern = pattern;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void resetSelectedIndex() {
        mSelectedIndex = -1;
        mPerformClick = false;
    }

    /**
     * Keeps the caller's list by reference without notifying; callers call notifyDataSetChanged to
     * refresh.
     */
    public void setSceneList(ArrayList<Scene> scenes) {
        mSceneList = scenes;
    }

    public void add(Scene scene) {
        mSceneList.add(scene);
    }

    public Scene getScene(int position) {
        return mSceneList.get(position);
    }

    public void remove(Scene scene) {
        mSceneList.remove(scene);
    }

    /**
     * Removes the first element equal to the one at position, which is that slot unless an equal
     * scene sits earlier in the list.
     */
    public void remove(int position) {
        Scene scene = getScene(position);
        mSceneList.remove(scene);
    }

    public void insert(Scene scene, int position) {
        mSceneList.add(position, scene);
    }

    private void onItemClick(int position) {
        Scene scene = mSceneList.get(position);
        mFragment.editScene(scene);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Scene scene = mSceneList.get(position);
        // A new row is inflated on every call and convertView is not reused, so nothing carries
        // over between rows. With a null root the attach flag has no effect, and the inflated view
        // is returned as it is.
        View row = mInflater.inflate(R.layout.view_pattern_scene, null, true);

        TextView textViewTitle = row.findViewById(R.id.scene_title);
        textViewTitle.setText(scene.getName());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
                v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.widget_item_pressed));
            }
        });

        TextView timeView = row.findViewById(R.id.scene_time);
        timeView.setText(scene.getTimeString(mContext));

        Button deleteButton = row.findViewById(R.id.scene_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene is looked up when the button is pressed, using the position captured
                // at binding, so the list must be redrawn after it changes or the button may
                // delete a different scene.
                Scene sceneToDelete = mSceneList.get(position);
                mFragment.deleteScene(sceneToDelete);
            }
        });

        return row;
    }

    @Override
    public int getCount() {
        return mSceneList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSceneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
}
