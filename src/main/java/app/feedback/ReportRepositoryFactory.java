package app.feedback;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * Creates repositories for reporting feedback.
 */
public final class ReportRepositoryFactory {
	/**
	 * Create a Firestore-backed feedback repository.
	 *
	 * @param application Application object for config
	 */
	public static ReportRepository create(@NonNull Application application) {
		// Always returns a Firestore repository, and the application must be a KoboldApp.
		return new FirestoreReportRepository(application);
	}
}
