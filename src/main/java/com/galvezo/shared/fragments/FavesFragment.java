package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.LikesCheckListFragment;

/**
 * The "My Faves" root screen: hosts the legacy likes checklist as a child fragment. The root
 * activity's intent carries no group extras, so the checklist shows all of the user's likes under
 * "My Favourites".
 */
public class FavesFragment extends FragmentAnimHack {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faves, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child fragment manager restores the checklist itself.
        if (getChildFragmentManager().findFragmentById(R.id.faves_fragment_holder) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.faves_fragment_holder, new LikesCheckListFragment())
                    .commit();
        }
    }
}
