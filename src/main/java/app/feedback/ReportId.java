/*
 * Wraps a UUID as a report identifier that can pass through a Parcel as the UUID's string form.
 */
package app.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.UUID;

import pellerex.transportapi.domain.Identifier;

/**
 * Identifies a {@link Report2} by a UUID. Parcelled as the UUID's string form.
 */
public final class ReportId extends Identifier<UUID, ReportId> implements Parcelable {
	public ReportId(@NonNull UUID value) {
		super(value);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// writeToParcel and the Parcel constructor must agree: one string is written, and one
		// string is read back.
		parcel.writeString(getUnderlyingValue().toString());
	}

	public ReportId(Parcel parcel) {
		// A malformed string makes UUID.fromString throw IllegalArgumentException.
		super(UUID.fromString(parcel.readString()));
	}

	public static final Parcelable.Creator<ReportId> CREATOR = new Parcelable.Creator<>() {
		@Override
		public ReportId createFromParcel(Parcel parcel) {
			return new ReportId(parcel);
		}

		@Override
		public ReportId[] newArray(int i) {
			return new ReportId[i];
		}
	};
}
