package app.mirobex;

/**
 * One reading of the screen orientation ("portrait" or "landscape").
 */
public class OrientationSample {
    private final String orientation;

    public OrientationSample(String orientation) {
        this.orientation = orientation;
    }
}
