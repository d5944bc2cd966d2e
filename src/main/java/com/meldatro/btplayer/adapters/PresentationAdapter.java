/*
 * Supplies the four pages of a presentation pager, building a new fragment for each position on
 * demand. FragmentStatePagerAdapter may destroy pages that leave the screen and keep only their
 * saved state, so getItem can run again for a position already shown.
 */
package com.meldatro.btplayer.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meldatro.btplayer.fragments.PresentationFourFragment;
import com.meldatro.btplayer.fragments.PresentationOneFragment;
import com.meldatro.btplayer.fragments.PresentationThreeFragment;
import com.meldatro.btplayer.fragments.PresentationTwoFragment;

public class PresentationAdapter extends FragmentStatePagerAdapter {

    // ID des tutoriel affichés
    private static final int PRESENTATION_ONE_ID    = 0;
    private static final int PRESENTATION_TWO_ID    = 1;
    private static final int PRESENTATION_THREE_ID  = 2;
    /**
     * The ids are the page positions 0 to 3, and NUM_PAGES must equal their count so every
     * position reached by the pager hits a case.
     */
    private static final int PRESENTATION_FOUR_ID   = 3;

    // Nombre d'activités dans le tutoriel
    private static final int NUM_PAGES = 4;

    public PresentationAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case PRESENTATION_ONE_ID:
                return new PresentationOneFragment();

            case PRESENTATION_TWO_ID:
                return new PresentationTwoFragment();

            case PRESENTATION_THREE_ID:
                return new PresentationThreeFragment();

            case PRESENTATION_FOUR_ID:
                return new PresentationFourFragment();

            // Not reached while getCount returns 4; any other position shows the first page
            // instead of throwing.
            default:
                return new PresentationOneFragment();
        }
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
