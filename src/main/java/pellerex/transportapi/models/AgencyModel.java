package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Agency;
import pellerex.transportapi.domain.AgencyId;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AgencyModel implements ResponseModel<Agency> {

    public String id;
    public String href;
    public String name;
    public String culture;
    public String description;

    @NonNull
    @Override
    public Agency toDomain() {
        // Only description may be missing, and it becomes an absent Optional. The other strings
        // are passed through as received, including null.
        return new Agency(
                new AgencyId(this.id),
                this.href,
                this.name,
                this.culture,
                Optional.fromNullable(this.description));
    }

}
