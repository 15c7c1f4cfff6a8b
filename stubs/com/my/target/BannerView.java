// Stand-in for the ad SDK's banner view; only its listener type is used.
package com.my.target;

public class BannerView {
    public interface BannerListener {
    }
}
