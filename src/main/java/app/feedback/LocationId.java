package app.feedback;

import androidx.annotation.NonNull;

import java.util.UUID;

import pellerex.transportapi.domain.Identifier;

/**
 * UUID-backed identifier by which {@link ReportComment}s are compared.
 */
public class LocationId extends Identifier<UUID, LocationId> {
	/**
	 * Wraps the UUID of the location a report comment belongs to.
	 */
	public LocationId(@NonNull UUID value) {
		super(value);
	}
}
