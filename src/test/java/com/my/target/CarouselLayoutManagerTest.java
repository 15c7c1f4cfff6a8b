/*
 * Runs CarouselLayoutManager inside a 1000 by 500 RecyclerView of three Card views and checks card
 * widths and gaps. carousel() wires the manager's listener to count into completed and attaches an
 * adapter whose cards take their height from their width. It then measures and lays the list out
 * exactly, so children exist when it returns.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarouselLayoutManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A card as tall as its width times ratio. */
    private static class Card extends View {
        final float ratio;

        Card(Context context, float ratio) {
            super(context);
            this.ratio = ratio;
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            // The height spec is ignored; the height is the width times ratio, truncated to an
            // int.
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }

    private RecyclerView carousel(float ratio, int[] completed) {
        RecyclerView list = new RecyclerView(context);
        CarouselLayoutManager manager = new CarouselLayoutManager(context);
        // Counts each time the manager calls its listener.
        manager.setListener(() -> completed[0]++);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new Card(context, ratio)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 500);
        return list;
    }

    @Test
    public void cardsTakeSeventyPercentLessGapAndLaterCardsGetLeftGap() {
        int[] completed = {0};
        RecyclerView list = carousel(0.5f, completed);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // 1000 * 0.7 - 10 = 690.
        assertEquals(690, first.getMeasuredWidth());
        assertEquals(0, ((RecyclerView.LayoutParams) first.getLayoutParams()).leftMargin);
        // The 10-pixel gap is only a left margin on later cards, so the second card starts 10 past
        // the first card's right edge.
        assertEquals(10, ((RecyclerView.LayoutParams) second.getLayoutParams()).leftMargin);
        assertEquals(first.getRight() + 10, second.getLeft());
        // The listener fires during the first layout.
        assertTrue(completed[0] > 0);
    }

    @Test
    public void tooTallCardIsMeasuredAgainNarrower() {
        // 1000 * 336 / 828 is about 405.8, and minus 10 gives 395.8, so the expected 395 means the
        // width is truncated, not rounded.
        RecyclerView list = carousel(1.2f, new int[1]);
        // 690 wide makes it 828 tall: scale (500 - 20) * 0.7 / 828, width 1000 * scale - 10 = 395.
        assertEquals(395, list.getChildAt(0).getMeasuredWidth());
    }
}
