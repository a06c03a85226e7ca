// Stand-in for the Instabug SDK (not served here): a downloadable asset and the local file it is
// (or will be) kept in.
package com.instabug.library.model;

import java.io.File;

public class AssetEntity {
    public enum AssetType {
        IMAGE
    }

    private final String key;
    private final AssetType type;
    private final File file;
    private final String url;

    public AssetEntity(String key, AssetType type, String url, File file) {
        this.key = key;
        this.type = type;
        this.url = url;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public AssetType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
