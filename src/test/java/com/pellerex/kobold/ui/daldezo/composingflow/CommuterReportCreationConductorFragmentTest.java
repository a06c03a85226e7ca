package com.pellerex.kobold.ui.daldezo.composingflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import app.feedback.Report2;
import app.feedback.ReportRepository;
import app.feedback.ReportRepositoryFactory;
import app.location.Coordinate;
import app.location2.CurrentLocationViewModel;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.algoa.R;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;
import com.pellerex.kobold.views.ReactionPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pellerex.transportapi.Either;

@RunWith(RobolectricTestRunner.class)
public class CommuterReportCreationConductorFragmentTest {
    @Test
    public void aReportComposedOverTheThreePagesIsSavedAtTheUsersLocation() throws InterruptedException {
        Coordinate here = new Coordinate(-29.6006, 30.3794);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportsHostActivity.class)
            .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_reportCreationFragment);
        ActivityController<ReportsHostActivity> controller = Robolectric.buildActivity(ReportsHostActivity.class, intent);
        ReportsHostActivity activity = controller.get();
        ViewModelProviders.of(activity).get(CurrentLocationViewModel.class).updateLatLong(Optional.of(here));
        controller.setup();
        idle();

        ReactionPickerView picker = activity.findViewById(R.id.commuterReportCreate_reactionPicker);
        picker.satisfiedView.performClick();
        activity.findViewById(R.id.onboardingProgress_rightButton).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.commuterReportCreate_messageInputEditText)).setText("  Buses on time today ");
        activity.findViewById(R.id.onboardingProgress_rightButton).performClick();
        idle();
        ((CheckBox) activity.findViewById(R.id.commuterReportCreation_agreeToTerms)).setChecked(true);
        activity.findViewById(R.id.onboardingProgress_rightButton).performClick();
        idle();

        ReportRepository repository = ReportRepositoryFactory.create(RuntimeEnvironment.getApplication());
        repository.setFilter(here);
        LiveData<Either<Exception, ImmutableList<Report2>>> nearby = repository.getReports();
        nearby.observeForever(value -> { });
        idle();
        Report2 saved = null;
        for (Report2 report : nearby.getValue().getRightUnsafe()) {
            if (report.getDescription().equals("Buses on time today")) {
                saved = report;
            }
        }
        assertTrue(saved != null);
        assertEquals(here, saved.getOrigin());
        assertEquals(picker.getChosenReaction().get(), saved.getSummary());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
