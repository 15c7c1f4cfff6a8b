// Stand-in for the ad SDK's banner layout base: it creates and holds the banner's parts
// (texts, close button and timer, carousel, corner views, and a content view only when an ad
// slot is given) and their dp sizes; subclasses measure and lay them out.
package com.my.target;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ads.AdSlot;
import ads.core.Banner;
import ads.core.ViewUtils;

public abstract class BaseBannerLayout extends ViewGroup {
    protected final View iconImage;
    protected final View bottomImage;
    protected final View bodyTextView;
    protected final View carouselView;
    protected final View closeButton;
    protected final View closeTimerView;
    protected final View contentView;
    protected final View bottomRightView;
    protected final View bottomLeftView;
    protected final TextView urlTextView;
    protected final TextView ageTextView;
    protected final TextView controller;
    protected final int padding;
    protected final int edgePadding;
    protected final int closeInset;
    protected final int closeSize;
    protected final int bodyHeight;
    protected final BannerView.BannerListener bannerListener;
    protected final AdSlot adSlot;
    protected Banner banner;

    public BaseBannerLayout(View iconImage, View bottomImage, BannerView.BannerListener bannerListener,
                            View optionsImage, AdSlot adSlot, Context context) {
        super(context);
        this.iconImage = iconImage;
        this.bottomImage = bottomImage;
        this.bannerListener = bannerListener;
        this.adSlot = adSlot;
        bodyTextView = new TextView(context);
        carouselView = new View(context);
        closeButton = new View(context);
        closeTimerView = new View(context);
        closeTimerView.setVisibility(GONE);
        contentView = adSlot != null ? new FrameLayout(context) : null;
        bottomRightView = new View(context);
        bottomLeftView = optionsImage != null ? optionsImage : new View(context);
        urlTextView = new TextView(context);
        ageTextView = new TextView(context);
        controller = new TextView(context);
        controller.setEnabled(false);
        padding = ViewUtils.dpToPx(8, context);
        edgePadding = ViewUtils.dpToPx(12, context);
        closeInset = ViewUtils.dpToPx(6, context);
        closeSize = ViewUtils.dpToPx(28, context);
        bodyHeight = ViewUtils.dpToPx(40, context);
        for (View child : new View[]{iconImage, bottomImage, bodyTextView, carouselView, closeButton, closeTimerView,
                contentView, bottomRightView, bottomLeftView, urlTextView, ageTextView, controller}) {
            if (child != null) {
                addView(child);
            }
        }
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }
}
