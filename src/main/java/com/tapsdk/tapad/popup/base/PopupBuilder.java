/*
 * An abstract fluent builder that collects every setting a popup needs: views, size, gravity,
 * offsets, padding, dim, focus, listeners, lifecycle and an auto-dismiss delay. Each setter stores
 * one value and returns this cast to T, so calls can be chained on the concrete subclass.
 * Subclasses turn the collected state into a popup through createPopup. A PopupPresenter keeps the
 * builder and reads it back through the getters: show reads the context and delay, and dismiss
 * reads the cancel flag, the delegate holder and the lifecycle. A context must be present, from
 * the constructor or attachActivity, before setContentViewRes, setWidthRes or setHeightRes,
 * because they use it immediately.
 */
package com.tapsdk.tapad.popup.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.annotation.IdRes;
import androidx.lifecycle.Lifecycle;

import com.tapsdk.tapad.internal.ActivityHook;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.popup.base.PopupController.ActionListener;
import com.tapsdk.tapad.popup.base.PopupController.ClickListener;
import com.tapsdk.tapad.popup.base.PopupController.DismissListener;
import com.tapsdk.tapad.popup.base.PopupController.HolderBinder;
import com.tapsdk.tapad.popup.base.PopupController.ShowListener;
import com.tapsdk.tapad.popup.base.PopupController.TouchInterceptor;
import com.tapsdk.tapad.popup.base.PopupController.UrlListener;
import com.tapsdk.tapad.popup.core.DelegateHolder;
import com.tapsdk.tapad.popup.core.Popup;
import com.tapsdk.tapad.popup.util.UiUtils;

/**
 * T is the concrete builder type returned by every setter. The unchecked cast (T) this only holds
 * if the subclass passes itself as T, as in class X extends PopupBuilder<X, ...>.
 */
public abstract class PopupBuilder<T, Delegate extends PopupPresenter<?, ?>> {

    //自动关闭时间
    private long autoDismissDelay;
    /**
     * When true, PopupPresenter.dismiss skips its context validity check and posts the dismissal
     * anyway.
     */
    private boolean cancelable;

    //业务相关的各种参数
    private AdInfo adInfo;

    /**
     * Set by both setLifecycle and setLifecycleOwnerCancelable, so whichever runs last wins.
     * PopupPresenter.dismissPopup removes the popup from it as an observer.
     */
    private Lifecycle lifecycleOwner;

    private RelativeLayout container;
    @StyleRes
    private int backgroundRes = 0;
    @StyleRes
    private int themeRes = 0;

    private View headerView;
    private View contentView;
    private View customView;

    //宽度和高度
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    //在x轴的偏移量
    private int offsetX;
    //在y轴的偏移量
    private int offsetY;
    public int enterAnimation;
    public int exitAnimation;
    //动画
    private int animatorStyle;
    //左右上下间距
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    //右外边距
    private int marginRight;
    /**
     * Filled only by setCustomViewWithSizeAndMargin. This is separate from the marginRight field,
     * which setMarginRight sets.
     */
    public Size size;

    public Margin margin;

    //其他参数
    private float elevation;//阴影
    private float scale = 0f;
    private Context context;//上下文
    /**
     * Defaults: centred, half-dimmed background, outside touches on, focusable.
     */
    private int gravity = Gravity.CENTER;//重心
    private float dimAmount = 0.5f;//背景透明度
    private boolean outsideTouchable = true;
    private boolean focusable = true;
    private ClickListener clickListener;//条目上的点击事件
    /**
     * Stores the caller's varargs array as given. It stays null until setClickableIds is called.
     */
    private int[] clickableIds;//点击事件ids
    private TouchInterceptor touchListener;//触摸事件
    private int[] touchableIds;//获取触摸事件的ids

