// Replacement for OkGo 3's CacheManager: entries kept as files under the app's files dir, so they outlive a restart.
package com.lzy.okgo.db;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private File file(String key) throws IOException {
        File dir = new File(OkGo.getInstance().getContext().getFilesDir(), "okgo_cache");
        dir.mkdirs();
        // Keys become URL-encoded file names here, whereas OkGo stores each key in a database
        // column.
        return new File(dir, URLEncoder.encode(key, "UTF-8"));
    }

    public synchronized CacheEntity<?> get(String key) {
        try {
            File f = file(key);
            if (!f.exists()) return null;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                return (CacheEntity<?>) in.readObject();
            }
        } catch (Exception e) {
            Log.w("CacheManager", "read " + key, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> CacheEntity<T> get(String key, Class<T> type) {
        return (CacheEntity<T>) get(key);
    }

    public synchronized boolean remove(String key) {
        try {
            return file(key).delete();
        } catch (IOException e) {
            return false;
        }
    }

    public <T> CacheEntity<T> replace(String key, CacheEntity<T> entity) {
        entity.setKey(key);
        return replace(entity);
    }

    public synchronized <T> CacheEntity<T> replace(CacheEntity<T> entity) {
        try {
            File f = file(entity.getKey());
            File tmp = new File(f.getPath() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(entity);
            }
            if (!tmp.renameTo(f)) throw new IOException("rename " + tmp);
        } catch (IOException e) {
            Log.w("CacheManager", "write " + entity.getKey(), e);
        }
        return entity;
    }
}
