package ads.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small on-disk object cache: each value is a serialized file under the app's cache folder,
 * named by its key.
 */
public class CacheStore {

    private final File dir;

    private CacheStore(Context context) {
        // The files sit in the cache folder, so the system may delete them; getObject then returns
        // null.
        dir = new File(context.getCacheDir(), "cache_store");
        dir.mkdirs();
    }

    public static CacheStore getInstance(Context context) {
        // Each call makes a new store over the same folder; stores share nothing but the files.
        return new CacheStore(context);
    }

    public void put(String key, Serializable value) {
        try {
            // The key is used as the file name, and a value already stored under it is
            // overwritten.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Write errors are only printed, so the caller cannot tell that nothing was stored.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read back.
     */
    public Object getObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
