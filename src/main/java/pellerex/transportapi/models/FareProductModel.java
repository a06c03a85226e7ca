package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pellerex.transportapi.domain.FareProduct;
import pellerex.transportapi.domain.FareProductId;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FareProductModel implements ResponseModel<FareProduct> {
    public String id;
    public String href;
    public String name;
    public boolean isDefault;
    public String description;
    public AgencyModel agency;

    @Override
    public @NonNull
    FareProduct toDomain() {
        // A null agency throws NullPointerException here, while href, name and description pass
        // through as received.
        return new FareProduct(new FareProductId(this.id),
                this.href,
                this.name,
                this.isDefault,
                this.description,
                this.agency.toDomain());
    }
}
