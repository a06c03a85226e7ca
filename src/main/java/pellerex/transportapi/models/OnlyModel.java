/*
 * Serializable holder for the agency and mode names to restrict to, with getters and setters for
 * each list.
 */
package pellerex.transportapi.models;

import androidx.annotation.RestrictTo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class OnlyModel implements Serializable {

    /**
     * Both lists start empty rather than null. The setters replace the list wholesale, so null can
     * still be set.
     */
    public List<String> agencies = new ArrayList<>();
    public List<String> modes = new ArrayList<>();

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
