// Stand-in for the Instabug SDK (not served here): keeps a copy of a file to attach to a report in
// the app's own attachments folder, so the report still has it if the original goes away.
package com.instabug.library.internal.storage;

import android.content.Context;
import android.net.Uri;

import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AttachmentsUtility {
    private AttachmentsUtility() {
    }

    /** The copy's URI, or null when the file cannot be read or copied. */
    public static Uri getNewFileAttachmentUri(Context context, Uri uri) {
        File folder = new File(context.getFilesDir(), "instabug_attachments");
        String name = uri.getLastPathSegment() == null ? "attachment" : uri.getLastPathSegment();
        File copy = new File(folder, System.currentTimeMillis() + "_" + name);
        folder.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            InstabugSDKLogger.e(AttachmentsUtility.class, "cannot copy " + uri, e);
            copy.delete();
            return null;
        }
        return Uri.fromFile(copy);
    }
}
