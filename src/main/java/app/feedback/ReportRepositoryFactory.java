package app.feedback;

import android.app.Application;

import b.b.h0;

/**
 * Creates repositories for reporting feedback.
 */
public final class ReportRepositoryFactory {
	/**
	 * Create a Firestore-backed feedback repository.
	 *
	 * @param application Application object for config
	 */
	public static ReportRepository create(@h0 Application application) {
		// Always returns a Firestore repository, and the application must be a KoboldApp.
		return new FirestoreReportRepository(application);
	}
}
