// Stand-in for the Instabug SDK (not served here): the screen that shows the announcement passed
// in its "announcement" extra. Its pages are placed in survey.R.id.instabug_fragment_container by
// survey.announcement.ui.SurveyFragmentNavigator. The announcement stops showing (SurveyPresenter)
// as the screen finishes.
package com.instabug.survey.announcements.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.sdk.survey.announcement.Announcement;

import com.instabug.survey.R;

import survey.announcement.ui.SurveyFragmentNavigator;
import survey.presentation.SurveyPresenter;

public class AnnouncementActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        setContentView(container);
        Announcement announcement = (Announcement) getIntent().getSerializableExtra("announcement");
        if (savedInstanceState == null && announcement != null) {
            SurveyFragmentNavigator.navigateByType(getSupportFragmentManager(), announcement);
        }
    }

    @Override
    public void finish() {
        SurveyPresenter.getInstance().setShowing(false);
        super.finish();
    }
}
