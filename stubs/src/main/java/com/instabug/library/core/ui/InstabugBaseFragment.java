// Stand-in for the Instabug SDK (not served here): the base of its screens. It inflates the layout
// the screen names and lets the screen find its views (initViews) before onViewCreated; the screen
// is its own view for its presenter.
package com.instabug.library.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class InstabugBaseFragment<P> extends Fragment implements BaseContract.View<Fragment> {
    protected P presenter;
    private View rootView;

    /** The layout the screen is drawn from. */
    public abstract int getLayout();

    /** Finds and sets up the screen's views, once its layout is inflated. */
    public abstract void initViews(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public Fragment getViewContext() {
        return this;
    }

    @Override
    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
