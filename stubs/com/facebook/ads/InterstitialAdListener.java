// Stand-in for Facebook Audience Network's InterstitialAdListener: adds the shown and dismissed callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
