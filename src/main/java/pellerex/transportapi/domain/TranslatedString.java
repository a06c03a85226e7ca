package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

/**
 * Represents strings of text which may have language information.
 */
public final class TranslatedString implements Serializable {
  /**
   * Never empty, because the constructor checks it, so translations.get(0) always exists.
   */
  @NonNull
  public final ImmutableList<Translation> translations;

  public TranslatedString(
      @NonNull final ImmutableList<Translation> translations) {
    Preconditions.checkArgument(!translations.isEmpty());
    this.translations = translations;
  }

  /**
   * Gets the translations.
   */
  @NonNull
  public ImmutableList<Translation> getTranslations() {
    return translations;
  }

  /**
   * Represents a translation of a string.
   * <p>For example, a translation could have the following values:
   * <ul>
   * <li><code>Language</code>: "en"</li>
   * <li><code>Text</code>: "Train to Centraal Station"</li>
   * <li><code>Language</code>: "nl"</li>
   * <li><code>Text</code>: "De trein naar Centraal Station"</li>
   * </ul>
   */
  public static class Translation implements Serializable {
    /**
     * Absent means the text carries no language tag.
     */
    @NonNull
    public final Optional<String> language;
    @NonNull
    public final String text;

    /**
     * Text must contain a non-whitespace character, and a present language must too. Either
     * failure throws IllegalArgumentException, and the text is stored untrimmed.
     */
    public Translation(@NonNull final Optional<String> language, @NonNull final String text) {
      Preconditions.checkArgument(!text.trim().isEmpty());
      Preconditions.checkArgument(!language.isPresent() || !language.get().trim().isEmpty());
      this.language = language;
      this.text = text;
    }

    /** Gets the optional language for this translated string. */
    public @NonNull Optional<String> getLanguage() {
      return language;
    }

    /** Gets the text for this translated string.*/
    public @NonNull String getText() {
      return text;
    }
  }
}
