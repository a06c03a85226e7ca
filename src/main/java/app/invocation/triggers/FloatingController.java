package app.invocation.triggers;

/**
 * Controller interface for the floating button.
 */
public interface FloatingController<V> {

    /**
     * Show the floating button.
     */
    default void show() {
        start();
    }

    /**
     * Remove the floating button from the view hierarchy.
     */
    default void hide() {
        stop();
    }

    /**
     * Start listening for the trigger; the same as show() unless a trigger declares it.
     */
    default void start() {
        show();
    }

    /**
     * Stop listening for the trigger; the same as hide() unless a trigger declares it.
     */
    default void stop() {
        hide();
    }
}
