/*
 * Holds the shared state for the report composing flow: each page writes one input through a
 * checked setter, and observers read it through read-only LiveData getters. The constructor seeds
 * the nickname and terms agreement from AppPreferences, passes the inputs into the combined
 * reportState, and maps every saveRequest onto a repository save whose Task the saving dialog
 * observes. Nickname and terms changes are also written back to AppPreferences, so they persist
 * beyond this model.
 */
package app.daldezo.composingflow;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.feedback.Report2;
import app.feedback.ReportRepositoryFactory;
import app.location.Coordinate;
import app.commuter.report.detail.model.ReportDetailState;
import app.commuter.report.detail.model.ReportDetailLiveData;
import app.prefs.AppPreferences;
import app.reports.viewmodel.DeviceIdRepository;

import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public final class ComposingViewModel extends AndroidViewModel {

    /**
     * Field initialisers run after the super(application) call, so getApplication() already
     * returns the application here.
     */
    public final DeviceIdRepository repository = DeviceIdRepository.getInstance(getApplication());

    public final MutableLiveData<String> reaction = new MutableLiveData<>();
    public final MutableLiveData<Optional<String>> message = new MutableLiveData<>();
    public final MutableLiveData<Optional<String>> nickname = new MutableLiveData<>();

    public final MutableLiveData<Optional<Coordinate>> selection = new MutableLiveData<>();

    public final MutableLiveData<Boolean> termsAgreed = new MutableLiveData<>();
    public final MutableLiveData<Boolean> transience = new MutableLiveData<>();

    /**
     * The current report state, built from the other inputs of this model.
     */
    public final MutableLiveData<Optional<ReportDetailState>> reportState;

    /**
     * Individual report requests.
     */
    public final MutableLiveData<Report2> saveRequest = new MutableLiveData<>();

    public ComposingViewModel(@NonNull Application application) {
        super(application);

        // Receives the input LiveData objects themselves rather than their current values,
        // together with the device id.
        reportState = new ReportDetailLiveData(repository.getDeviceId(), reaction, message, nickname, selection, termsAgreed, transience);

        nickname.setValue(AppPreferences.getUserNickname());
        termsAgreed.setValue(AppPreferences.hasAgreedToMessagingTerms());

        // Transformations.map calls saveReport for each new saveRequest value only while saveTask
        // has an active observer; each call yields a Task.
        saveTask = Transformations.map(saveRequest, ReportRepositoryFactory.create(application)::saveReport);
    }

    public final LiveData<Task<Void>> saveTask;

    @NonNull
    public LiveData<Task<Void>> getSaveTask() {
        return saveTask;
    }

    @NonNull
    public LiveData<Optional<ReportDetailState>> getReportState() {
        return reportState;
    }

    @NonNull
    public LiveData<String> getReaction() {
        return reaction;
    }

    @NonNull
    public LiveData<Optional<String>> getMessage() {
        return message;
    }

    @NonNull
    public LiveData<Optional<String>> getNickname() {
        return nickname;
    }

    @NonNull
    public LiveData<Boolean> getTransience() {
        return transience;
    }

    @NonNull
    public LiveData<Boolean> getTermsAgreed() {
        return termsAgreed;
    }

    public void setSaveRequest(@NonNull Report2 report) {

        Preconditions.checkNotNull(report);
        saveRequest.setValue(report);
    }

    public void setNickname(@NonNull Optional<String> nickname) {

        Preconditions.checkNotNull(nickname);
        // Optional.of("") is rejected; absent is how "no nickname" is stored.
        Preconditions.checkArgument(!nickname.isPresent() || !TextUtils.isEmpty(nickname.get()));

        // Persisted before the LiveData update, so observers see a value that is already stored.
        AppPreferences.setUserNickname(nickname);
        this.nickname.setValue(nickname);
    }

    public void setReaction(@NonNull String reaction) {

        // Both null and empty fail, because TextUtils.isEmpty treats null as empty.
        Preconditions.checkArgument(!TextUtils.isEmpty(reaction));
        this.reaction.setValue(reaction);
    }

    public void setMessage(@NonNull Optional<String> message) {

        Preconditions.checkNotNull(message);
        // The same rule as for the nickname: absent is allowed, but a present empty string throws.
        Preconditions.checkArgument(!message.isPresent() || !TextUtils.isEmpty(message.get()));
        this.message.setValue(message);
    }

    public void setSelection(@NonNull Optional<Coordinate> selection) {

        Preconditions.checkNotNull(selection);
        this.selection.setValue(selection);
    }

    public void setTransience(@NonNull Boolean transience) {

        Preconditions.checkNotNull(transience);
        this.transience.setValue(transience);
    }

    public void setTermsAgreed(@NonNull Boolean agreed) {

        Preconditions.checkNotNull(agreed);
        // Persisted first, so the agreement survives after this model is cleared.
        AppPreferences.setAgreedToMessagingTerms(agreed);
        termsAgreed.setValue(agreed);
    }
}
