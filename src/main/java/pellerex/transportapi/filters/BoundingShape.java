/*
 * Marks shapes a query can be bounded by; it is serializable.
 */
package pellerex.transportapi.filters;

import java.io.Serializable;

public interface BoundingShape extends Serializable {
}
