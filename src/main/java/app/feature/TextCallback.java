/*
 * Callback that receives one non-null text string from whatever produces it.
 */
package app.feature;

import androidx.annotation.NonNull;

public interface TextCallback {

    void onText(@NonNull String text);

}
