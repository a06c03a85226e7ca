package app.feature;

import b.b.h0;

/**
 * Single-method callback that delivers text, usable as a lambda target.
 */
public interface TextCallback {

    void onText(@h0 String text);

}
