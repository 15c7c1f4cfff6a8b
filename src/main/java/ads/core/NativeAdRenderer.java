/*
 * Contract for drawing a native ad into a given view, along with its promo card views and media
 * view, exposing a media binder, taking an AdListener and releasing resources.
 */
package ads.core;

import android.view.View;

import com.my.target.nativeads.views.MediaAdView;

import java.util.List;

import media.MediaBinder;
import session.AdSession.AdListener;

public interface NativeAdRenderer {
    MediaBinder getMediaBinder();

    void release();

    void renderAd(View nativeAdView, List promoCardViewList, int adBodyPosition, MediaAdView mediaAdView);

    void setAdListener(AdListener adListener);
}
