package app.feedback;

import b.b.h0;

import java.util.UUID;

import pellerex.transportapi.domain.Identifier;

/**
 * UUID-backed identifier by which {@link ReportComment}s are compared.
 */
public class LocationId extends Identifier<UUID, LocationId> {
	/**
	 * Wraps the UUID of the location a report comment belongs to.
	 */
	public LocationId(@h0 UUID value) {
		super(value);
	}
}
