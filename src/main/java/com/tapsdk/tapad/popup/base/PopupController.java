/*
 * Defines the contract a popup presenter follows: show and dismiss it, and receive its holder and
 * popup objects. The nested callbacks hand back the controller, and for clicks and touches also
 * the view and holder. PopupPresenter implements this, and PopupBuilder stores the callbacks for
 * it.
 */
package com.tapsdk.tapad.popup.base;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.popup.core.Popup;
import com.tapsdk.tapad.popup.core.holder.PopupHolder;

public interface PopupController {

    void show();

    //初始化holder和popupWindow
    void setPopupHolder(PopupHolder<?> holder);

    /**
     * PopupPresenter keeps the popup given here. dismissPopup releases it and sets it back to
     * null.
     */
    void setPopup(Popup<?> popup);

    void dismiss();

    interface HolderBinder {
        void bind(PopupHolder<?> holder);
    }

    interface UrlListener {
        void onUrl(String url);
    }

    interface ActionListener {
        void onAction();
    }

    interface ShowListener {
        void onShow(PopupController controller);
    }

    interface DismissListener {
        void onDismiss(PopupController controller);
    }

    interface ActivityListener {
        void onActivityAttached(Activity activity);
    }

    interface ClickListener {
        /**
         * The presenter argument is the controller that owns the popup.
         */
        void onClick(PopupController presenter, View view, PopupHolder<?> holder);
    }

    interface TouchInterceptor {
        /**
         * @param presenter 监听的Presenter
         * @param view      触摸的View
         * @param holder    接受触摸的Holder
         */
        boolean onTouch(PopupController presenter, View view, PopupHolder<?> holder);
    }
}
