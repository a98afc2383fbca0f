/*
 * Carries the integer ad kind that AdManager attaches to every callback.
 */
package ads.core;

public class AdEvent {
    private int type;

    public AdEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
