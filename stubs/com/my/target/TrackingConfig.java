// Stand-in for an ad SDK internal type (only passed around by the app's ad code).
package com.my.target;

public class TrackingConfig {
}
