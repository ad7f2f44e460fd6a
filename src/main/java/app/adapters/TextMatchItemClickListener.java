/*
 * An item click listener with no overrides, so it keeps every default of
 * SimpleOnItemClickListener.
 */
package app.adapters;

import com.lxj.easyadapter.MultiItemTypeAdapter;

public final class TextMatchItemClickListener extends MultiItemTypeAdapter.SimpleOnItemClickListener { }
