/*
 * Combines seven LiveData sources into one Optional ReportDetailState, which stays absent until
 * every required piece of detail data is ready and valid. The constructor registers each source
 * with the mediator. Any emission from any source triggers recombine, which rereads the latest
 * value of all seven rather than using only the emitted value. MediatorLiveData only observes its
 * sources while it has active observers, so no state is computed until something observes this
 * object.
 */
package app.commuter.report.detail.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import app.location.Coordinate;

import com.google.common.base.Optional;

import pellerex.transportapi.DeviceId;

public final class ReportDetailLiveData extends MediatorLiveData<Optional<ReportDetailState>> {
    /**
     * The sources are kept as fields so recombine can read their current values through getValue
     * at any time.
     */
    public final LiveData<DeviceId> deviceIdSource;
    public final LiveData<Optional<String>> nicknameSource;
    public final LiveData<String> routeNameSource;
    public final LiveData<Optional<String>> stopNameSource;
    public final LiveData<Boolean> favouriteSource;
    public final LiveData<Boolean> trackedSource;
    public final LiveData<Optional<Coordinate>> reportKeySource;

    public ReportDetailLiveData(@NonNull LiveData<DeviceId> deviceIdSource, @NonNull LiveData<String> routeNameSource, @NonNull LiveData<Optional<String>> nicknameSource, @NonNull LiveData<Optional<String>> stopNameSource, @NonNull LiveData<Optional<Coordinate>> reportKeySource, @NonNull LiveData<Boolean> favouriteSource, @NonNull LiveData<Boolean> trackedSource) {
        this.deviceIdSource = deviceIdSource;
        this.routeNameSource = routeNameSource;
        this.nicknameSource = nicknameSource;
        this.stopNameSource = stopNameSource;
        this.reportKeySource = reportKeySource;
        this.favouriteSource = favouriteSource;
        this.trackedSource = trackedSource;

        // Each lambda ignores its argument and recombines from all sources. The order in which
        // sources first emit therefore does not matter: a state appears once the last required
        // source has a value.
        this.addSource(deviceIdSource, deviceId -> this.recombine());
        this.addSource(routeNameSource, routeName -> this.recombine());
        this.addSource(nicknameSource, nickname -> this.recombine());
        this.addSource(stopNameSource, stopName -> this.recombine());
        this.addSource(reportKeySource, reportKey -> this.recombine());
        this.addSource(favouriteSource, isFavourite -> this.recombine());
        this.addSource(trackedSource, isTracked -> this.recombine());
    }

    private void recombine() {
        DeviceId deviceId = this.deviceIdSource.getValue();
        String routeName = this.routeNameSource.getValue();
        Optional<String> nickname = this.nicknameSource.getValue();
        Optional<String> stopName = this.stopNameSource.getValue();
        Optional<Coordinate> reportKey = this.reportKeySource.getValue();
        Boolean isFavourite = this.favouriteSource.getValue();
        Boolean isTracked = this.trackedSource.getValue();

        // The result is absent when any of these is missing: the device ID, a non-empty route
        // name, a present and non-empty nickname, a present report key, or either flag. The stop
        // name alone may be absent, but if present it must be non-empty, so Optional.of("") for
        // the stop name also yields absent.
        if (deviceId == null ||
                TextUtils.isEmpty(routeName) ||
                nickname == null ||
                !nickname.isPresent() ||
                TextUtils.isEmpty(nickname.get()) ||
                stopName == null ||
                (stopName.isPresent() && TextUtils.isEmpty(stopName.get())) ||
                reportKey == null ||
                !reportKey.isPresent() ||
                isFavourite == null ||
                isTracked == null) {
            setValue(Optional.absent());
        } else {
            setValue(Optional.of(new ReportDetailState(deviceId, routeName, nickname.get(), stopName, reportKey.get(), isFavourite, isTracked)));
        }
    }
}
