/*
 * Empty default hooks; subclasses override only the ad events they need.
 */
package ads.core;

public abstract class AdCallbackAdapter {
    public void onAdLoaded() {

    }

    public void onAdClicked() {

    }
}
