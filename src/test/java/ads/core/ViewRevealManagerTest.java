/*
 * Checks that cancelling an earlier reveal on a view leaves a newer reveal on the same view in
 * effect. The test uses transform's result as the sign that a reveal is active.
 */
package ads.core;

import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewRevealManagerTest {

    @Test
    public void aCancelledOlderRevealLeavesTheNewerOneClipping() {
        // A clipper that asks for another frame, so transform tells whether a reveal is active.
        ViewRevealManager manager = new ViewRevealManager((canvas, target, reveal) -> true);
        View view = new View(RuntimeEnvironment.getApplication());
        // Both reveals are built with the same arguments on the same view, so only the order of
        // starting and cancelling tells them apart.
        Animator older = manager.startReveal(new ViewRevealManager.RevealState(view, 0, 0, 0, 10));
        older.start();
        manager.startReveal(new ViewRevealManager.RevealState(view, 0, 0, 0, 10)).start();

        // The older reveal is cancelled only after the newer one has started, which is the case
        // under test.
        older.cancel();
        assertTrue(manager.transform(new Canvas(), view));
    }
}
