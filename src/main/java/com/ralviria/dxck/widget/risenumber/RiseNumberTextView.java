/*
 * TextView that counts up from zero to a target value. withNumber records the target, whether it
 * is an integer and whether to group thousands, and setDuration sets the length. start() builds a
 * ValueAnimator that formats the animated value into the text on every frame. New settings take
 * effect only at the next start(), and the end listener is read when the animation ends.
 */
package com.ralviria.dxck.widget.risenumber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从0增长到目标值的TextView：withNumber(...) 设置目标值，start() 开始动画，结束时回调 EndListener。
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

    private float number;           // 目标值
    private boolean isInt;          // 整数或小数（两位）
    private boolean useComma;       // 是否千位分组，如 12,345
    private long duration = 1000;   // 动画时长 ms
    private EndListener endListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        return withNumber(number, true);
    }

    @Override
    public RiseNumberTextView withNumber(float number, boolean useComma) {
        this.number = number;
        this.useComma = useComma;
        // A float target always shows two decimals; for example, 1234.5 with grouping ends as
        // 1,234.50.
        isInt = false;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        // The int argument resolves to the int overload, because that is the exact match.
        return withNumber(number, true);
    }

    @Override
    public RiseNumberTextView withNumber(int number, boolean useComma) {
        this.number = number;
        this.useComma = useComma;
        isInt = true;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        endListener = callback;
    }

    @Override
    public void start() {
        // A new start replaces a running animation, so two animators never write the text.
        if (animator != null) {
            animator.cancel();
        }
        // Examples: an int with grouping uses #,##0, so 12345 shows as 12,345, while a float
        // without grouping uses 0.00.
        final DecimalFormat format = new DecimalFormat((useComma ? "#,##0" : "0") + (isInt ? "" : ".00"));
        // ofInt keeps every frame a whole number for integer targets; the float path animates
        // fractional values.
        animator = isInt ? ValueAnimator.ofInt(0, (int) number) : ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns an Integer or a Float, and DecimalFormat formats either
                // one as a number.
                setText(format.format(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after cancel(), so a start() that replaces a running
                // animation also triggers this listener for the old one.
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    public interface EndListener {
        void onEndFinish();
    }

}
