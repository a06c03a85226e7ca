package com.pellerex.kobold;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;

import app.kobold.LiveNavigationHost;
import app.obrerio.ObreRioViewModel;

/**
 * Base of the single activity: it hosts live directions (LiveNavigationHost) and gives the
 * navigation controller of its navigation host to the live directions code.
 */
public abstract class ObreRioSourceActivity extends LiveNavigationHost {

    /**
     * The navigation controller of the activity's navigation host.
     */
    @NonNull
    public abstract NavController findNavController();

    @Override
    public NavController getNavController() {
        return findNavController();
    }

    /**
     * The live directions view model LiveNavigationHost created in onCreate.
     */
    @NonNull
    public ObreRioViewModel getObreRioViewModel() {
        return viewModel;
    }
}
