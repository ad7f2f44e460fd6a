// Stand-in for easyadapter's MultiItemTypeAdapter: a list adapter over a list of strings.
package com.lxj.easyadapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Extends BaseAdapter here, whereas the library's class is a RecyclerView adapter.
 */
public abstract class MultiItemTypeAdapter extends BaseAdapter {
    public final List<String> data;

    public MultiItemTypeAdapter(List<String> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** An item click listener that does nothing unless overridden. */
    public static class SimpleOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
