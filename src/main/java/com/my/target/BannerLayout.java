/*
 * Lays out an ad banner in portrait or landscape, chosen from the view's own size. onMeasure and
 * onLayout each compare width with height and branch to the matching measure and layout methods.
 * Measuring has to come first, because each layout pass places views by the sizes measured there.
 * In portrait, layoutMode is fixed at construction and decides whether the body, url, age and
 * bottom image get space and how the content view is sized. The views and the spacing values
 * padding, edgePadding, closeSize and closeInset come from the base class.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ads.AdSlot;
import ads.core.Banner;
import ads.core.ViewUtils;

public class BannerLayout extends BaseBannerLayout {

    // 0: portrait shows the text block and the bottom image, 1: portrait hides them
    public final int layoutMode;



    public BannerLayout(boolean landscape, View iconImage, View bottomImage, BannerView.BannerListener bannerListener, View optionsImage, AdSlot
            adSlot, Context context) {
        super(iconImage, bottomImage, bannerListener, optionsImage, adSlot, context);
        // A landscape flag maps to mode 0 and anything else to mode 1; the field is final, so the
        // mode cannot change after construction.
        layoutMode = landscape ? 0 : 1;
    }

    /**
     * Landscape hides the url, age and carousel views, and it measures the icon before the bottom
     * image, which is then sized exactly to the icon's measured size.
     */
    public final void measureLandscape(int width, int height) {
        urlTextView.setVisibility(GONE);
        ageTextView.setVisibility(GONE);
        carouselView.setVisibility(GONE);
        iconImage.setVisibility(VISIBLE);
        bottomImage.setVisibility(VISIBLE);
        ViewUtils.measure(iconImage, width, height, MeasureSpec.AT_MOST);
        ViewUtils.measure(bottomImage, iconImage.getMeasuredWidth(), iconImage.getMeasuredHeight(), MeasureSpec.EXACTLY);
    }

    public final void layoutLandscape(int left, int top, int right, int bottom) {

        View view;
        int paddingCommon;
        // The timer is measured closeInset larger than the button on each side, so its corner
        // offset shrinks by closeInset to keep its inner area where the button would sit; for
        // example edgePadding 16 and closeInset 4 give an offset of 12.
        if (this.closeTimerView.getVisibility() == VISIBLE) {
            view = this.closeTimerView;
            paddingCommon = edgePadding - closeInset;
        } else {
            view = closeButton;
            paddingCommon = edgePadding;
        }

        int viewTop = top + paddingCommon;
        // The right edge is the view's width minus the offset (right - left), not the parent's
        // right coordinate.
        int viewRight = right - left - paddingCommon;
        ViewUtils.layoutAtTopRight(view, viewTop, viewRight);

        // The icon sits at the bottom-left and the content view is stacked right above it, ending
        // at the icon's top; the carousel gets an empty rectangle in landscape.
        ViewUtils.layoutAtBottomLeft(iconImage, bottom, left);

        ViewUtils.layoutAtBottomLeft(contentView, iconImage.getTop(), 0);
        carouselView.layout(0, 0, 0, 0);
        View image = bottomImage;
        View content = contentView;
        // The bottom image starts under the content view, or at bottom when there is no content
        // view.
        int imageTop = content != null ? content.getBottom() : bottom;
        ViewUtils.layoutAtTopLeft(image, imageTop, 0);
        // The bottom-right view ends one padding above the icon's top and edgePadding in from the
        // right edge.
        int buttonBottom = iconImage.getTop() - padding;

        ViewUtils.layoutAtBottomRight(bottomRightView, buttonBottom, right - edgePadding);
    }

    public final void measurePortrait(int width, int height) {
        iconImage.setVisibility(VISIBLE);
        carouselView.setVisibility(VISIBLE);
        // The icon leaves room for the close control; with width 720 and closeSize 48 it may take
        // at most 672, and the carousel then takes the full width and exactly the icon's measured
        // height.
        int iconWidth = width - closeSize;
        ViewUtils.measure(iconImage, iconWidth, height, MeasureSpec.AT_MOST);
        ViewUtils.measure(carouselView, width, iconImage.getMeasuredHeight(), MeasureSpec.EXACTLY);
        // Url and age lines are shown only when they hold text, so an empty line takes no space in
        // layoutPortrait.
        if (!TextUtils.isEmpty(urlTextView.getText())) {
            urlTextView.setVisibility(VISIBLE);
        } else {
            urlTextView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(ageTextView.getText())) {
            ageTextView.setVisibility(VISIBLE);
        } else {
            ageTextView.setVisibility(GONE);
        }
        if (layoutMode == 0) {
            int dimen = 2 * padding;
            // The body width leaves four paddings plus both bottom corner views; for example width
            // 720, padding 8 and corner widths 56 and 40 give at most 592, which needs the
            // bottom-right view measured earlier in onMeasure.
            int bodyWidthSpec = MeasureSpec.makeMeasureSpec((width - (padding * 4)) - bottomRightView.getMeasuredWidth()
                    - bottomLeftView.getMeasuredWidth(), MeasureSpec.AT_MOST);
           bodyTextView.measure(bodyWidthSpec, MeasureSpec.makeMeasureSpec(bodyHeight, MeasureSpec.EXACTLY));
            int textWidth = width - dimen;
            int textHeight = height - dimen;
           ViewUtils.measure(urlTextView, textWidth, textHeight, MeasureSpec.AT_MOST);
           ViewUtils.measure(ageTextView, textWidth, textHeight, MeasureSpec.AT_MOST);
            bottomImage.setVisibility(VISIBLE);
            ViewUtils.measure(bottomImage, width, height, MeasureSpec.EXACTLY);
            return;
        }
        // Mode 1 hides the bottom image and does not measure body, url or age here.
        bottomImage.setVisibility(GONE);
    }

    public final void layoutPortrait(int left, int top, int right, int bottom) {

        View view;
        int paddingCommon;
        // Same corner rule as landscape, but offset from padding rather than edgePadding.
        if (this.closeTimerView.getVisibility() == VISIBLE) {
            view = this.closeTimerView;
            paddingCommon = this.padding - closeInset;
        } else {
            view = closeButton;
            paddingCommon = this.padding;
        }

        int viewTop = top + paddingCommon;
        int viewRight = right - left - paddingCommon;

        ViewUtils.layoutAtTopRight(view, viewTop, viewRight);
        ViewUtils.layoutAtTopLeft(iconImage, top, left);
        // Text lines stack upward from the bottom: the body ends padding above the bottom-left
        // view, age ends padding above the body, and url ends padding above age.
        int measuredHeight = (bottom - this.bottomLeftView.getMeasuredHeight()) - this.padding;

        ViewUtils.layout(bodyTextView, 0, measuredHeight - bodyTextView.getMeasuredHeight(), right, measuredHeight);

        // In mode 1 the content view fills from the icon's bottom down to the bottom edge.
        if (layoutMode == 1) {
            ViewUtils.layout(contentView, left, iconImage.getBottom(), right, bottom);
        }

        int iTop = this.bodyTextView.getTop() - this.padding;

        ViewUtils.layout(ageTextView, 0, iTop - ageTextView.getMeasuredHeight(), right, iTop);
        // When the age view is not visible, its top is not used. The url line takes the age
        // view's slot instead and ends at iTop.
        int iBottom = this.ageTextView.getVisibility() == VISIBLE ? this.ageTextView.getTop() - this.padding : iTop;


        ViewUtils.layout(urlTextView, 0, iBottom - urlTextView.getMeasuredHeight(), right, iBottom);

        int imageTop = bottom;
        if (layoutMode == 0) {
            // In mode 0 the content view ends at the age line's top and the bottom image starts
            // where the content view ends; in mode 1 the image starts at bottom.
            ViewUtils.layout(contentView, left, iconImage.getBottom(), right, ageTextView.getTop());
            imageTop = contentView != null ? contentView.getBottom() : bottom;
        }

        // The carousel is placed on the icon's top-left corner, and measurePortrait gives it the
        // icon's measured height.
        ViewUtils.layoutAtTopLeft(carouselView, iconImage.getTop(), iconImage.getLeft());
        ViewUtils.layoutAtTopLeft(bottomImage, imageTop, left);
        ViewUtils.layoutAtBottomRight(bottomRightView, bottom - padding, right - padding);
        ViewUtils.layoutAtBottomLeft(bottomLeftView, bottom - edgePadding, edgePadding);
    }

    @Override
    public void setBanner(Banner banner) {
        // After the base class takes the banner, the controller is enabled and any content view is
        // made visible.
        super.setBanner(banner);
        controller.setEnabled(true);
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A view taller than wide uses portrait, and a square or wider one uses landscape, the
        // same split onMeasure makes with width < height.
        if (right - left < bottom - top) {
            layoutPortrait(left, top, right, bottom);
        } else {
            layoutLandscape(left, top, right, bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The bottom-right view is measured first: the portrait body width takes it off.
        ViewUtils.measure(bottomRightView, closeSize + (closeInset * 2), closeSize + (closeInset * 2),
                MeasureSpec.EXACTLY);

        if (width < height) {
            measurePortrait(width, height);
            if (layoutMode == 1) {
                // Mode 1 gives the content view what is left after the carousel and two paddings,
                // e.g. 1280 - 400 - 16 = 864 at padding 8; mode 0 also subtracts icon, url, body,
                // age and eight paddings.
                ViewUtils.measure(contentView, width, (height - carouselView.getMeasuredHeight()) - (padding * 2), MeasureSpec.AT_MOST);
            } else if (layoutMode == 0) {
                ViewUtils.measure(contentView, width, (height - iconImage.getMeasuredHeight()) - urlTextView.getMeasuredHeight()
                        - bodyTextView.getMeasuredHeight() - ageTextView.getMeasuredHeight() - ((4 * padding) * 2), MeasureSpec.AT_MOST);
            }
        } else {
            measureLandscape(width, height);
            // In landscape the content view is exactly the height left above the icon, less two
            // paddings.
            ViewUtils.measure(contentView, width, (height - iconImage.getMeasuredHeight()) - (padding * 2),
                    MeasureSpec.EXACTLY);
        }

        // The close button is a closeSize square, and the timer grows by closeInset on each side:
        // closeSize 48 and closeInset 4 give 56.
        ViewUtils.measure(closeButton, closeSize, closeSize, MeasureSpec.EXACTLY);
        ViewUtils.measure(closeTimerView, closeSize + (closeInset * 2), closeSize + (closeInset * 2),
                MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
    }
}
