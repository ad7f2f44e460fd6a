/*
 * Binds a list of strings to rows built from the _xpopup_adapter_text_match layout.
 */
package app.adapters;

import com.lxj.easyadapter.EasyAdapter;
import com.prinorel.official.new88.R;

import java.util.List;

public final class TextMatchAdapter extends EasyAdapter {
    public TextMatchAdapter(List<String> datas) {
        super(datas, R.layout._xpopup_adapter_text_match);
    }
}
