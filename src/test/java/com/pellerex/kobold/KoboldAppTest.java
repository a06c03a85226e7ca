package com.pellerex.kobold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.instabug.bug.BugReporting;
import com.instabug.library.Instabug;

import io.fabric.sdk.android.Fabric;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KoboldAppTest {

    @Test
    public void startSetsUpCrashReportingFeedbackAndRxErrorHandler() {
        // Robolectric creates the application the manifest names, and runs its onCreate.
        KoboldApp app = (KoboldApp) RuntimeEnvironment.getApplication();
        assertSame(app, KoboldApp.getInstance());
        assertNotNull(Fabric.getKit(Crashlytics.class));

        // instabug_enabled: the feedback SDK is built with DefaultInstabugConfig's settings.
        assertTrue(Instabug.isBuilt());
        assertEquals(app.getString(R.string.instabug_key), Instabug.getAppToken());
        assertTrue(BugReporting.getInvocationEvents().isEmpty());
        assertEquals("[1, 0]", Arrays.toString(BugReporting.getReportTypes()));

        // Play services are not installed here: the security provider update fails, and start
        // carries on after reporting it.
        boolean providerFailureReported = false;
        for (Throwable t : Crashlytics.getLoggedExceptions()) {
            providerFailureReported |= t instanceof GooglePlayServicesNotAvailableException
                    || t instanceof GooglePlayServicesRepairableException;
        }
        assertTrue(providerFailureReported);

        // An error no Rx subscriber takes is reported, not thrown.
        IllegalStateException error = new IllegalStateException("undelivered");
        RxJavaPlugins.onError(error);
        boolean reported = false;
        for (Throwable t : Crashlytics.getLoggedExceptions()) {
            reported |= t == error || t.getCause() == error;
        }
        assertTrue(reported);
    }
}
