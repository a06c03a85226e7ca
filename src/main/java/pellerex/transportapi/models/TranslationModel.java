/*
 * Converts one language-tagged text into a TranslatedString.Translation.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.TranslatedString;

public class TranslationModel implements ResponseModel<TranslatedString.Translation>{

    public String language;
    public String text;

    @NonNull
    @Override
    public TranslatedString.Translation toDomain() {
        // The language becomes an Optional, so a null language is allowed; text is passed as is.
        return new TranslatedString.Translation(Optional.fromNullable(language), text);
    }
}
