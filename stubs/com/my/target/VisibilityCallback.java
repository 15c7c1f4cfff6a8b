// Stand-in for the ad SDK's callback for shown, selected and visible cards.
package com.my.target;

import ads.core.AdCreative;

public interface VisibilityCallback {
    void onItemShown(AdCreative creative);

    void onItemSelected(AdCreative creative);

    void onItemVisible(AdCreative creative);
}
