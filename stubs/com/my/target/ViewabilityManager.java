// Stand-in for the ad SDK's viewability manager of a card list: keeps the active position,
// records the positions it is asked to scroll to, and tells its listener of changes.
package com.my.target;

import java.util.ArrayList;
import java.util.List;

import ads.core.AdCreative;

public class ViewabilityManager {
    public interface ManagerListener {
        void onVisibilityChanged(AdCreative creative, boolean shown, int position);

        void onItemsVisible(int[] positions);
    }

    private final List<Integer> scrolledTo = new ArrayList<>();
    private int activePosition;
    private ManagerListener listener;

    public boolean isActivePosition(int position) {
        return position == activePosition;
    }

    /** Scrolls to position, which becomes the active one. */
    public void scrollToPosition(int position) {
        scrolledTo.add(position);
        activePosition = position;
    }

    public List<Integer> getScrolledTo() {
        return new ArrayList<>(scrolledTo);
    }

    public ManagerListener getListener() {
        return listener;
    }

    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }
}
