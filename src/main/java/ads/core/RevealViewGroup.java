package ads.core;

/**
 *
 * 父容器持有如下的接口，并返回一个 ViewRevealManager 的实例
 */
public interface RevealViewGroup {
    /**
     * @return the {@link ViewRevealManager} managing the animation
     */
    ViewRevealManager getViewRevealManager();
}
