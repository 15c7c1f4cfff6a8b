/*
 * Horizontal, non-reversed LinearLayoutManager for carousel cards that caps each card at about 70%
 * of the list width, less a 10dp gap. Cards after the first get that gap as a left margin. An
 * optional listener is told when each layout pass completes.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.core.ViewUtils;

public class CarouselLayoutManager extends LinearLayoutManager {


    public LayoutCompletedListener listener;

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // The listener is optional and is set through setListener; it runs after every completed
        // layout.
        if (listener != null) {
            listener.onCompleted();
        }
    }

    public interface LayoutCompletedListener {


        void onCompleted();
    }

    public CarouselLayoutManager(Context context) {
        super(context, 0, false);
    }

    public void setListener(LayoutCompletedListener layoutCompletedListener) {
        listener = layoutCompletedListener;
    }

    @Override
    public void measureChildWithMargins(View view, int widthUsed, int heightUsed) {
        int margin = ViewUtils.dpToPx(10, view.getContext());
        // Only positions after the first get the left gap, and the first card keeps its own
        // margins.
        if (getPosition(view) > 0) {
            ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin = margin;
            ((RecyclerView.LayoutParams) view.getLayoutParams()).rightMargin = 0;
        }
        // For example width 1000 and a 30px margin cap the card at 670.
        view.measure(View.MeasureSpec.makeMeasureSpec((int) (((float) getWidth()) * 0.7f) - margin, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));
        int measuredHeight = view.getMeasuredHeight();
        // Too tall: shrink the card's width in proportion and measure again
        if (measuredHeight > getHeight()) {
            // The target is 70% of the list height less two margins, and target over measured
            // height scales the width: height 400, margin 30 and measured 500 give 238, scale
            // 0.476, and 476 - 30 = 446 for width 1000.
            float height = (((float) getHeight()) - (((float) margin) * 2.0f)) * 0.7f;
            float measured = (float) measuredHeight;
            float scale = height / measured;

            view.measure(View.MeasureSpec.makeMeasureSpec((int) (((float) getWidth()) * scale) - margin, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));

        }
    }


}
