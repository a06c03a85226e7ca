package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The cost or price of some transit service
 */
public class Cost implements Serializable {

    /**
     * A float, so amounts are binary approximations. Always read it together with currencyCode.
     */
    public final float amount;
    @NonNull public final String currencyCode;

    public Cost(float amount, @NonNull String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    /** The cost */
    public float getAmount() {
        return amount;
    }

    /** A currency code, e.g. ZAR */
    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }
}
