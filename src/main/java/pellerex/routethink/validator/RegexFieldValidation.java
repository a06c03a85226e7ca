/*
 * Checks a String field against the whole-string regular expression from its RegexValidation
 * annotation. The constructor compiles the pattern once into a predicate that validateValue
 * reuses. A null value gets the shared non-null error, and a mismatch gets one error carrying the
 * value.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import javax.annotation.RegEx;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class RegexFieldValidation extends FieldValidation<String> {
    @NonNull
    public final String pattern;

    @NonNull
    public final Predicate<String> matches;

    public RegexFieldValidation(@NonNull Field field, @RegEx @NonNull String pattern) {
        super(field);
        this.pattern = pattern;
        Pattern compiledPattern = Pattern.compile(pattern);
        // matches() requires the entire value to match, so the pattern "[a-z]+" rejects "abc1".
        matches = (String value) -> compiledPattern.matcher(value).matches();
    }

    @Override
    public ImmutableList<ValidationError> validateValue(@Nullable String value) {
        if (value == null) {
            return ValidationError.isNullError(field);
        } else if (!matches.apply(value)) {
            // Percent signs in the pattern are doubled because toString passes this text to
            // String.format, where %s takes the field name and %2$s the offending value.
            String format = "Expected string in field %s '%2$s' to conform to the regular expression '" + pattern.replace("%", "%%") + "'";
            return ValidationError.single(format, field, value);
        }

        return ValidationError.none;
    }

    public static Optional<RegexFieldValidation> tryCreate(Field field) {
        RegexValidation annotation = field.getAnnotation(RegexValidation.class);
        if (annotation == null) return Optional.absent();

        return Optional.of(new RegexFieldValidation(field, annotation.value()));
    }
}
