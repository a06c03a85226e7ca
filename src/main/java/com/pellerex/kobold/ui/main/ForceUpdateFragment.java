package com.pellerex.kobold.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.kobold.BaseFragment;

import com.pellerex.kobold.R;
import com.pellerex.kobold.ui.about.AboutFragment;

/**
 * Shown when remote config enforces a minimum version above this app's: it says to update and
 * links to the app's store listing.
 */
public final class ForceUpdateFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_force_update, container, false);
        root.findViewById(R.id.forceUpdate_updateButton).setOnClickListener(view ->
                AboutFragment.openPlayStoreListing(requireActivity()));
        return root;
    }
}
