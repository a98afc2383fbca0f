// Stand-in for the support library's v4 Fragment: android.app.Fragment plus the support-typed onAttachFragment hook.
package android.support.v4.app;

/**
 * A framework Fragment, unlike the library's.
 */
public class Fragment extends android.app.Fragment {

    @Override
    public void onAttachFragment(android.app.Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof Fragment) {
            onAttachFragment((Fragment) childFragment);
        }
    }

    /**
     * Called when a child fragment of this support type is attached to this fragment.
     */
    public void onAttachFragment(Fragment childFragment) {
    }
}
