/*
 * Checks the stop timetable screen against the transport API client. The first test fetches one
 * stop through the client and opens the timetable in a host activity. It waits for departures,
 * then checks the toolbar title colour and the buttons of the time dialog. The second test gets
 * the stop from a separate short-lived server whose token expires. It then stops the platform and
 * opens the timetable from the main activity. Once the try-again action shows, it restarts the
 * platform and expects that action to load the departures.
 */
package com.pellerex.kobold.ui.timetables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.client.TransportApiFactory;

import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopId;
import stubs.transit.TransitServer;
import stubs.transit.TransportPlatformRule;

/**
 * Each test uses its own Robolectric application and the rule's platform.
 */
@RunWith(RobolectricTestRunner.class)
public class StopTimetablesFragmentTest {

    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * Native graphics and a fixed screen give the toolbar text and dialog real sizes, so the
     * visibility checks mean something.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aStopsTimetableListsTheNextDepartures() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The stop is fetched synchronously with blockingGet, through a client built from the
        // app's own id and secret resources, before any screen opens.
        Stop marketSquare = TransportApiFactory.createTransportApi(app, new ClientSettings(
                app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret)))
                .getStop(new StopId("S04")).blockingGet();

        // Uses the WithFeedbackActions host subclass and starts it at the timetable destination
        // with arguments built from the fetched stop.
        Intent intent = new Intent(app, ReportsHostActivity.WithFeedbackActions.class)
                .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_stopTimetableFragment)
                .putExtra("args", StopTimetablesFragment.Companion.createArguments(marketSquare));
        ReportsHostActivity activity = Robolectric.buildActivity(ReportsHostActivity.WithFeedbackActions.class, intent).setup().get();

        RecyclerView departures = activity.findViewById(R.id.stopTimetables_recyclerView);
        // Departures arrive asynchronously; this loop polls at most 300 times at 20 ms (about six
        // seconds of sleep) until the adapter holds rows.
        for (int i = 0; i < 300 && departures.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The list starts at the next 24 hours, in which the stop's buses run.
        assertTrue(departures.getAdapter().getItemCount() > 0);

        // The stop's name is white on the toolbar; the time above the list opens a dialog whose
        // buttons carry their words.
        Toolbar toolbar = activity.findViewById(R.id.stopTimetables_appBar_toolbar);
        // The stop's name, found as text in the toolbar, must use the on-primary colour resource.
        assertEquals(app.getColor(R.color.onPrimaryColorPrimary), AppStart.findText(toolbar, marketSquare.getName()).getCurrentTextColor());
        assertTrue(AppStart.seen(activity.findViewById(R.id.stopTimetables_appBar_timeButtonLayout)));
        activity.findViewById(R.id.stopTimetables_appBar_timeButtonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view of the most recently shown dialog is searched for each button label in
        // turn.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int label : new int[] {R.string.timetableTime_done, R.string.arrivalDepartureTime_now, R.string.cancel}) {
            assertTrue(AppStart.seen(AppStart.findText(dialog, app.getString(label))));
        }
    }

    /**
     * Covers recovery from a failed load after the platform returns.
     */
    @Test
    public void tryAgainLoadsTheTimetableOnceThePlatformIsBack() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The stop as the app had it a while ago, with a token that has expired since; now the
        // platform can't answer.
        Stop marketSquare;
        // Try-with-resources closes this server at the end of the block, so the stop object
        // outlives the server it came from.
        try (TransitServer earlier = TransitServer.start()) {
            // Tokens from this server expire after two seconds.
            earlier.setTokenLifetimeSeconds(2);
            ClientSettings settings = new ClientSettings(app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret));
            // Points the client at this server's identity and platform URLs instead of the
            // defaults.
            settings.identityUrl = earlier.identityUrl();
            settings.platformUrl = earlier.platformUrl();
            marketSquare = TransportApiFactory.createTransportApi(app, settings).getStop(new StopId("S04")).blockingGet();
        }
        // Sleeping two seconds, the token lifetime set above, leaves the token expired.
        Thread.sleep(2000);
        // With the rule's platform stopped as well, the timetable request cannot be answered.
        platform.stop();
        MainActivity activity = AppStart.launch();
        // Opens the timetable through the main activity's navigation controller, not a dedicated
        // host.
        activity.findNavController().navigate(R.id.nav_stopTimetableFragment, StopTimetablesFragment.Companion.createArguments(marketSquare));
        String tryAgain = app.getString(R.string.feedback_error_timetables_unknown_actionButton);
        // Waits until the error panel's try-again text shows, at most 300 rounds of 20 ms.
        for (int i = 0; i < 300 && AppStart.findText(activity.getWindow().getDecorView(), tryAgain) == null; i++) {
            AppStart.idle();
            Thread.sleep(20);
        }

        // The platform must be back up before the click, or the retry would fail the same way.
        platform.start();
        // Clicks the text view that carries the try-again label.
        AppStart.findText(activity.getWindow().getDecorView(), tryAgain).performClick();
        RecyclerView departures = activity.findViewById(R.id.stopTimetables_recyclerView);
        for (int i = 0; i < 300 && departures.getAdapter().getItemCount() == 0; i++) {
            AppStart.idle();
            Thread.sleep(20);
        }
        // The list itself must be shown with rows, not only filled in behind another view.
        assertTrue(departures.isShown() && departures.getAdapter().getItemCount() > 0);
    }
}
