// Stand-in for the ad SDK's listener (com.ralveren.adsdk): the callbacks AdManager's stand-in
// answers with; every one is empty so callers override only what they need.
package com.ralveren.adsdk.listener;

public abstract class AdListener {
    /** The placement has an ad ready: (placement, ad type, ad name). */
    public void onAdLoaded(String placement, String adType, String adName) {
    }

    /** An interstitial was closed: (placement, ad type, message). */
    public void onAdDismissed(String placement, String adType, String message) {
    }

    public void onAdClicked(String placement, String adType, String adName) {
    }
}
