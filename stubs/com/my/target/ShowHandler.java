// Stand-in for the ad SDK's show handler; only its listener type is used.
package com.my.target;

public class ShowHandler {
    public interface ShowListener {
        void onShown();
    }
}
