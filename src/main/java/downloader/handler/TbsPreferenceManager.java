/*
 * Wraps the private tbs_download_config preferences for download settings. Callers stage values in
 * map and write them with commit(), which then empties the map. The getters read stored
 * preferences directly, so staged values count only after a commit.
 */
package downloader.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class TbsPreferenceManager {
    public static TbsPreferenceManager instance;
    public final SharedPreferences preferences;
    // pending values, written by commit()
    public final HashMap<String, Object> map = new HashMap<>();
    public int resultCode;

    private TbsPreferenceManager(final Context context) {
        preferences = context.getSharedPreferences("tbs_download_config", Context.MODE_PRIVATE);
    }

    public static synchronized TbsPreferenceManager getInstance(final Context context) {
        if (instance == null) {
            instance = new TbsPreferenceManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores each staged value by its runtime type; anything else, including Float or null, is
     * saved as its String.valueOf text, so null becomes the string "null". editor.commit writes
     * synchronously on the calling thread.
     */
    public synchronized void commit() {
        final SharedPreferences.Editor editor = preferences.edit();
        for (final Map.Entry<String, Object> entry : map.entrySet()) {
            final Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            }
            else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            }
            else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            }
            else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        editor.commit();
        map.clear();
    }

    /**
     * Also writes every other value still staged in map, since commit flushes the whole map.
     */
    public synchronized void setErrorCode(final int code) {
        resultCode = code;
        map.put("tbs_download_errcode", code);
        commit();
    }

    public long getMaxFlow() {
        final long megabytes = preferences.getLong("tbs_download_maxflow", 0L);
        // Stored in megabytes; 0, a negative or a missing value takes the 40 default, giving
        // 41943040 bytes, while a stored 5 gives 5242880.
        return (megabytes > 0L ? megabytes : 40L) * 1048576L;
    }

    public long getMinFreeSpace() {
        final long megabytes = preferences.getLong("tbs_download_min_free_space", 0L);
        return (megabytes > 0L ? megabytes : 100L) * 1048576L;
    }

    public synchronized void resetConfig() {
        map.clear();
        preferences.edit().clear().commit();
    }
}
