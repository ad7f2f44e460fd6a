/*
 * Stores flow in the given map under key, then commits TbsPreferenceManager's pending changes.
 */
package downloader.handler;

import android.content.Context;

import java.util.HashMap;

public final class TbsFlowReporter {
    public static void saveDownloadFlow(final long flow, final HashMap<String, Object> map, final String key, final Context context) {
        map.put(key, flow);
        TbsPreferenceManager.getInstance(context).commit();
    }
}
