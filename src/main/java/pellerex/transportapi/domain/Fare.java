package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

/**
 * The transit service fare
 */
public class Fare implements Serializable {
    /**
     * Fare product and cost may each be absent; description and messages are required.
     */
    @NonNull public final String description;
    @NonNull public final Optional<FareProduct> fareProduct;
    @NonNull public final Optional<Cost> cost;
    /**
     * An ImmutableList, so callers cannot change the messages through getMessages.
     */
    @NonNull public final ImmutableList<String> messages;

    /**
     * Values are stored as given, with no validation or copying.
     */
    public Fare(@NonNull String description, @NonNull Optional<FareProduct> fareProduct, @NonNull Optional<Cost> cost, @NonNull ImmutableList<String> messages) {
        this.description = description;
        this.fareProduct = fareProduct;
        this.cost = cost;
        this.messages = messages;
    }

    /**
     * The cost of the service or product being purchased
     */
    @NonNull
    public Optional<Cost> getCost() {
        return cost;
    }

    /** A textual description of the fare */
    @NonNull
    public String getDescription() {
        return description;
    }

    /** The product that this fare pertains to */
    @NonNull
    public Optional<FareProduct> getFareProduct() {
        return fareProduct;
    }

    /** Arbitrary messages providing additional information about the fare */
    @NonNull
    public ImmutableList<String> getMessages() {
        return messages;
    }
}
