// Stand-in for easyadapter's EasyAdapter: inflates one layout per item and shows the item's string in
// the layout's root TextView.
package com.lxj.easyadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Unlike the library's RecyclerView-based EasyAdapter, this stub is a ListView adapter with no
 * bind step.
 */
public class EasyAdapter extends MultiItemTypeAdapter {
    public final int layoutId;

    public EasyAdapter(List<String> data, int layoutId) {
        super(data);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        view.setText(data.get(position));
        return view;
    }
}
