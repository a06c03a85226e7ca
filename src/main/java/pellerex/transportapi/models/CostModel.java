package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pellerex.transportapi.domain.Cost;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CostModel implements ResponseModel<Cost> {
    public float amount;
    public String currencyCode;

    public float getAmount() {
        return this.amount;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @Override
    public @NonNull
    Cost toDomain() {
        // No checks are made here, so FareModel tests the amount and currency code before calling
        // this.
        return new Cost(this.amount, this.currencyCode);
    }
}
