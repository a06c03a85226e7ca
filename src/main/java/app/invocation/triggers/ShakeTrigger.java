/*
 * Adapts a ShakeDetector to the trigger's start and stop calls. On each shake it records itself as
 * the last invoker and calls the listener's invoke with no attachment.
 */
package app.invocation.triggers;

import android.content.Context;

import invocation.prompt.InvokeListener;

import app.util.ShakeDetector;

import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.util.InstabugSDKLogger;

public class ShakeTrigger implements FloatingController<Void>, ShakeDetector.ShakeListener {
    public ShakeDetector detector;
    public InvokeListener invokeListener;

    public ShakeTrigger(Context context, InvokeListener invokeListener) {
        this.invokeListener = invokeListener;
        detector = new ShakeDetector(context, this);
    }

    @Override
    public void start() {
        detector.start();
    }

    @Override
    public void stop() {
        detector.stop();
    }

    @Override
    public void onShake() {
        InstabugSDKLogger.d(this, "Shake detected, invoking SDK");
        // Recording a ShakeTrigger here makes DialogPresenter.startTimeoutIfShaken schedule its
        // 10-second timeout.
        InvocationManager.getInstance().setLastUsedInvoker(ShakeTrigger.this);
        invokeListener.invoke();
    }

    public void setThreshold(int threshold) {
        detector.setThreshold(threshold);
    }
}