    /**
     * Created lazily by putClickListener, so the getter returns null until the first put. Putting
     * the same id twice replaces the earlier listener.
     */
    private SparseArray<ClickListener> clickListeners;
    private SparseArray<TouchInterceptor> touchListeners;
    private ShowListener showListener;
    private DelegateHolder<Delegate> delegateHolder;
    private HolderBinder holderListener;
    private ActionListener actionListener;
    private UrlListener urlListener;
    private ActivityHook activityHook;
    private DismissListener dismissListener;
    private View anchorView;

    private Drawable background;


    /**
     * Leaves context null. Call attachActivity before any setter that inflates a layout or
     * converts a dimension.
     */
    protected PopupBuilder() {
    }

    protected PopupBuilder(Context context) {
        this.context = context;
    }

    /**
     * Replaces the context and forwards the activity to the hook only if a hook is already set. A
     * hook set afterwards through setActivityHook is not attached here, so set the hook first.
     */
    public void attachActivity(Activity activity) {
        this.context = activity;
        if (activityHook != null) {
            activityHook.attach(activity);
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public T setCustomView(View view) {
        this.customView = view;
        return (T) this;
    }

    public T setDimAmount(float dim) {
        this.dimAmount = dim;
        return (T) this;
    }

    public T setScale(float scale) {
        this.scale = scale;
        return (T) this;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Besides the lifecycle, this stores the delegate holder. A non-null holder makes dismiss
     * bypass the context check, just as cancelable does.
     */
    public T setLifecycle(Lifecycle owner, DelegateHolder<Delegate> delegateHolder) {
        this.lifecycleOwner = owner;
        this.delegateHolder = delegateHolder;
        return (T) this;
    }

    public T setLifecycleOwnerCancelable(Lifecycle owner, boolean cancelable) {
        this.lifecycleOwner = owner;
        this.cancelable = cancelable;
        return (T) this;
    }

    public T setAutoDismissDelay(long delay) {
        this.autoDismissDelay = delay;
        return (T) this;
    }

    /**
     * Also overwrites any earlier customView. For example, (v, 100, 50, 16, 8) gives Size(100, 50)
     * and Margin(0, 0, 16, 8); left and top are always 0 here.
     */
    public T setCustomViewWithSizeAndMargin(View view, int width, int height, int rightMargin, int bottomMargin) {
        this.customView = view;
        this.size = new Size(width, height);
        this.margin = new Margin(0, 0, rightMargin, bottomMargin);
        return (T) this;
    }

    //设置contentView布局id
    public T setContentViewRes(@LayoutRes int res) {
        // Inflates with a null parent, so the layout root's layout_ attributes get no parent
        // LayoutParams. Width and height come from this builder instead.
        return setContentView(LayoutInflater.from(context).inflate(res, null));
    }
    //设置contentView
    public T setContentView(View contentView) {
        this.contentView = contentView;
        return (T) this;
    }

    public T setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        return (T) this;
    }

    public T setHeaderView(View headerView) {
        this.headerView = headerView;
        return (T) this;
    }

    public T setContainer(RelativeLayout container) {
        this.container = container;
        return (T) this;
    }

    public T setBackground(Drawable d) {
        this.background = d;
        return (T) this;
    }

    public T setBackgroundRes(@StyleRes int res) {
        this.backgroundRes = res;
        return (T) this;
    }

    public T setThemeRes(@StyleRes int res) {
        this.themeRes = res;
        return (T) this;
    }

    public T setWidthWrapContent() {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return (T) this;
    }

    public T setWidthMatchParent() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return (T) this;
    }

    public T setHeightWrapContent() {
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return (T) this;
    }

    public T setHeightMatchParent() {
        this.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return (T) this;
    }

    /**
     * Converts the dimension resource with the context held at call time, so the context must
     * already be set.
     */
    public T setWidthRes(int res) {
        this.width = UiUtils.dimenToPx(context, res);
        return (T) this;
    }

    public T setHeightRes(int res) {
        this.height = UiUtils.dimenToPx(context, res);
        return (T) this;
    }

    public T setAnimatorStyle(int style) {
        this.animatorStyle = style;
        return (T) this;
    }

    public T setOffsetX(int offset) {
        this.offsetX = offset;
        return (T) this;
    }

    public T setOffsetY(int offset) {
        this.offsetY = offset;
        return (T) this;
    }

    public T setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return (T) this;
    }

