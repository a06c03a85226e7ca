package app.mirobex;

/**
 * One reading of the network the device is on ("wifi", "cellular", "other" or "none").
 */
public class ConnectivitySample {
    private final String network;

    public ConnectivitySample(String network) {
        this.network = network;
    }
}
