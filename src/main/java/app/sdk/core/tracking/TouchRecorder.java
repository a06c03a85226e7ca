/*
 * Records the position of every pointer in a touch event into ProfileRanges, then hands the same
 * event to EventBridge.
 */
package app.sdk.core.tracking;

import android.app.Activity;
import android.view.MotionEvent;

import app.mirobex.ProfileRanges;
import app.sdk.core.events.EventBridge;

public class TouchRecorder {
   public static TouchRecorder instance;

   public static TouchRecorder getInstance(){
       if (instance==null)
           instance = new TouchRecorder();
       return instance;
   }

    public void recordTouch(Activity act, MotionEvent event){

        // There is one Range2 per pointer, holding its x and y truncated to int; for example, a
        // two-finger touch at (10.7, 20.2) and (30.0, 40.9) gives (10, 20) and (30, 40).
        ProfileRanges.Range2 ranges[] = new ProfileRanges.Range2[event.getPointerCount()];
        for (int i=0; i<event.getPointerCount(); i++){
            ranges[i] = new ProfileRanges.Range2((int)event.getX(i),(int) event.getY(i));
        }
        ProfileRanges.getInstance().setRanges(ranges);
        EventBridge.getInstance().handleEvent(event);
    }

}
