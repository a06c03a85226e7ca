// Stand-in for the Instabug SDK (not served here): deleting the file a URI names (file: URIs, or
// content: URIs through the app's content resolver).
package com.instabug.library.internal.storage.operation;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class DeleteUriDiskOperation {
    private final Uri uri;

    public DeleteUriDiskOperation(Uri uri) {
        this.uri = uri;
    }

    /** True when the file was deleted. */
    public boolean execute(Context context) {
        if (uri == null) {
            return false;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).delete();
        }
        return context.getContentResolver().delete(uri, null, null) > 0;
    }
}
