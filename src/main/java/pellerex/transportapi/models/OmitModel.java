/*
 * Serializable holder for agency and mode names to leave out, with getters and setters for each
 * list.
 */
package pellerex.transportapi.models;

import androidx.annotation.RestrictTo;

import java.io.Serializable;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class OmitModel implements Serializable {

    /**
     * Both lists start as null rather than empty, so callers reading them must handle null until a
     * setter is called.
     */
    public List<String> agencies = null;
    public List<String> modes = null;

    public List<String> getAgencies() {
        return agencies;
    }

    public void setAgencies(List<String> agencies) {
        this.agencies = agencies;
    }

    public List<String> getModes() {
        return modes;
    }

    public void setModes(List<String> modes) {
        this.modes = modes;
    }

}
