package app.mirobex;

import java.util.ArrayList;
import java.util.List;

/**
 * The session profiler's readings, each kind in the order taken. Readings are added from the
 * polling thread while a snapshot may be copied from another, so every access is synchronized.
 */
public class SampleBuffer {

    /** One reading of the battery: its level in percent and whether it is charging. */
    public static class BatterySample {
        public final int level;
        public final boolean charging;

        public BatterySample(int level, boolean charging) {
            this.level = level;
            this.charging = charging;
        }
    }

    private final List<BatterySample> battery = new ArrayList<>();
    private final List<OrientationSample> orientation = new ArrayList<>();
    private final List<ConnectivitySample> connectivity = new ArrayList<>();
    private final List<MemorySample> memory = new ArrayList<>();
    private final List<MemorySample> storage = new ArrayList<>();

    public synchronized void add(int batteryLevel, boolean charging) {
        battery.add(new BatterySample(batteryLevel, charging));
    }

    public synchronized void add(OrientationSample sample) {
        orientation.add(sample);
    }

    public synchronized void add(ConnectivitySample sample) {
        connectivity.add(sample);
    }

    public synchronized void add(MemorySample sample) {
        memory.add(sample);
    }

    public synchronized void addStorage(MemorySample sample) {
        storage.add(sample);
    }

    /** How many readings it holds, of every kind. */
    public synchronized int size() {
        return battery.size() + orientation.size() + connectivity.size() + memory.size() + storage.size();
    }

    /** A copy holding the readings so far; later readings do not reach it. */
    public synchronized SampleBuffer copy() {
        SampleBuffer copy = new SampleBuffer();
        copy.battery.addAll(battery);
        copy.orientation.addAll(orientation);
        copy.connectivity.addAll(connectivity);
        copy.memory.addAll(memory);
        copy.storage.addAll(storage);
        return copy;
    }
}
