// Stand-in for the Instabug SDK (not served here): a disk cache of downloaded assets. An asset is
// kept in the app's cache folder under a name made from its URL; a cached file is handed back as
// is, otherwise the URL is read into it on an IO thread (an asset with no URL fails there).
package com.instabug.library.internal.storage.cache;

import android.content.Context;

import com.instabug.library.model.AssetEntity;
import com.instabug.library.util.threading.PoolProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class AssetsCacheManager {
    public interface OnDownloadFinished {
        void onSuccess(AssetEntity assetEntity);

        void onFailed(Throwable throwable);
    }

    private AssetsCacheManager() {
    }

    public static AssetEntity createEmptyEntity(Context context, String url, AssetEntity.AssetType type) {
        String key = String.valueOf(String.valueOf(url).hashCode());
        File folder = new File(context.getCacheDir(), "instabug_assets");
        return new AssetEntity(key, type, url, new File(folder, key));
    }

    public static void getAssetEntity(Context context, final AssetEntity entity, final OnDownloadFinished callback) {
        if (entity.getFile().exists()) {
            callback.onSuccess(entity);
            return;
        }
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                File file = entity.getFile();
                File part = new File(file.getPath() + ".part");
                try {
                    file.getParentFile().mkdirs();
                    try (InputStream in = new URL(entity.getUrl()).openStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot keep " + file);
                    }
                    callback.onSuccess(entity);
                } catch (IOException | RuntimeException e) {
                    part.delete();
                    callback.onFailed(e);
                }
            }
        });
    }
}
