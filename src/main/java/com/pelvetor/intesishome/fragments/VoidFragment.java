/*
 * Fragment that only inflates the master-detail layout; it holds no state and handles no input of
 * its own.
 */
package com.pelvetor.intesishome.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvetor.intesishome.R;

public class VoidFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.layout_master_detail, container, false);
    }
}
