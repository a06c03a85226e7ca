/*
 * Serves as a serializable base for geometry models. Subclasses pass their geometry type string to
 * the constructor, where it is fixed.
 */
package pellerex.transportapi.models;

import androidx.annotation.RestrictTo;

import java.io.Serializable;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class GeometryModel implements Serializable {

    public final String type;

    public GeometryModel(String type) {
        this.type = type;
    }

}
