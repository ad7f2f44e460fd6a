/*
 * Immutable wrapper around one BasePopupView; both fields are final and fixed at construction.
 */
package popup;

import com.lxj.xpopup.core.BasePopupView;

/** The value kept in PopupMap.popups for each shown popup; owner is the holder that owns the popup (itself). */
public final class PopupHolder {
    public final PopupHolder owner;
    public final BasePopupView popupView;

    public PopupHolder(BasePopupView popupView) {
        this.owner = this;
        this.popupView = popupView;
    }
}
