/*
 * Implements the report repository on Firestore. Each report's document is kept in one collection
 * and its position in a separate GeoFirestore collection, both keyed by the report ID's string
 * form. One GeoFilteredDocumentsLiveData, created in the constructor, is the source for the report
 * list. setFilter() and setSearchRadius() reconfigure that same object in place. Saving, updating,
 * observing and deleting a single report each address the document by the ID string.
 */
package app.feedback;

import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;

import app.feedback.firestore.PostDocument;
import app.feedback.live.FirestoreLiveData;
import app.feedback.live.GeoFilteredDocumentsLiveData;
import app.location.Coordinate;
import app.location.GeoUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.pellerex.algoa.R;
import com.pellerex.kobold.KoboldApp;

import org.imperiumlabs.geofirestore.GeoFirestore;

import pellerex.transportapi.Either;

public final class FirestoreReportRepository implements ReportRepository {
	public static final String TAG = "n";

	public final static String REPORTS_COLLECTION = "commuter_reports";

	public final static String GEOFIRE_COLLECTION = "commuter_reports_geofire";

	@NonNull
	public final CollectionReference reportsCollection;

	public final GeoFirestore geoFire;

	public final GeoFilteredDocumentsLiveData reportsLiveData;

	public FirestoreReportRepository(@NonNull Application application) {
		// The cast requires the Application to be a KoboldApp. The string resource value must be
		// non-empty and is passed to GeoFilteredDocumentsLiveData as its second argument.
		var concepts = ((KoboldApp) application).getResources().getString(R.string.commuter_report_brand_field);
		Preconditions.checkArgument(!TextUtils.isEmpty(concepts));
		var firestore = FirebaseFirestore.getInstance();
		checkNotNull(firestore);

		this.reportsCollection = firestore.collection(REPORTS_COLLECTION);
		checkNotNull(reportsCollection);

		var geoFireFirestore = firestore.collection(GEOFIRE_COLLECTION);
		checkNotNull(geoFireFirestore);
		// The geo index lives in its own collection, so document writes and location writes are
		// separate operations.
		this.geoFire = new GeoFirestore(geoFireFirestore);

		this.reportsLiveData = new GeoFilteredDocumentsLiveData(reportsCollection, concepts, geoFire);
	}

	@Override
	public void setFilter(@NonNull Coordinate location) {
		reportsLiveData.setLocation(location);
	}

	@Override
	public void setSearchRadius(double kilometres) {
		Preconditions.checkArgument(kilometres > 0);
		// Callers pass kilometres but the live data takes metres, so 2.5 becomes 2500.0. Zero or
		// negative radii are rejected.
		reportsLiveData.setRadius(kilometres * 1000.0);
	}

	@NonNull
	@Override
	public LiveData<Either<Exception, ImmutableList<Report2>>> getReports() {
		return reportsLiveData;
	}

	@NonNull
	@Override
	public Task<Void> saveReport(@NonNull Report2 report) {
		var document = PostDocument.fromDomain(report);

		var reportsRef = reportsCollection.document(report.getReportId().toString());
		var geoPoint = report.getOrigin();
		// The geo entry and the document share the same key, the report ID string. Only the
		// document write's Task is returned; the setLocation call is not part of it.
		geoFire.setLocation(report.getReportId().toString(), GeoUtils.toGeoPoint(geoPoint));

		// SetOptions.merge() keeps any fields of an existing document that the PostDocument does
		// not set.
		return reportsRef.set(document, SetOptions.merge());
	}

	@NonNull
	@Override
	public Task<Void> updateReport(@NonNull Report2 report) {
		var document = PostDocument.fromDomain(report);

		// Unlike saveReport(), this leaves the geo collection untouched, so the report's location
		// entry is not rewritten.
		var reportsRef = reportsCollection.document(report.getReportId().toString());

		return reportsRef.set(document, SetOptions.merge());
	}

	@NonNull
	@Override
	public LiveData<Either<Exception, Optional<Report2>>> observeReport(@NonNull ReportId reportId) {
		var docRef = reportsCollection.document(reportId.toString());
		// A listener error becomes a Left. A null snapshot, or one failing snapshot.exists(), maps to
		// Right(absent), so a missing report is not treated as an error.
		return new FirestoreLiveData<>(effect -> docRef.addSnapshotListener((snapshot, e) -> {
			if (e != null) {
				effect.invoke(Either.makeLeft(e));
			} else if (snapshot != null && snapshot.exists()) {
				// Converts the snapshot into the Firestore-side PostDocument, then into the domain
				// Report2.
				var export = snapshot.toObject(PostDocument.class);
				var domain = export.toDomain();
				effect.invoke(Either.makeRight(Optional.of(domain)));
			} else {
				effect.invoke(Either.makeRight(Optional.absent()));
			}
		}));
	}

	@NonNull
	@Override
	public Task<Void> deleteReport(@NonNull ReportId reportId) {
		// Removes the geo entry first. Only the document delete's Task is returned.
		geoFire.removeLocation(reportId.toString());
		return reportsCollection.document(reportId.toString()).delete();
	}
}
