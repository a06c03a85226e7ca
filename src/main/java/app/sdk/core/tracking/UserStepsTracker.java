/*
 * Keeps a bounded, in-order history of user steps in one shared instance and turns it into
 * reports. The recordStep overloads build a step through createStep, name it through EventFactory
 * from the screen plus an optional component and details, and update currentScreen. addStepRecord
 * stores a step named by the caller. Every path calls removeOldestIfFull before appending, so the
 * list never exceeds MAX_STEPS, and buildReports reads it oldest first.
 */
package app.sdk.core.tracking;

import app.sdk.core.events.EventFactory;
import app.storage.model.Report2;
import app.storage.model.UserStep;

import com.instabug.library.util.InstabugDateFormatter;

import java.util.ArrayList;

public class UserStepsTracker{

    // Only the most recent steps are kept.
    private static final int MAX_STEPS = 100;
    public static UserStepsTracker instance;
    public String currentScreen = "";

    public ArrayList<UserStep> steps = new ArrayList<>(MAX_STEPS);

    /**
     * Creates the shared instance on the first call; later calls return the same object, so all
     * callers share one step list.
     */
    public static UserStepsTracker getInstance() {
        if (instance==null)
            instance = new UserStepsTracker();
        return instance;
    }

    public void recordStep(String screenName, UserStep.StepType type){
        currentScreen = screenName;
        UserStep record = createStep(type);
        record.setName(EventFactory.createEvent(type, screenName));
        record.setScreen(screenName);
        record.setTarget(null);
        record.setDetails(null);

        // This runs before the add: at 100 steps the oldest is dropped, bringing the list to 99,
        // and the new step makes it 100 again.
        removeOldestIfFull();

        steps.add(record);
    }

    public ArrayList<Report2> buildReports(){
        ArrayList<Report2> reports= new ArrayList<>();
        for (int i=0; i<steps.size(); i++) {
            Report2 r = new Report2();
            r.setName(steps.get(i).getName());
            r.setTimestamp(steps.get(i).getTimestamp());
            r.setType(steps.get(i).getType());
            // Each report repeats the step's type inside its details, alongside target, details
            // text and screen; for steps from the two-argument recordStep, target and details are
            // null.
            r.setDetails(new Report2.ReportDetails(r.getType(), steps.get(i).getTarget(), steps.get(i).getDetails(), steps.get(i).getScreen()));
            reports.add(r);
        }
        return reports;
    }

    public void recordStep(String screenName, String component, UserStep.StepType type){
        // Behaves the same as the four-argument form with no additional details.
        recordStep(screenName, component, null, type);
    }

    public void recordStep(String screenName, String component, String additionalDetails, UserStep.StepType type){
        currentScreen = screenName;
        UserStep record = createStep(type);
        record.setName(EventFactory.createEvent(type, screenName, component, additionalDetails));
        record.setScreen(screenName);
        record.setTarget(component);
        record.setDetails(additionalDetails);

        removeOldestIfFull();

        steps.add(record);
    }

    private void removeOldestIfFull() {
        if (steps.size()>=MAX_STEPS)
            steps.remove(0);
    }

    private UserStep createStep(UserStep.StepType type) {
        UserStep record = new UserStep();
        record.setTimestamp(InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds());
        record.setType(type);
        return record;
    }

    /**
     * Unlike recordStep, the caller supplies the name, and it is stored as given. currentScreen is
     * not updated.
     */
    public void addStepRecord(UserStep.StepType type, String eventName, String details, String path, String screen){
        final UserStep record = new UserStep();
        record.setType(type);
        record.setName(eventName);
        record.setTimestamp(InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds());
        record.setDetails(details);
        record.setTarget(path);
        record.setScreen(screen);


        removeOldestIfFull();

        steps.add(record);
    }

    public String getCurrentScreen() {
        return currentScreen;
    }
}
