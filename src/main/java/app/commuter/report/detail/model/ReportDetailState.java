/*
 * Immutable snapshot of the report detail inputs, built by ReportDetailLiveData only after it has
 * checked that every field is present and, for the strings, non-empty. Fields are public and
 * final, and each getter returns its matching field unchanged.
 */
package app.commuter.report.detail.model;

import androidx.annotation.NonNull;

import app.location.Coordinate;

import com.google.common.base.Optional;

import pellerex.transportapi.DeviceId;

public final class ReportDetailState {
    public final boolean isFavourite;
    public final boolean isTracked;
    @NonNull
    public final DeviceId deviceId;

    @NonNull
    public final Coordinate key;
    @NonNull
    public final Optional<String> stopName;
    @NonNull
    public final String routeName;
    @NonNull
    public final String nickname;

    /**
     * The reportKey parameter is stored in the field named key. The flags are primitives here, so
     * the Boolean sources must already have been checked for null before this constructor runs.
     */
    public ReportDetailState(@NonNull DeviceId deviceId, @NonNull String routeName, @NonNull String nickname, @NonNull Optional<String> stopName, @NonNull Coordinate reportKey, boolean isFavourite, boolean isTracked) {
        this.deviceId = deviceId;
        this.nickname = nickname;
        this.stopName = stopName;
        this.isFavourite = isFavourite;
        this.isTracked = isTracked;
        this.key = reportKey;
        this.routeName = routeName;
    }

    @NonNull
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @NonNull
    public Coordinate getKey() {
        return key;
    }

    @NonNull
    public Optional<String> getStopName() {
        return stopName;
    }

    @NonNull
    public String getRouteName() {
        return routeName;
    }

    @NonNull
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
