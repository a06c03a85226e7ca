package app.feedback;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;

import app.location.Coordinate;

import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import pellerex.transportapi.Either;

/**
 * Defines functionality for getting and saving reports.
 */
public interface ReportRepository {
	/**
	 * Get a live, immutable list of reports.
	 */
	@NonNull
	LiveData<Either<Exception, ImmutableList<Report2>>> getReports();

	/**
	 * Publish a new report to the data layer.
	 */
	@NonNull
	Task<Void> saveReport(@NonNull Report2 report);

	/**
	 * Update an existing report within the data layer.
	 */
	@NonNull
	Task<Void> updateReport(@NonNull Report2 report);

	/**
	 * Observe changes to a report.
	 */
	@NonNull
	LiveData<Either<Exception, Optional<Report2>>> observeReport(@NonNull ReportId reportId);

	/**
	 * Delete a report from the data layer.
	 */
	@NonNull
	Task<Void> deleteReport(@NonNull ReportId reportId);

	/**
	 * Set a map location filter that governs what reports the repository brings in.
	 */
	void setFilter(@NonNull Coordinate point);

	/**
	 * Set the search radius in kilometres.
	 */
	void setSearchRadius(double kilometres);
}