    public T setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return (T) this;
    }

    public T setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return (T) this;
    }

    public T setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return (T) this;
    }

    public T setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        return (T) this;
    }

    public T setElevation(float elevation) {
        this.elevation = elevation;
        return (T) this;
    }

    public T setGravity(int gravity) {
        this.gravity = gravity;
        return (T) this;
    }

    public T setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
        return (T) this;
    }

    public T setShowListener(ShowListener showListener) {
        this.showListener = showListener;
        return (T) this;
    }

    public T setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        return (T) this;
    }

    /**
     * This single listener pairs with touchableIds. It is stored apart from the per-id map that
     * putTouchListener fills, and both are exposed through getters.
     */
    public T setTouchListener(@NonNull TouchInterceptor touchListener) {
        this.touchListener = touchListener;
        return (T) this;
    }

    public T setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return (T) this;
    }

    public T setActivityHook(ActivityHook activityHook) {
        this.activityHook = activityHook;
        return (T) this;
    }

    public T setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return (T) this;
    }

    public T setFocusable(boolean focusable) {
        this.focusable = focusable;
        return (T) this;
    }

    public T setClickListener(@NonNull ClickListener clickListener) {
        this.clickListener = clickListener;
        return (T) this;
    }

    /**
     * Later calls replace the whole array rather than adding to it.
     */
    public T setClickableIds(@IdRes int... clickableIds) {
        this.clickableIds = clickableIds;
        return (T) this;
    }

    public T setTouchableIds(@IdRes int... touchableIds) {
        this.touchableIds = touchableIds;
        return (T) this;
    }

    /**
     * 为指定的View设置监听事件
     *
     * @param id       View的id
     * @param listener 点击的事件监听
     */
    public T putClickListener(@NonNull @IdRes int id, @NonNull ClickListener listener) {
        // The map is created on first use; after that, each put adds or replaces one id entry.
        if (clickListeners == null)
            clickListeners = new SparseArray<>();
        clickListeners.put(id, listener);
        return (T) this;
    }

    /**
     * 为指定的View设置监听事件
     *
     * @param id       View的id
     * @param listener 触摸的事件监听
     */
    public T putTouchListener(@NonNull @IdRes int id, @NonNull TouchInterceptor listener) {
        // Same lazy creation as clickListeners: null until the first put, and a repeated id
        // overwrites the earlier entry.
        if (touchListeners == null) touchListeners = new SparseArray<>();
        touchListeners.put(id, listener);
        return (T) this;
    }

    //创建弹窗对象
    public abstract Popup createPopup();

    //获取上下文
    public Context getContext() {
        return context;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public float getElevation() {
        return elevation;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getAnimatorStyle() {
        return animatorStyle;
    }

    public int getGravity() {
        return gravity;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public UrlListener getUrlListener() {
        return urlListener;
    }

    public ActivityHook getActivityHook() {
        return activityHook;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in the builder.
     */
    public int[] getClickableIds() {
        return clickableIds;
    }

    public TouchInterceptor getTouchListener() {
        return touchListener;
    }

    public int[] getTouchableIds() {
        return touchableIds;
    }

    public SparseArray<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public SparseArray<TouchInterceptor> getTouchListeners() {
        return touchListeners;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getCustomView() {
        return customView;
    }

    public ShowListener getShowListener() {
        return showListener;
    }

    public DismissListener getDismissListener() {
        return dismissListener;
    }

    public HolderBinder getHolderListener() {
        return holderListener;
    }

    public DelegateHolder<Delegate> getDelegateHolder() {
        return delegateHolder;
    }

    public long getAutoDismissDelay() {
        return autoDismissDelay;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public Lifecycle getLifecycleOwner() {
        return lifecycleOwner;
    }

    public int getThemeRes() {
        return themeRes;
    }
}
