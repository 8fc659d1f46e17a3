/*
 * Adds space between the items of a RecyclerView laid out by StaggeredGridLayoutManager and draws
 * the inherited mDivider drawable into those gaps. getItemOffsets reserves leftRight and topBottom
 * gaps from each item's adapter position and span index. onDraw then walks the attached children
 * and paints dividers inside those gaps. Both methods branch on orientation, with the roles of
 * rows and columns swapped. Both cast the layout manager and child params without checking, so the
 * list must use a StaggeredGridLayoutManager.
 */
package com.jalvadex.mxep.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Item Decoration to put space around items and
 * also around the content of ItemViews
 */
public class StaggeredGridEntrust extends SpacesItemDecorationEntrust {
    /**
     * The horizontal gap, vertical gap and color go unchanged to SpacesItemDecorationEntrust,
     * which holds leftRight, topBottom and mDivider.
     */
    public StaggeredGridEntrust(int leftRight, int topBottom, int mColor) {
        super(leftRight, topBottom,mColor);

    }

    @Override
    void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)parent.getLayoutManager();
        // Nothing is drawn when there is no divider drawable or no laid-out child.
        if (mDivider == null || layoutManager.getChildCount() == 0 )
        {
            return;
        }

        final int spanCount = layoutManager.getSpanCount();
        final int childCount = parent.getChildCount();

        final int orientation = layoutManager.getOrientation();
        if (orientation == OrientationHelper.VERTICAL)
        {
            for (int i = 0; i < childCount; i++)
            {
                final View child = parent.getChildAt(i);
                final StaggeredGridLayoutManager.LayoutParams params =
                        (StaggeredGridLayoutManager.LayoutParams)child.getLayoutParams();
                int position = parent.getChildAdapterPosition(child);
                int spanPosition = params.getSpanIndex();
                // Both operands are ints, so the division truncates before the result becomes a
                // float. If this decoration alone sets the offsets, the left width equals
                // leftRight, so (leftRight + 1 - leftRight) / 2 = 0 and dividers sit flush with
                // the gap.
                float centerLeft = (layoutManager.getLeftDecorationWidth(child) + 1 - leftRight)/2;
                float centerTop = (layoutManager.getBottomDecorationHeight(child) + 1 - topBottom) / 2;


                // With spanCount 3, adapter positions 0 to 2 get no horizontal divider above them,
                // and positions 3 onward get one.
                if (position > spanCount - 1) //first row hasn't top divider
                {
                    int left = child.getLeft() + params.leftMargin;
                    // The divider is widened into the neighbouring gap only on sides that face
                    // another column, so it stops at the outer edges.
                    if (spanPosition > 0)
                    {
                        left = (int)(left - centerLeft);
                    }

                    int right = child.getRight() + params.rightMargin;
                    if (spanPosition + 1 != spanCount)
                    {
                        right = (int)(right + centerLeft);
                    }

                    // The divider is topBottom tall and ends centerTop above the child's top
                    // margin, which places it in the gap reserved above the item.
                    int top = (int)(child.getTop() + params.topMargin - centerTop - topBottom);
                    int bottom =  top + topBottom;
                    mDivider.setBounds(left,top,right,bottom);
                    mDivider.draw(c);
                }

                // With spanCount 3, span indexes 0 and 1 get a vertical divider to their right,
                // and index 2 does not.
                if ((spanPosition + 1) % spanCount != 0) //last column hasn't right divider
                {
                    int left = (int)(child.getRight() + params.rightMargin + centerLeft);
                    int right = left + leftRight;

                    int top = child.getTop() + params.topMargin;
                    if (position > spanCount - 1)
                    {
                        // Below the first row, the vertical divider reaches up through the
                        // horizontal gap so that the two dividers meet.
                        top = (int)(top - (centerTop + centerTop + topBottom));
                    }

                    int bottom = child.getBottom() + params.bottomMargin;

                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }


            }
        } else { //RecyclerView.HORIZONTAL
            for (int i = 0; i < childCount; i++)
            {
                final View child = parent.getChildAt(i);
                final StaggeredGridLayoutManager.LayoutParams params =
                        (StaggeredGridLayoutManager.LayoutParams)child.getLayoutParams();

                int position = parent.getChildAdapterPosition(child);
                int spanPosition = params.getSpanIndex();
                // In horizontal mode the right and top decoration sizes feed the same half-gap
                // formula.
                float centerLeft = (layoutManager.getRightDecorationWidth(child) + 1 - leftRight)/ 2;
                float centerTop = (layoutManager.getTopDecorationHeight(child) + 1 - topBottom) / 2;

                // Items past the first spanCount positions get a divider in the gap to their left.
                if (position > spanCount - 1) //first column hasn't left divider
                {
                    int left = (int)(child.getLeft() + params.leftMargin - centerLeft - leftRight);
                    int right = left + leftRight;
                    int top = (int)(child.getTop() + params.topMargin - centerTop);
                    // The top span starts its divider at the item's edge, and every span except
                    // the last extends it down into the next gap.
                    if (spanPosition == 0){
                        top = (int)(top + centerTop);
                    }
                    int bottom = child.getBottom() + params.bottomMargin;
                    if (spanPosition + 1 != spanCount){
                        bottom = (int)(bottom + centerTop);
                    }
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }

                // Every span except the first gets a horizontal divider above it. For items past
                // the first spanCount positions, that divider is stretched left across the
                // vertical gap.
                if (spanPosition > 0) //first row hasn't top divider
                {
                    int left = child.getLeft() + params.leftMargin;
                    if (position > spanCount - 1)
                    {
                        left = (int)(left - (centerLeft + centerLeft + leftRight));
                    }
                    int right = child.getRight() + params.rightMargin;

                    int top = (int)(child.getTop() + params.bottomMargin - centerTop - topBottom);
                    int bottom =  top + topBottom;
                    mDivider.setBounds(left,top,right,bottom);
                    mDivider.draw(c);
                }

            }
        }
    }



    /**
     * In vertical mode each item gets a left and a bottom gap. The first spanCount positions also
     * get a top gap, and the last span also gets a right gap. With spanCount 2 and leftRight 8, a
     * row gets left 8 on span 0 and left 8 plus right 8 on span 1, giving three equal gaps. The
     * horizontal branch mirrors this with the axes swapped.
     */
    @Override
    void getItemOffsets(Rect outRect, View view,
                        RecyclerView parent, RecyclerView.State state) {

        StaggeredGridLayoutManager layoutManager =
                (StaggeredGridLayoutManager) parent.getLayoutManager();
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        final int childPosition = parent.getChildAdapterPosition(view);
        final int spanCount = layoutManager.getSpanCount();
        final int orientation = layoutManager.getOrientation();

        if(orientation == OrientationHelper.VERTICAL)
        {
            if (childPosition < spanCount)
            {
                outRect.top = topBottom;
            }

            if (lp.getSpanIndex() == spanCount - 1)
            {
                outRect.right = leftRight;
            }
            outRect.bottom = topBottom;
            outRect.left = leftRight;

        }
        else
        {
            if (childPosition < spanCount)
            {
                outRect.left = leftRight;
            }

            if (lp.getSpanIndex() == spanCount - 1)
            {
                outRect.bottom = topBottom;
            }
            outRect.right = leftRight;
            outRect.top = topBottom;
        }
    }

}
