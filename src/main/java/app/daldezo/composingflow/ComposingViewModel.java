package app.daldezo.composingflow;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import b.r.a_2;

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

/**
 * Shared state for the composing pages. Nickname and terms agreement are also written to
 * AppPreferences, so they carry over to the next report; the other inputs are not saved.
 */
public final class ComposingViewModel extends a_2 {

    public final DeviceIdRepository repository = DeviceIdRepository.obtain(c());

    public final b.r.r<String> reaction = new b.r.r<>();
    public final b.r.r<Optional<String>> message = new b.r.r<>();
    public final b.r.r<Optional<String>> nickname = new b.r.r<>();

    public final b.r.r<Optional<Coordinate>> selection = new b.r.r<>();

    public final b.r.r<Boolean> termsAgreed = new b.r.r<>();
    public final b.r.r<Boolean> transience = new b.r.r<>();

    /**
     * The current report state, built from the other inputs of this model.
     */
    public final b.r.r<Optional<ReportDetailState>> reportState;

    /**
     * Individual report requests.
     */
    public final b.r.r<Report2> saveRequest = new b.r.r<>();

    public ComposingViewModel(@NonNull Application application) {
        super(application);

        // Built over the input fields before nickname and terms are seeded below.
        reportState = new ReportDetailLiveData(repository.getDeviceId(), reaction, message, nickname, selection, termsAgreed, transience);

        // Seeded from preferences, so a returning user sees the earlier nickname and agreement.
        nickname.b(AppPreferences.getUserNickname());
        termsAgreed.b(AppPreferences.hasAgreedToMessagingTerms());

        // saveTask is derived from saveRequest through a repository created here; setSaveRequest
        // is how a save is started.
        saveTask = b.r.x.a(saveRequest, ReportRepositoryFactory.create(application)::b);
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
        saveRequest.b(report);
    }

    public void setNickname(@NonNull Optional<String> nickname) {

        Preconditions.checkNotNull(nickname);
        // Absent is allowed, but a present value must be non-empty: Optional.of("") throws
        // IllegalArgumentException.
        Preconditions.checkArgument(!nickname.isPresent() || !TextUtils.isEmpty(nickname.get()));

        AppPreferences.setUserNickname(nickname);
        this.nickname.b(nickname);
    }

    public void setReaction(@NonNull String reaction) {

        // Null or empty throws IllegalArgumentException.
        Preconditions.checkArgument(!TextUtils.isEmpty(reaction));
        this.reaction.b(reaction);
    }

    public void setMessage(@NonNull Optional<String> message) {

        Preconditions.checkNotNull(message);
        Preconditions.checkArgument(!message.isPresent() || !TextUtils.isEmpty(message.get()));
        this.message.b(message);
    }

    public void setSelection(@NonNull Optional<Coordinate> selection) {

        Preconditions.checkNotNull(selection);
        this.selection.b(selection);
    }

    public void setTransience(@NonNull Boolean transience) {

        Preconditions.checkNotNull(transience);
        this.transience.b(transience);
    }

    public void setTermsAgreed(@NonNull Boolean agreed) {

        Preconditions.checkNotNull(agreed);
        // Persisted before the observable value changes.
        AppPreferences.setAgreedToMessagingTerms(agreed);
        termsAgreed.b(agreed);
    }
}
