/*
 * Base layout that stacks a header, the child view from createRefreshableView and a footer, with
 * negative padding hiding the header and footer. A vertical drag begins only when the child
 * reports it is at the edge in that direction and the current mode allows it. The layout then
 * scrolls itself to reveal the header or footer. When the finger lifts past the threshold, the
 * state becomes REFRESHING and the listener runs. The listener's owner must then call
 * onRefreshComplete to scroll back, and touches are swallowed until it does.
 */
package com.velvenia.yueyouba.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的基类：头部、可刷新的控件、尾部纵向排列，拉动时整体滚动露出头部或尾部
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Finger travel is divided by this, so a 200 px drag scrolls the layout 100 px.
     */
    private static final float FRICTION = 2.0f;

    public static enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        /** 两者都可以 */
        BOTH;

        boolean allowsStart() {
            return this != PULL_FROM_END;
        }

        boolean allowsEnd() {
            return this != PULL_FROM_START;
        }
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * RESET is idle. PULL_TO_REFRESH and RELEASE_TO_REFRESH are drags below and beyond
     * loadingSize. REFRESHING waits for onRefreshComplete.
     */
    private enum State {RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING}

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int loadingSize;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    /** 当前正在拉动的方向：PULL_FROM_START或PULL_FROM_END */
    private Mode currentMode;
    private State state = State.RESET;
    private boolean dragging;
    private float initialY, lastY, lastX;
    private OnRefreshListener2<T> listener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header and footer height in pixels (60 dp); it is also the distance needed to trigger a
        // refresh.
        loadingSize = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, true);
        footer = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        // super.addView is used because the overridden addView below would put the header inside
        // the child view.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        // The negative padding pushes the header above and the footer below the visible area;
        // scrolling by loadingSize reveals one of them fully.
        setPadding(0, -loadingSize, 0, -loadingSize);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新控件已在顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新控件已在底部 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** XML中写在本控件里的子控件放进可刷新的控件 */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every ViewGroup.addView overload ends up here, so children declared in XML go into the
        // refreshable view. Using it with a refreshable view that is not a ViewGroup throws.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** 刷新结束，收起头部或尾部 */
    public void onRefreshComplete() {
        // Calling this while already idle does nothing.
        if (state != State.RESET) {
            setState(State.RESET);
        }
    }

    private boolean readyFor(Mode m) {
        // A pull direction counts only when the mode allows it and the child is at that edge.
        return m == Mode.PULL_FROM_START ? mode.allowsStart() && isReadyForPullStart()
                : mode.allowsEnd() && isReadyForPullEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting the finger always ends a drag, even one that never started.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragging = false;
            return false;
        }
        // While refreshing, nothing is intercepted, so the child keeps its touches.
        if (isRefreshing()) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialY = lastY = event.getY();
            lastX = event.getX();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = event.getY() - lastY;
            float dx = event.getX() - lastX;
            // The move must exceed the touch slop and be more vertical than horizontal. With a
            // slop of 16, dy = 30 and dx = 10 starts a drag, but dy = 30 and dx = 40 does not.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                // A finger moving down (dy > 0) pulls from the start, revealing the header.
                Mode m = dy > 0 ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
                if (readyFor(m)) {
                    currentMode = m;
                    dragging = true;
                    // initialY still holds the down position, so pullEvent measures the whole
                    // distance from the first touch.
                    lastY = event.getY();
                }
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches are consumed until onRefreshComplete, so the child cannot scroll
        // mid-refresh.
        if (isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                lastX = event.getX();
                // Claims the gesture only if a pull is possible at one of the edges.
                return readyFor(Mode.PULL_FROM_START) || readyFor(Mode.PULL_FROM_END);
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Reuses the intercept check to decide whether this move starts a drag.
                    return onInterceptTouchEvent(event);
                }
                lastY = event.getY();
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Only a release beyond loadingSize refreshes; a shorter pull just scrolls back.
                if (state == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING);
                    if (listener != null) {
                        if (currentMode == Mode.PULL_FROM_START) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    setState(State.RESET);
                }
                return true;
        }
        return false;
    }

    private void pullEvent() {
        // initialY - lastY is negative when pulling down, and min/max drop motion in the wrong
        // direction. Down at 100 and now at 300 gives -200 / 2 = -100; at density 2 that is below
        // loadingSize (120 px), so the state is PULL_TO_REFRESH.
        int scroll = currentMode == Mode.PULL_FROM_START
                ? Math.round(Math.min(initialY - lastY, 0) / FRICTION)
                : Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        // Scrolling is capped at the larger of loadingSize and half the view height.
        int max = Math.max(loadingSize, Math.round(getHeight() / FRICTION));
        scroll = Math.max(-max, Math.min(max, scroll));
        scrollTo(0, scroll);
        // A scroll of 0 leaves the state unchanged.
        if (scroll != 0) {
            setState(Math.abs(scroll) > loadingSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
        }
    }

    private void setState(State newState) {
        state = newState;
        // The header is used whenever currentMode is not PULL_FROM_END, including before any drag
        // has set it.
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footer : header;
        switch (newState) {
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                // Holds the header or footer fully in view while refreshing.
                scrollTo(0, currentMode == Mode.PULL_FROM_END ? loadingSize : -loadingSize);
                break;
            default:
                // Resets both layouts because the direction of the last pull is not checked here.
                header.reset();
                footer.reset();
                scrollTo(0, 0);
                break;
        }
    }
}
