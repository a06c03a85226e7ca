/*
 * Marker type that the incoming message models implement; it declares no methods.
 */
package pellerex.routethink.models;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface IncomingMessage {
}
