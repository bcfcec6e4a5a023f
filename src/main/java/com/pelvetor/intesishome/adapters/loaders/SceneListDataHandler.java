/*
 * Carries the scenes of one pattern, which ScenesListLoader reads for its pattern id and delivers
 * as one cached result.
 */
package com.pelvetor.intesishome.adapters.loaders;

import com.pelvetor.intesishome.model.objects.Scene;

import java.util.ArrayList;

public class SceneListDataHandler {

    private ArrayList<Scene> mSceneList;

    public void setSceneList (ArrayList<Scene> sceneList) {
        mSceneList = sceneList;
    }

    public ArrayList<Scene> getSceneList () {
        return mSceneList;
    }

}
