// Stand-in for the Instabug SDK's feature-requests screen (not served here; the host's part, plain):
// a toolbar over the list of feature requests (FeatureRequestsFragment); choosing one puts its
// details (FeatureRequestDetailsFragment) in the list's place, and back returns to the list.
package com.instabug.featuresrequest.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.library.R;

public class FeatureRequestsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ib_fr_activity_sdk);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.instabug_fragment_container, new FeatureRequestsFragment()).commit();
        }
    }

    public void showDetails(long id) {
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.instabug_fragment_container, FeatureRequestDetailsFragment.newInstance(id))
            .addToBackStack(null).commit();
    }
}
