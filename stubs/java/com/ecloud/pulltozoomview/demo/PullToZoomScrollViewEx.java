// Stand-in for the pull-to-zoom library's ScrollView: its root holds the header over the zoom view, then the content; a pull at the top stretches the zoom area, release springs it back.
package com.ecloud.pulltozoomview.demo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends ScrollView {

    private final LinearLayout rootView;
    private final FrameLayout zoomContainer;
    private final int touchSlop;
    private View headerView, zoomView, contentView;
    private float downY, startY = -1; // startY: 开始放大时的手指位置，-1 表示未在放大
    private int baseHeight;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        zoomContainer = new FrameLayout(context);
        rootView.addView(zoomContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getPullRootView() {
        return rootView;
    }

    /** 头部视图，叠在放大视图之上，贴底 */
    public void setHeaderView(View view) {
        zoomContainer.removeView(headerView);
        headerView = view;
        zoomContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** 放大视图，铺满头部区域，下拉时随区域变高 */
    public void setZoomView(View view) {
        zoomContainer.removeView(zoomView);
        zoomView = view;
        zoomContainer.addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View view) {
        rootView.removeView(contentView);
        contentView = view;
        rootView.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0 && ev.getY() - downY > touchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && getScrollY() == 0) {
            if (startY < 0) {
                startY = ev.getY();
                baseHeight = zoomContainer.getHeight();
            }
            float pulled = ev.getY() - startY;
            if (pulled >= 0) {
                setZoomHeight(baseHeight + (int) (pulled / 2));
                return true;
            }
            setZoomHeight(LayoutParams.WRAP_CONTENT);
            startY = -1;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && startY >= 0) {
            startY = -1;
            springBack();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams params = zoomContainer.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            zoomContainer.setLayoutParams(params);
        }
    }

    // 松手后 200ms 内回到原高度，再恢复为自适应高度
    private void springBack() {
        ValueAnimator animator = ValueAnimator.ofInt(zoomContainer.getHeight(), baseHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                setZoomHeight(height == baseHeight ? LayoutParams.WRAP_CONTENT : height);
            }
        });
        animator.start();
    }
}
