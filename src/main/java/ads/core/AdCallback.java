/*
 * Receives ad lifecycle notifications; each hook defaults to empty, so subclasses override only
 * what they need.
 */
package ads.core;

public abstract class AdCallback {
    public void onLoaded(AdEvent adEvent, int id) {
    }

    public void onFailed(AdEvent adEvent, int id, String error) {
    }

    public void onClicked(AdEvent adEvent, int id) {
    }

    public void onClosed(AdEvent adEvent, int id) {
    }
}
