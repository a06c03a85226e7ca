package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.domain.Cost;
import pellerex.transportapi.domain.Fare;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FareModel implements ResponseModel<Fare> {
    public String description;
    /**
     * Defaults to an empty list, so a response without messages converts to an empty list.
     */
    public List<String> messages = new ArrayList<>();
    public CostModel cost;
    public FareProductModel fareProduct;

    public CostModel getCost() {
        return this.cost;
    }

    public String getDescription() {
        return this.description;
    }

    public FareProductModel getFareProduct() {
        return this.fareProduct;
    }

    public List<String> getMessages() {
        return this.messages;
    }

    @Override
    public @NonNull
    Fare toDomain() {
        // A cost is only kept when it has a positive amount and a currency code.
        Optional<Cost> fare = Optional.absent();
        // The 1e-10 threshold treats zero, negative and rounding-level amounts as no cost: 0.0 or
        // -2.5 stay absent, while 2.5 with "AUD" is kept. cost must be set, because it is
        // dereferenced here without a null check.
        if (cost.getAmount() > 0.0000000001 && !Strings.isNullOrEmpty(cost.getCurrencyCode())) {
            fare = Optional.of(cost.toDomain());
        }

        // The fare product is converted only when it is present; otherwise it is absent.
        return new Fare(this.description,
                Optional.fromNullable(this.fareProduct).transform(FareProductModel::toDomain),
                fare,
                ImmutableList.copyOf(this.messages));
    }
}
