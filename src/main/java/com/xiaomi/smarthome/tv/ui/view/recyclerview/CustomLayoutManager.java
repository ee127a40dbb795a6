/*
 * Places items in lines of up to `lineLimit` span units. In VERTICAL mode, items stack downward
 * and each new line starts a column to the right. In HORIZONTAL mode, items run rightward and each
 * new line starts a row below. `onLayoutChildren` measures every item once and caches its frame in
 * content coordinates in `State.childRects`. Scrolling moves `scrollX` and `scrollY`, shifts the
 * attached children, and calls `layoutVisibleViews`. That method recycles views outside the
 * viewport and attaches positions whose cached frame intersects it, with `layouted` tracking which
 * positions are attached. `scrollToPosition` needs a prior layout pass, because it reads cached
 * frames.
 */
package com.xiaomi.smarthome.tv.ui.view.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按行/列摆放子View、可横向和竖直滚动的布局管理器
 */
public class CustomLayoutManager extends RecyclerView.LayoutManager {
    private final static String TAG = CustomLayoutManager.class.getSimpleName();

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    /**
     * 定义状态
     */
    class State {
        /**
         * Defaults to 0, which is VERTICAL.
         */
        int orientation;

        //每一个子View的矩形区域缓存，用于追踪每个子View的位置
        SparseArray<Rect> childRects = new SparseArray<>();

        //子View是否已经摆放在当前显示区域中
        SparseBooleanArray layouted = new SparseBooleanArray();

        //内容偏移
        int scrollX = 0, scrollY = 0;

        //显示内容宽高
        int contentWidth = 0, contentHeight = 0;

        //是否可以横向滚动
        boolean canScrollHorizontally = true;

        //是否可以竖直滚动
        boolean canScrollVertically = true;

        //每行最多显示item数量
        int lineLimit = 1;

        public static final int VERTICAL = 0;

        public static final int HORIZONTAL = 1;

        /**
         * Holds the number of lines from the last layout pass, or 0 when there are no items.
         */
        int lineCount = 0;
    }

    /**
     * Created lazily by `getState`, because the constructor's setters need it before anything else
     * does.
     */
    private State state;

    /**
     * An orientation other than VERTICAL or HORIZONTAL makes `setOrientation` throw
     * `IllegalArgumentException`. `lineLimit` is stored without a check.
     */
    public CustomLayoutManager(int orientation, int lineLimit) {
        setOrientation(orientation);
        setLineLimit(lineLimit);
    }


    /**
     * 摆放子View
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The pre-layout pass is ignored, so no predictive item animations are computed.
        if (state.isPreLayout()) return;

        //移除已经临时分离的View
        detachAndScrapAttachedViews(recycler);

        //初始化所有有用的变量
        getState().contentWidth = 0;
        getState().contentHeight = 0;

        // With no items, the scroll offsets reset and the method returns before any views are
        // placed. Every view was already scrapped above.
        if (getItemCount() == 0) {//没有子View的情况下
            getState().scrollX = 0;
            getState().scrollY = 0;

            getState().lineCount = 0;

            return;
        }

        getState().lineCount = 1;
        int spanSizeSum = 0;
        int lineLength = 0;
        int lineWidth = 0;
        int left = 0, top = 0;
        int maxLineLength = 0;
        // Every adapter item is bound and measured on each layout pass, even items that end up
        // off-screen, so cost grows with the item count.
        for (int i = 0; i < getItemCount(); i++) {

            //只load布局即可，不进行绘制
            View child = recycler.getViewForPosition(i);
            addView(child);


            //快速测量item宽、高
            measureChildWithMargins(child, 0, 0);

            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // A `spanSize` below 1 counts as 1. For example, with `lineLimit` 3 and spans 1, 2, 1,
            // the sums are 1, 3 and then 4. The third item exceeds the limit, so it starts a new
            // line, and the sum restarts at its own span of 1.
            spanSizeSum += Math.max(layoutParams.spanSize, 1);
            if(spanSizeSum > getState().lineLimit) {
                spanSizeSum = Math.max(layoutParams.spanSize, 1);
                // Columns advance left by the widest item of the finished column, and top restarts
                // at 0. Rows advance top by the tallest item of the row.
                if(getState().orientation == State.VERTICAL) {
                    getState().contentWidth += lineWidth;
                    left += lineWidth;
                    top = 0;
                } else {
                    getState().contentHeight += lineWidth;
                    top += lineWidth;
                    left = 0;
                }
                // `lineLength` is the extent of the finished line along its stacking axis. The
                // largest one becomes the content size on that axis.
                maxLineLength = Math.max(maxLineLength, lineLength);
                lineLength = lineWidth = 0;
                getState().lineCount++;
            }

            // Reuses the `Rect` cached for this position instead of allocating a new one on each
            // layout.
            Rect frame = getState().childRects.get(i);
            if (frame == null) {
                frame = new Rect();
            }
            frame.set(left, top, left + width, top + height);

            getState().childRects.put(i, frame);

            // Every view is scrapped right after measuring, so each position starts unplaced.
            // `layoutVisibleViews` attaches only the visible ones.
            getState().layouted.put(i, false);

            if(getState().orientation == State.VERTICAL) {
                top += height;
                // `lineWidth` is the line's thickness across the stacking axis: the widest item in
                // a column, or the tallest item in a row.
                lineWidth = Math.max(lineWidth, width);
                lineLength+=height;
            } else {
                left += width;
                lineWidth = Math.max(lineWidth, height);
                lineLength+=width;
            }
            detachAndScrapView(child, recycler);
        }

        // The last line never triggers a wrap, so its length and thickness are added here.
        maxLineLength = Math.max(maxLineLength, lineLength);
        if(getState().orientation == State.VERTICAL) {
            getState().contentWidth += lineWidth;
            getState().contentHeight = maxLineLength;
        } else {
            getState().contentWidth = maxLineLength;
            getState().contentHeight += lineWidth;
        }

        //如果所有子View的宽高和没有填满RecyclerView，
        //则将内容宽高设置为RecyclerView的宽高

        getState().contentWidth = Math.max(getState().contentWidth, getContentWidth());
        // Content is never smaller than the viewport, so the maximum scroll offset, content minus
        // viewport, is never negative.
        getState().contentHeight = Math.max(getState().contentHeight, getContentHeight());

        // Re-clamps the old scroll offsets, because content may have shrunk since the last pass.
        clampScroll();

        //有可能此时已经越界了
        //回收越界子View，并展示可显示出来的子View
        layoutVisibleViews(recycler, state);

    }


    /**
     * 是否支持横向滑动
     */
    @Override
    public boolean canScrollHorizontally() {
        return getState().canScrollHorizontally;
    }

