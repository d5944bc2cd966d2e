/*
 * Fourth presentation page: it inflates its own layout without attaching it, leaving the pager to
 * add the view to its container.
 */
package com.meldatro.btplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meldatro.btplayer.R;

public class PresentationFourFragment extends Fragment {

    /**
     * The public no-argument constructor lets the framework recreate this page when restoring
     * state.
     */
    public PresentationFourFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.presentation_four_fragment, container, false);
    }
}
