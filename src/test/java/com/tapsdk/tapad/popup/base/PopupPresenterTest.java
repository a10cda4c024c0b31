/*
 * Tests PopupPresenter and PopupBuilder on Robolectric's main looper, which stays paused until the
 * test idles it. Stub subclasses count each hook, so tests can check when show, dismiss and
 * release run, and on which thread, with a finished Activity, a cancelable builder, a recording
 * Lifecycle and a counting Popup.
 */
package com.tapsdk.tapad.popup.base;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.tapsdk.tapad.popup.core.Popup;
import com.tapsdk.tapad.popup.core.holder.PopupHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupPresenterTest {

    /**
     * Smallest concrete builder; it creates no popup.
     */
    static class TestBuilder extends PopupBuilder<TestBuilder, TestPresenter> {
        TestBuilder(Context context) {
            super(context);
        }

        @Override
        public Popup createPopup() {
            return null;
        }
    }

    /**
     * Counts each hook and records the thread onShow ran on; dismissAllowed is what canDismiss
     * answers.
     */
    static class TestPresenter extends PopupPresenter<TestBuilder, Object> {
        boolean dismissAllowed = true;
        int shows;
        int dismisses;
        int viewReleases;
        Thread showThread;

        TestPresenter(TestBuilder builder) {
            super(builder);
        }

        @Override
        protected void initListeners() {
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void onShow() {
            shows++;
            showThread = Thread.currentThread();
        }

        @Override
        protected void onDismiss() {
            dismisses++;
        }

        @Override
        public boolean canDismiss() {
            return dismissAllowed;
        }

        @Override
        protected void releaseViews() {
            viewReleases++;
        }

        @Override
        public Object createPopup() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }
    }

    /**
     * Lifecycle stub that ignores added observers and records removed ones, so the test can check
     * what the presenter unregisters.
     */
    static class RecordingLifecycle extends Lifecycle {
        final List<LifecycleObserver> removed = new ArrayList<>();

        @Override
        public void addObserver(LifecycleObserver observer) {
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            removed.add(observer);
        }

        @Override
        public State getCurrentState() {
            return State.RESUMED;
        }
    }

    static class RecordingPopup implements Popup<Object> {
        int releases;

        @Override
        public void release() {
            releases++;
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due, delayed ones
     * included.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, MILLISECONDS);
    }

    @Test
    public void showFromWorkerRunsOnMainThreadAndAutoDismissesAfterDelay() throws Exception {
        TestPresenter presenter = new TestPresenter(new TestBuilder(activity).setAutoDismissDelay(3000));
        Thread worker = new Thread(presenter::show);
        worker.start();
        worker.join();
        // show was called on a worker thread, so onShow is still queued for the main looper.
        assertEquals(0, presenter.shows);

        // At 2999 ms onShow has run on the main thread but the 3000 ms auto-dismiss has not; the
        // next millisecond reaches it.
        idleFor(2999);
        assertEquals(1, presenter.shows);
        assertSame(Looper.getMainLooper().getThread(), presenter.showThread);
        assertEquals(0, presenter.dismisses);
        idleFor(1);
        assertEquals(1, presenter.dismisses);
    }

    @Test
    public void finishedActivityShowsNothing() {
        TestPresenter presenter = new TestPresenter(new TestBuilder(activity).setAutoDismissDelay(10));
        activity.finish();
        // A finishing Activity fails the context check, so neither onShow nor the 10 ms
        // auto-dismiss runs, even after 100 ms.
        presenter.show();
        idleFor(100);
        assertEquals(0, presenter.shows);
        assertEquals(0, presenter.dismisses);
    }

    @Test
    public void dismissNeedsValidContextUnlessCancelableAndAsksCanDismiss() {
        TestBuilder builder = new TestBuilder(activity);
        TestPresenter presenter = new TestPresenter(builder);
        activity.finish();
        // With the Activity finishing, dismiss stops before onDismiss.
        presenter.dismiss();
        assertEquals(0, presenter.dismisses);

        // Marking the builder cancelable, with a null owner, lets dismiss go ahead despite the
        // finished Activity.
        builder.setLifecycleOwnerCancelable(null, true);
        presenter.dismiss();
        assertEquals(1, presenter.dismisses);

        presenter.dismissAllowed = false;
        // canDismiss returning false still blocks it.
        presenter.dismiss();
        assertEquals(1, presenter.dismisses);
    }

    @Test
    public void dismissPopupReleasesOnceAndLeavesLifecycle() {
        RecordingLifecycle lifecycle = new RecordingLifecycle();
        TestPresenter presenter = new TestPresenter(new TestBuilder(activity).setLifecycle(lifecycle, null));
        RecordingPopup popup = new RecordingPopup();
        presenter.setPopup(popup);
        presenter.setPopupHolder(new PopupHolder<>());

        // The second call must do nothing: lifecycle removal, popup release and view release each
        // happen once, and the holder is cleared.
        presenter.dismissPopup();
        presenter.dismissPopup();
        assertEquals(List.of(popup), lifecycle.removed);
        assertEquals(1, popup.releases);
        assertEquals(1, presenter.viewReleases);
        assertNull(presenter.getPopupHolder());
    }

    @Test
    public void builderInflatesConvertsDimensAndForwardsActivity() {
        List<Activity> attached = new ArrayList<>();
        // Resource setters resolve against the builder's context: the layout is inflated and the
        // dimension converted into pixels.
        TestBuilder builder = new TestBuilder(activity)
                .setContentViewRes(android.R.layout.simple_list_item_1)
                .setWidthRes(android.R.dimen.app_icon_size)
                .setActivityHook(attached::add);
        assertNotNull(builder.getContentView().findViewById(android.R.id.text1));
        assertEquals(activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size), builder.getWidth());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching another Activity reports it to the hook and makes it the builder's context.
        builder.attachActivity(other);
        assertEquals(List.of(other), attached);
        assertSame(other, builder.getContext());
    }

    @Test
    public void customViewMarginTakesRightAndBottom() {
        // Of the four numbers only the last two reach the margin, as right 3 and bottom 4; left
        // and top stay 0.
        Margin margin = new TestBuilder(activity).setCustomViewWithSizeAndMargin(null, 10, 20, 3, 4).margin;
        assertEquals(0, margin.getLeft());
        assertEquals(0, margin.getTop());
        assertEquals(3, margin.getRight());
        assertEquals(4, margin.getBottom());
    }
}
