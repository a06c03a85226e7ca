package survey.presentation;

import android.app.Activity;

import lib.feedback.survey.ui.ActivityStage;

import com.instabug.library.internal.device.InstabugDeviceProperties;
import com.instabug.library.util.DisplayUtils;
import com.instabug.library.util.OrientationUtils;

/**
 * Integer math multiplies before dividing so percentages of small heights don't round to zero;
 * results truncate.
 */
public class DialogHeightCalculator {
    /**
     * Calculates a dialog height in pixels for the given stage, based on the display height,
     * whether the device is a tablet and the current orientation.
     *
     * @param context The current activity
     * @param stage   The current stage
     * @return the dialog height in pixels
     */
    public static int calculateDialogHeight(Activity context, ActivityStage stage) {
        int pixelSize;
        int displayHeight = DisplayUtils.getDisplayHeightInPx(context);
        switch (stage) {
            case PRIMARY:
                if (InstabugDeviceProperties.isTablet(context)) {
                    // For example, a 1600 px tablet display gives 960 px in landscape and 720 px
                    // in portrait.
                    pixelSize = OrientationUtils.isInLandscape(context) ? (displayHeight * 60 / 100) : (displayHeight * 45 / 100);
                } else {
                    pixelSize = OrientationUtils.isInLandscape(context) ? (displayHeight * 75 / 100) : (displayHeight * 52 / 100);
                }
                break;
            case SECONDARY:
                if (InstabugDeviceProperties.isTablet(context)) {
                    pixelSize = displayHeight * 80 / 100;
                } else {
                    pixelSize = OrientationUtils.isInLandscape(context) ? (displayHeight * 95 / 100) : (displayHeight * 88 / 100);
                }
                break;
            // Any stage other than PRIMARY or SECONDARY uses these smaller heights, checked by
            // orientation first.
            default:
                if (OrientationUtils.isInLandscape(context)) {
                    pixelSize = InstabugDeviceProperties.isTablet(context) ? (displayHeight * 40 / 100) : (displayHeight * 45 / 100);
                } else {
                    pixelSize = InstabugDeviceProperties.isTablet(context) ? (displayHeight * 25 / 100) : (displayHeight * 38 / 100);
                }
                break;
        }
        return pixelSize;
    }
}
