// Stand-in for the ad SDK's media view of a native ad: a plain empty View.
package com.my.target.nativeads.views;

import android.content.Context;
import android.view.View;

public class MediaAdView extends View {
    public MediaAdView(Context context) {
        super(context);
    }
}
