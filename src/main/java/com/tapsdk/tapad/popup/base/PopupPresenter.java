/*
 * An abstract base presenter that runs five setup hooks from its constructor, then drives showing
 * and dismissing from a PopupBuilder. show posts onShow to the main thread and, if a positive
 * delay is set, later calls dismiss. dismiss posts performDismiss, which runs onDismiss only when
 * canDismiss agrees. dismissPopup releases the views, the holder and the popup once.
 */
package com.tapsdk.tapad.popup.base;

import android.view.View;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.popup.core.Popup;
import com.tapsdk.tapad.popup.core.holder.PopupHolder;
import com.tapsdk.tapad.popup.util.UiUtils;

public abstract class PopupPresenter<Config extends PopupBuilder<Config, ?>, P> implements PopupController {

    private final Config builder;

    private PopupHolder<?> popupHolder;
    private Popup<?> popup;


    /**
     * The hooks run inside the superclass constructor, before any subclass field initializers or
     * constructor body. Subclass fields are therefore still at their defaults while the hooks run.
     */
    protected PopupPresenter(@NonNull Config builder) {
        this.builder = builder;
        preInit();
        initView();
        initListeners();
        postInit();
        initData();
    }

    protected abstract void initListeners();

    protected void preInit() {
    }

    protected void postInit() {
    }

    protected abstract void initView();

    @Override
    public void show() {
        // With an invalid context it returns before both posting onShow and scheduling the auto
        // dismiss.
        if (!UiUtils.isContextValid(getBuilder().getContext())) return;

        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onShow();
            }
        });

        // For example, a delay of 3000 posts dismiss after 3000 of the units
        // runOnMainThreadDelayed uses. That dismiss still passes through canDismiss.
        if (builder.getAutoDismissDelay() <= 0) return;

        //延时关闭
        UiUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, builder.getAutoDismissDelay());
    }

    public Config getBuilder() {
        return builder;
    }

    @Override
    public void setPopupHolder(PopupHolder<?> holder) {
        this.popupHolder = holder;
    }

    @Override
    public void setPopup(Popup<?> popup) {
        this.popup = popup;
    }


    protected abstract void initData();

    @Override
    public void dismiss() {
        // Cancelable or delegate-held popups post the dismissal without checking the context.
        // Exceptions thrown by the posting call are printed, not propagated.
        if (getBuilder().isCancelable() || getBuilder().getDelegateHolder() != null) {
            try {
                UiUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        performDismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise an invalid context means nothing is dismissed.
            if (!UiUtils.isContextValid(getBuilder().getContext())) return;
            UiUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    performDismiss();
                }
            });

        }

    }

    //在主线程中判断能否关闭并执行关闭
    private void performDismiss() {
        if (!canDismiss()) return;
        onDismiss();
    }

    protected abstract void onShow();

    /**
     * 释放弹窗及其视图
     */
    protected void dismissPopup() {

        // After the first release popup is null, so repeated calls do nothing, and releaseViews is
        // not run again.
        if (popup == null) return;
        //准备释放的时候
        releaseViews();
        popupHolder = null;

        if (getBuilder().getLifecycleOwner() != null) {
            getBuilder().getLifecycleOwner().removeObserver(popup);
        }
        popup.release();
        popup = null;
    }

    protected abstract void onDismiss();

    public abstract boolean canDismiss();

    protected abstract void releaseViews();


    public abstract P createPopup();

    public abstract View getContentView();

    public PopupHolder<?> getPopupHolder() {
        return popupHolder;
    }

}
