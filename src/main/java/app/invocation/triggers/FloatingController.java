package app.invocation.triggers;

/**
 * Controller interface for the floating button.
 */
public interface FloatingController<V> {

    /**
     * Show the floating button.
     */
    void show();

    /**
     * Remove the floating button from the view hierarchy.
     */
    void hide();
}
