package ads.core;

/**
 *
 * 父容器持有如下的接口，并返回一个 CircularRevealHelper 的实例
 */
public interface RevealViewGroup {
    /**
     * @return the {@link CircularRevealHelper} managing the animation
     */
    CircularRevealHelper getViewRevealManager();
}
