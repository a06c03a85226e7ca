package app.feedback;

import androidx.lifecycle.LiveData;

import b.b.h0;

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
	@h0
	LiveData<Either<Exception, ImmutableList<Report2>>> getReports();

	/**
	 * Publish a new report to the data layer.
	 */
	@h0
	Task<Void> saveReport(@h0 Report2 report);

	/**
	 * Update an existing report within the data layer.
	 */
	@h0
	Task<Void> updateReport(@h0 Report2 report);

	/**
	 * Observe changes to a report.
	 */
	@h0
	LiveData<Either<Exception, Optional<Report2>>> observeReport(@h0 ReportId reportId);

	/**
	 * Delete a report from the data layer.
	 */
	@h0
	Task<Void> deleteReport(@h0 ReportId reportId);

	/**
	 * Set a map location filter that governs what reports the repository brings in.
	 */
	void setFilter(@h0 Coordinate point);

	/**
	 * Set the search radius in kilometres.
	 */
	void setSearchRadius(double kilometres);
}
