// Stand-in for the pull-to-refresh library's base view: a FrameLayout around one refreshable view; a pull past a threshold at the top (or, in BOTH mode, at the bottom) calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** PULL_FROM_START: only pull down at the top; BOTH: also pull up at the bottom. */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final ProgressBar progressBar;
    private final int touchSlop, threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    /**
     * Scrolling while refreshing starts enabled in this stub, unlike the handmark library, which
     * starts it disabled until setScrollingWhileRefreshingEnabled(true) is called.
     */
    private boolean refreshing, scrollingWhileRefreshing = true;
    private float downY;
    private int pull; // 1 下拉（顶部），-1 上拉（底部），0 未拉动

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release threshold is a fixed 60dp in this stub, whereas the library uses the
        // measured height of its header or footer loading layout.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(threshold / 2, threshold / 2));
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    /** 结束刷新：收起拉开的空隙 */
    public void onRefreshComplete() {
        refreshing = false;
        progressBar.setVisibility(GONE);
        refreshableView.animate().translationY(0).setDuration(200);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && isReadyForPullStart()) {
                pull = 1;
            } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
                pull = -1;
            }
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || pull == 0) {
            return refreshing && !scrollingWhileRefreshing;
        }
        float offset = pull > 0 ? Math.max(0, ev.getY() - downY) / 2 : Math.min(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                refreshableView.setTranslationY(offset);
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(offset) >= threshold) {
                    startRefresh();
                } else {
                    refreshableView.animate().translationY(0).setDuration(200);
                }
                pull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                refreshableView.animate().translationY(0).setDuration(200);
                pull = 0;
                break;
        }
        return true;
    }

    // 刷新期间列表停在拉开一半阈值处，空隙里显示进度圈
    private void startRefresh() {
        refreshing = true;
        boolean down = pull > 0;
        ((LayoutParams) progressBar.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | (down ? Gravity.TOP : Gravity.BOTTOM);
        progressBar.requestLayout();
        progressBar.setVisibility(VISIBLE);
        refreshableView.animate().translationY(down ? threshold / 2f : -threshold / 2f).setDuration(200);
        if (listener != null) {
            if (down) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }
}