    /**
     * 横向滚动
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Consumption is limited to the range [0, `contentWidth` - viewport]. For example, with
        // `scrollX` 50, content 1000 and a viewport of 800, the maximum is 200, so a `dx` of 300
        // consumes 150.
        int consume = dx;
        //检验一下x轴的滑动偏移是否越界
        if (getState().scrollX + consume < 0) {
            consume = -getState().scrollX;
        } else if (getState().scrollX + consume > getState().contentWidth - getContentWidth()) {
            consume = getState().contentWidth - getContentWidth() - getState().scrollX;
        }

        // Returning 0 tells `RecyclerView` that the edge is reached.
        if (consume == 0) {
            return 0;
        }

        // `scrollX` must be updated before `layoutVisibleViews`, which builds the viewport from
        // it.
        getState().scrollX += consume;

        //平移容器内的item
        offsetChildrenHorizontal(-consume);

        //有可能此时已经越界了
        //回收越界子View，并展示可显示出来的子View
        layoutVisibleViews(recycler, state);

        return consume;
    }

    /**
     * 是否支持竖直滑动
     */
    @Override
    public boolean canScrollVertically() {
        return getState().canScrollVertically;
    }

    /**
     * 竖直滚动
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {


        // Follows the same clamping as the horizontal case, using the content height and the
        // viewport height.
        int consume = dy;
        //检验一下y轴的滑动偏移是否越界
        if (getState().scrollY + consume < 0) {
            consume = -getState().scrollY;
        } else if (getState().scrollY + consume > getState().contentHeight - getContentHeight()) {
            consume = getState().contentHeight - getContentHeight() - getState().scrollY;
        }

        if (consume == 0) {
            return 0;
        }

        getState().scrollY += consume;

        //平移容器内的item
        offsetChildrenVertical(-consume);

        //有可能此时已经越界了
        //回收越界子View，并展示可显示出来的子View
        layoutVisibleViews(recycler, state);
        return consume;
    }

    @Override
    public void scrollToPosition(int position) {
        // Clamped into [0, itemCount - 1]. Does nothing until onLayoutChildren has cached a frame
        // for this position.
        position = Math.max(Math.min(position, getItemCount() - 1), 0);
        Rect target = getState().childRects.get(position);
        if (target == null) {
            return;
        }
        // Puts the target frame's top-left corner at the viewport origin, then clamps.
        // `requestLayout` rebuilds the children at the new offset.
        getState().scrollX = target.left;
        getState().scrollY = target.top;

        clampScroll();
        requestLayout();
    }

    /**
     * 平滑滚动到指定位置
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Same index clamp as `scrollToPosition`.
        position = Math.max(Math.min(position, getItemCount() - 1), 0);
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {

                        //滑动到position对应的View顶部的距离
                        int destX;
                        int destY;

                        // Returns null when no frame is cached for the position.
                        Rect target = getState().childRects.get(targetPosition);
                        if (target == null) {
                            return null;
                        }
                        // Computes the clamped destination by writing it into `State`, clamping,
                        // reading it back and restoring the old offsets. `State` is unchanged when
                        // this returns.
                        int scrollX = getState().scrollX;
                        int scrollY = getState().scrollY;
                        getState().scrollX = target.left;
                        getState().scrollY = target.top;
                        clampScroll();

                        destX = getState().scrollX;
                        destY = getState().scrollY;
                        getState().scrollX = scrollX;
                        getState().scrollY = scrollY;

                        // The vector is the remaining offset to the clamped target; the scroller
                        // uses it as a direction.
                        return new PointF(destX - scrollX, destY - scrollY);
                    }
                };
        linearSmoothScroller.setTargetPosition(position);

        startSmoothScroll(linearSmoothScroller);
    }


    /**
     * Items wrap their content on both axes unless the adapter's views say otherwise.
     */
    public LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Keeps the margins when the source carries them.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new LayoutParams(lp);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Accepting only this class guarantees the `LayoutParams` cast and the `spanSize` read in
        // `onLayoutChildren`.
        return lp instanceof LayoutParams;
    }

    /**
     * 核心方法，批量展示ChildView
     * 已经越出屏幕的View回收到回收池中
     * 即将出现在屏幕中的View则从复用池中获取
     */
    private void layoutVisibleViews(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The viewport is expressed in content coordinates, the same space as `childRects`.
        if (state.isPreLayout()) return;

        //当前显示区域
        Rect displayFrame = new Rect(getState().scrollX, getState().scrollY,
                getState().scrollX + getContentWidth(),
                getState().scrollY + getContentHeight());

        /**
         * 将当前屏幕所有子View进行判断，
         * 当不在屏幕显示区域之后就进行移除回收
         */
        Rect childFrame = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childFrame.left = getDecoratedLeft(child);
            childFrame.top = getDecoratedTop(child);
            childFrame.right = getDecoratedRight(child);
            childFrame.bottom = getDecoratedBottom(child);
            //如果Item没有在显示区域，就说明需要回收
            if (!Rect.intersects(displayFrame, childFrame)) {
                //将当前Item标记为未摆放
                getState().layouted.put(getPosition(child), false);
                //此处回收View，才正真进行View的回收处理
                removeAndRecycleView(child, recycler);
            }
        }


        //重新显示需要出现在屏幕的子View
        for (int i = 0; i < getItemCount(); i++) {

            //当Item在显示区域中
            if (Rect.intersects(displayFrame, getState().childRects.get(i))
                    //并且没有被摆放,也就是说没有被展示在当前屏幕中
                    && !getState().layouted.get(i)) {

                //将对应的item取出，
                View scrap = recycler.getViewForPosition(i);
                // The view is measured again, because a recycled view may now be bound to
                // different data.
                measureChildWithMargins(scrap, 0, 0);
                addView(scrap);

                Rect frame = getState().childRects.get(i);

                // Cached frames are in content coordinates. Subtracting the scroll offsets
                // converts them to positions inside the parent.
                layoutDecorated(scrap,
                        frame.left - getState().scrollX,
                        frame.top - getState().scrollY,
                        frame.right - getState().scrollX,
                        frame.bottom - getState().scrollY);

                //将当前的Item设置为已摆放状态
                getState().layouted.put(i, true);
            }
        }
    }

    /**
     * 子View的LayoutParams，spanSize为子View在一行中占用的数量
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        /**
         * Set in code; the XML constructor does not read it. It only counts toward `lineLimit` and
         * does not change the item's measured size.
         */
        public int spanSize = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public State getState() {
        if (state == null) {
            state = new State();
        }
        return state;
    }

    /**
     * `assertNotInLayoutOrScroll` rejects a change made during a layout or scroll pass. A relayout
     * is requested only when the value actually changes.
     */
    public CustomLayoutManager setOrientation(int orientation) {
        if (orientation != State.HORIZONTAL && orientation != State.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        assertNotInLayoutOrScroll(null);
        if (orientation == getState().orientation) {
            return this;
        }
        getState().orientation = orientation;
        requestLayout();
        return this;
    }

    /**
     * The new limit takes effect on the relayout requested here.
     */
    public CustomLayoutManager setLineLimit(int lineLimit) {
        assertNotInLayoutOrScroll(null);
        if (lineLimit == getState().lineLimit) {
            return this;
        }
        getState().lineLimit = lineLimit;
        requestLayout();
        return this;
    }

    /**
     * 防止越界的函数
     */
    private void clampScroll() {
        // When content exactly fills the viewport, the offset resets to 0. The next check caps the
        // offset at content minus viewport; for example, content 1000, viewport 800 and `scrollX`
        // 300 become 200. Negative offsets are not handled here.
        if (getState().contentWidth == getContentWidth()) {
            getState().scrollX = 0;
        }
        if(getState().scrollX > getState().contentWidth - getContentWidth()) {
            getState().scrollX = getState().contentWidth - getContentWidth();
        }
        if (getState().contentHeight == getContentHeight()) {
            getState().scrollY = 0;
        }
        if(getState().scrollY > getState().contentHeight - getContentHeight()) {
            getState().scrollY = getState().contentHeight - getContentHeight();
        }
    }

    /**
     * The view's width minus its left and right padding.
     */
    private int getContentWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * The view's height minus its top and bottom padding.
     */
    private int getContentHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

}
