package app.commuter.report.detail.model;

import b.b.h0;

import app.location.Coordinate;

import com.google.common.base.Optional;

import pellerex.transportapi.DeviceId;

/**
 * Immutable snapshot for the report detail screen. When ReportDetailLiveData builds one, the route
 * name and nickname are non-empty, and the stop name is either absent or non-empty.
 */
public final class ReportDetailState {
    public final boolean isFavourite;
    public final boolean isTracked;
    @h0
    public final DeviceId deviceId;

    @h0
    public final Coordinate key;
    @h0
    public final Optional<String> stopName;
    @h0
    public final String routeName;
    @h0
    public final String nickname;

    /**
     * The argument order differs from the field order: reportKey comes after stopName and is
     * stored as key.
     */
    public ReportDetailState(@h0 DeviceId deviceId, @h0 String routeName, @h0 String nickname, @h0 Optional<String> stopName, @h0 Coordinate reportKey, boolean isFavourite, boolean isTracked) {
        this.deviceId = deviceId;
        this.nickname = nickname;
        this.stopName = stopName;
        this.isFavourite = isFavourite;
        this.isTracked = isTracked;
        this.key = reportKey;
        this.routeName = routeName;
    }

    @h0
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @h0
    public Coordinate getKey() {
        return key;
    }

    @h0
    public Optional<String> getStopName() {
        return stopName;
    }

    @h0
    public String getRouteName() {
        return routeName;
    }

    @h0
    public String getNickname() {
        return nickname;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public boolean isTracked() {
        return isTracked;
    }
}
