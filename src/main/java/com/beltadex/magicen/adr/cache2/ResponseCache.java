/*
 * Two-level store for response strings. Keys are hashed with CryptoUtils.hashText, and values go
 * both into an in-memory LruCache and into a DiskCache under the app cache's "responses" folder.
 * Reads check memory first and copy disk hits back into memory.
 */
package com.beltadex.magicen.adr.cache2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.LruCache;

import com.beltadex.magicen.adr.util.CryptoUtils;
import com.beltadex.magicen.adr.util.DiskCache;
import com.beltadex.magicen.adr.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class ResponseCache {

    private DiskCache diskCache;
    private LruCache<String, Object> memCache;
    private static int maxSize = 1024 * 1024;

    public ResponseCache(Context context) {
        diskCache = DiskCache.open(new File(FileUtils.getCacheDirectory(context.getApplicationContext()), "responses"));
        // LruCache's default sizeOf counts each entry as 1, so this caps memory at maxSize * 5 =
        // 5,242,880 entries, not bytes.
        memCache = new LruCache<>(maxSize * 5);
    }

    public <T extends Serializable> void put(@NonNull String key, @NonNull T value, int cacheTime) {
        String cryptKey = CryptoUtils.hashText(key);
        // cacheTime is passed only to the disk store; the memory copy stays until the LruCache
        // evicts it.
        memCache.put(cryptKey, value);
        diskCache.put(cryptKey, value, cacheTime);
    }

    public <T extends Serializable> T get(@NonNull String key) {
        String cryptKey = CryptoUtils.hashText(key);
        T response = (T) memCache.get(cryptKey);
        if (response == null) {
            response = (T) diskCache.getObject(cryptKey);
            if (response != null) memCache.put(cryptKey, response);
        }
        return response;
    }
}
