/*
 * Backs the list of scenes, binding each Scene to a SceneView that is reused when the list
 * supplies one. A click goes through onItemClick: in editing mode it opens the scene for editing
 * in ScenesFragment, otherwise it runs the scene. setEditing changes only the flag, so rows bound
 * earlier keep their look until getView runs for them again.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvetor.intesishome.fragments.ScenesFragment;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.views.SceneView;

import java.util.ArrayList;

public class SceneAdapter extends BaseAdapter {
    protected ArrayList<Scene> mSceneList;
    protected LayoutInflater mInflater;
    private Context mContext;
    private boolean mIsEditing;
    private ScenesFragment mFragment;

    public void setEditing(boolean isEditing) {
        mIsEditing = isEditing;
    }

    public void setSceneList(ArrayList<Scene> items) {
        this.mSceneList = items;
    }

    public void add(Scene item) {
        this.mSceneList.add(item);
    }

    public Scene getScene(int index) {
        return mSceneList.get(index);
    }

    public void remove(Scene item) {
        mSceneList.remove(item);
    }

    public void remove(int index) {
        Scene item = getScene(index);
        // Removes by object, so when several equal scenes are present the first equal one is
        // removed, which may not be the one at index.
        mSceneList.remove(item);
    }

    public void insert(Scene item, int index) {
        mSceneList.add(index, item);
    }

    public SceneAdapter(Context context, boolean isEditing, ScenesFragment fragment) {
        this.mContext = context;
        this.mSceneList = new ArrayList<Scene>();
        mIsEditing = isEditing;
        mFragment = fragment;

        this.mInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        SceneView sv = (SceneView) convertView;
        if (sv == null) {
            sv = new SceneView(mContext);
        }

        sv.init(mSceneList.get(pos), mIsEditing);

        // The listener is replaced on every bind, so a reused view reports its current position.
        sv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onItemClick(pos);
            }
        });

        return sv;
    }

    private void onItemClick(int index) {
        // The flag is read at click time, so a mode change already applies to taps on rows that
        // have not been rebound.
        if (mIsEditing) {
            Scene s = mSceneList.get(index);

            mFragment.editScene(s);
        }
        else {
            Scene scene = mSceneList.get(index);

            mFragment.executeScene(scene);
        }
    }

    public int getCount() {
        return mSceneList.size();
    }

    public Object getItem(int idx) {
        return mSceneList.get(idx);
    }

    public long getItemId(int idx) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }
}
