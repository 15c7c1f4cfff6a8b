/*
 * Relays carousel events from a ViewabilityManager to a VisibilityCallback, with each item
 * reported visible at most once and shown at most once. The constructor registers the tracker as
 * the manager's listener. It copies the list, so positions map to the items given at creation.
 */
package com.my.target;

import java.util.ArrayList;
import java.util.List;

import ads.core.AdCreative;

public class ItemVisibilityTracker implements VisibilityTracker, ViewabilityManager.ManagerListener {
    public final ViewabilityManager viewabilityManager;
    public final VisibilityCallback listener;
    public final List items;
    public final boolean[] reported;
    public final List shownItems;

    public static VisibilityTracker create(ViewabilityManager viewabilityManager, List list,
                                    VisibilityCallback callback) {
        return new ItemVisibilityTracker(viewabilityManager, list, callback);
    }

    @Override
    public void onItemShown(AdCreative adCreative) {
        // Items are deduplicated by equals, with a linear search over the shown items.
        if (!shownItems.contains(adCreative)) {
            listener.onItemShown(adCreative);
            shownItems.add(adCreative);
        }
    }

    @Override
    public void onVisibilityChanged(AdCreative adCreative, boolean shown, int position) {
        // A change at an inactive position scrolls the manager there instead of reporting it; only
        // a shown item at the active position is reported as selected.
        if (viewabilityManager.isActivePosition(position)) {
            if (shown) {
                listener.onItemSelected(adCreative);
            }
        } else {
            viewabilityManager.scrollToPosition(position);
        }
    }

    @Override
    public void onItemsVisible(int[] itemVisible) {
        for (int position : itemVisible) {
            // Out-of-range positions are skipped, and the flag array stops an index being reported
            // twice: [2, 2, 7] over 5 items reports item 2 once and ignores 7.
            if (position >= 0 && position < reported.length && !reported[position]) {
                AdCreative adCreative = (AdCreative) items.get(position);
                reported[position] = true;
                listener.onItemVisible(adCreative);
            }
        }
    }

    public ItemVisibilityTracker(ViewabilityManager viewabilityManager, List list,
                                  VisibilityCallback visibilityCallback) {
        this.viewabilityManager = viewabilityManager;
        listener = visibilityCallback;
        items = new ArrayList(list);
        reported = new boolean[list.size()];
        shownItems = new ArrayList();
        viewabilityManager.setListener(this);
    }
}
