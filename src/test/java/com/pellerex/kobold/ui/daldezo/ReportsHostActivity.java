package com.pellerex.kobold.ui.daldezo;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import app.kobold.BaseActivity;

import feedback.ActionableFeedbackFragment;

import com.pellerex.algoa.R;

/**
 * Hosts the app's navigation graph in the main activity's container, started at a given
 * destination, as MainActivity hosts it.
 */
public class ReportsHostActivity extends BaseActivity {
    public static final String EXTRA_START = "start";

    public NavController navController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavHostFragment host = new NavHostFragment();
        android.widget.FrameLayout container = new android.widget.FrameLayout(this);
        container.setId(R.id.mainActivity_navigationHostFragment);
        setContentView(container);
        getSupportFragmentManager().beginTransaction()
            .add(R.id.mainActivity_navigationHostFragment, host)
            .setPrimaryNavigationFragment(host)
            .commitNow();
        navController = host.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_graph_main);
        graph.setStartDestination(getIntent().getIntExtra(EXTRA_START, R.id.nav_reportsFragment));
        navController.setGraph(graph, getIntent().getBundleExtra("args"));
    }

    /** The host of screens that put up feedback panels, which MainActivity takes the actions of. */
    public static class WithFeedbackActions extends ReportsHostActivity implements ActionableFeedbackFragment.LegacyActionListener {
        @Override
        public void onAction(int action) {
        }
    }
}
