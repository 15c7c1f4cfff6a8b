// Stand-in for the ad SDK's native ad (only passed around by the app's ad code).
package com.my.target;

public class NativeAd {
}
