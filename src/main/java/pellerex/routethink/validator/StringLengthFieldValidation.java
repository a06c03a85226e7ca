/*
 * Length check for String fields that measures length in UTF-16 chars, with the bound and
 * comparison coming from LengthFieldValidation.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class StringLengthFieldValidation extends LengthFieldValidation<String> {
    public StringLengthFieldValidation(@NonNull Field field, int requiredLength, int comparator) {
        super(field, requiredLength, comparator);
    }

    @Override
    public int getLength(@NonNull String o) {
        return o.length();
    }
}
