/*
 * Lays out BannerLayout at exact sizes under Robolectric and checks where each child lands.
 * banner() builds a layout from two 100-pixel boxes, two nulls and an optional ad slot that always
 * reports empty. size() measures with EXACTLY specs and lays out at the origin, so every frame is
 * in layout coordinates. Portrait sizes stack the parts; landscape and square sizes move the icon
 * to the bottom left.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import android.widget.FrameLayout;

import ads.AdRequest;
import ads.AdSlot;
import ads.RewardedAdCallback;
import ads.core.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Density 1 here: padding 8, edge padding 12, close 28, inset 6, body 40; icon and image 100 px. */
@RunWith(RobolectricTestRunner.class)
public class BannerLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The minimum sizes make each box come out 100 by 100, the icon and image size the expected
     * frames rely on.
     */
    private View box() {
        FrameLayout view = new FrameLayout(context);
        view.setMinimumWidth(100);
        view.setMinimumHeight(100);
        return view;
    }

    private BannerLayout banner(boolean landscape, boolean withSlot) {
        AdSlot slot = new AdSlot() {
            public boolean isEmpty() {
                return true;
            }

            public void fillSlot(AdRequest request, RewardedAdCallback callback) {
            }
        };
        // Without the slot, the layout is built with no content view, as the last test checks.
        return new BannerLayout(landscape, box(), box(), null, null, withSlot ? slot : null, context);
    }

    private static void size(BannerLayout layout, int width, int height) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, width, height);
    }

    private static Rect frame(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    @Test
    public void portraitStacksPartsAndPlacesCloseOrTimer() {
        BannerLayout layout = banner(true, true);
        layout.setBanner(new Banner());
        // Setting a banner enables the controller.
        assertTrue(layout.controller.isEnabled());
        size(layout, 400, 800);
        assertEquals(View.VISIBLE, layout.carouselView.getVisibility());
        assertEquals(new Rect(0, 0, 400, 100), frame(layout.carouselView));
        // The close button is 28 square and 8 in from the corner: 400 - 8 - 28 = 364 on the left,
        // 8 at the top.
        assertEquals(new Rect(364, 8, 392, 36), frame(layout.closeButton));
        // The body is 40 high and ends 8 above the bottom: 800 - 8 - 40 = 752.
        assertEquals(new Rect(0, 752, 400, 792), frame(layout.bodyTextView));
        assertEquals(View.GONE, layout.urlTextView.getVisibility());
        assertEquals(100, layout.contentView.getTop());
        assertEquals(layout.ageTextView.getTop(), layout.contentView.getBottom());
        // Content runs from the carousel's bottom at 100 down to the age text, and the image
        // starts right where the content ends.
        assertEquals(layout.contentView.getBottom(), layout.bottomImage.getTop());
        // The bottom-right view is 40 square with 8 to the right and bottom edges: 400 - 8 - 40 =
        // 352.
        assertEquals(new Rect(352, 752, 392, 792), frame(layout.bottomRightView));

        layout.closeTimerView.setVisibility(View.VISIBLE);
        size(layout, 400, 800);
        // The timer is the close frame grown by the inset 6 on every side: 364 - 6 = 358, 8 - 6 =
        // 2, 392 + 6 = 398, 36 + 6 = 42.
        assertEquals(new Rect(358, 2, 398, 42), frame(layout.closeTimerView));
    }

    @Test
    public void portraitBodyClearsBottomRightOnFirstPassAndUrlTakesEmptyAgeSlot() {
        BannerLayout layout = banner(true, true);
        ((TextView) layout.bodyTextView).setText("body ".repeat(100));
        layout.urlTextView.setText("example.com");
        size(layout, 400, 800);
        // 400 - 4 * 8 - 40 = 328: the body leaves room for four paddings and the bottom-right
        // view.
        assertTrue(layout.bodyTextView.getMeasuredWidth() <= 400 - 4 * 8 - 40);
        assertEquals(View.GONE, layout.ageTextView.getVisibility());
        // With no age text, the url ends one padding above the body: 752 - 8 = 744.
        assertEquals(752 - 8, layout.urlTextView.getBottom());
    }

    @Test
    public void portraitModeOneHidesImageAndFillsContentBelowIcon() {
        BannerLayout layout = banner(false, true);
        size(layout, 400, 800);
        assertEquals(View.GONE, layout.bottomImage.getVisibility());
        // Content fills everything below the 100-pixel top strip.
        assertEquals(new Rect(0, 100, 400, 800), frame(layout.contentView));
    }

    @Test
    public void landscapeAndSquarePutIconBottomLeftWithOrWithoutContent() {
        BannerLayout layout = banner(true, true);
        size(layout, 800, 400);
        assertEquals(View.GONE, layout.carouselView.getVisibility());
        // Landscape uses the edge padding 12: 800 - 12 - 28 = 760, with 12 at the top.
        assertEquals(new Rect(760, 12, 788, 40), frame(layout.closeButton));
        assertEquals(new Rect(0, 300, 100, 400), frame(layout.iconImage));
        assertEquals(new Rect(0, 16, 800, 300), frame(layout.contentView));
        assertEquals(300, layout.bottomImage.getTop());
        // 800 - 12 - 40 = 748, and 252 = 300 - 8 - 40, so the view sits one padding above the
        // icon's top.
        assertEquals(new Rect(748, 252, 788, 292), frame(layout.bottomRightView));
        layout.closeTimerView.setVisibility(View.VISIBLE);
        size(layout, 800, 400);
        assertEquals(new Rect(754, 6, 794, 46), frame(layout.closeTimerView));

        BannerLayout noContent = banner(true, false);
        assertNull(noContent.contentView);
        size(noContent, 500, 500);
        assertEquals(View.GONE, noContent.carouselView.getVisibility());
        // The bottom image starts at the bottom edge, 500.
        assertEquals(500, noContent.bottomImage.getTop());
    }
}
