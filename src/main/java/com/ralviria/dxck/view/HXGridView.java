/*
 * GridView meant to sit inside a scrolling parent. onMeasure replaces the height spec with AT_MOST
 * of a very large size, so the grid measures tall enough for every row and never has to scroll
 * itself.
 */
package com.ralviria.dxck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在列表项里的GridView：按全部内容测量高度，所有行都显示出来，自身不滚动。
 */
public class HXGridView extends GridView {

    public HXGridView(Context context) {
        super(context);
    }

    public HXGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HXGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 bits a MeasureSpec has for size,
        // because the top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
