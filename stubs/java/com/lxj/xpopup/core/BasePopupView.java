// Stand-in for XPopup's BasePopupView: a popup laid over its activity's decor view. show() adds it, runs
// i() (build) then k() (created), and registers it for moves with the soft keyboard; dismiss() undoes that.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import app.bridge.PopupLayoutListener;
import app.bridge.PopupMap;

import java.util.HashMap;

import popup.PopupHolder;

public abstract class BasePopupView extends FrameLayout {
    /** The default-kind layout listener registered for each window. */
    public static final HashMap<Window, PopupLayoutListener> windowListeners = new HashMap<>();
    /** 2 keeps a full-screen or part-shadow popup in place over the keyboard. */
    public int f;
    /** Set while the popup is moved up for the keyboard. */
    public boolean l;
    public final FrameLayout contentView;
    public View implView;

    public BasePopupView(Context context) {
        super(context);
        contentView = new FrameLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract int getImplLayoutId();

    public void i() {
        implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentView, false);
        contentView.addView(implView);
    }

    public void k() {
    }

    public View getPopupImplView() {
        return implView;
    }

    public View getPopupContentView() {
        return contentView;
    }

    /**
     * Attaches and builds the popup at once, with no show animation, unlike the library.
     */
    public void show() {
        Window window = ((Activity) getContext()).getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        i();
        k();
        PopupMap.popups.put(this, new PopupHolder(this));
        if (!windowListeners.containsKey(window)) {
            PopupLayoutListener listener = new PopupLayoutListener(window, 5);
            decor.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            windowListeners.put(window, listener);
        }
    }

    /**
     * Removes the view at once, with no dismiss animation, unlike the library's dismiss.
     */
    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        PopupMap.popups.remove(this);
    }
}
