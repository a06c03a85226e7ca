/*
 * Callback a trigger calls to start invocation, optionally with a screenshot URI.
 */
package invocation.prompt;

import android.net.Uri;

public interface InvokeListener {
    void invoke();
    void invokeWithUri(Uri uri);
}
