// Stand-in for the ad SDK's visibility tracker interface.
package com.my.target;

import ads.core.AdCreative;

public interface VisibilityTracker {
    void onItemShown(AdCreative creative);
}
