package ads.core;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the dots of a DotRingView: one radial stroke per dot, evenly spaced around the ring, and
 * the colour of each dot along a gradient.
 */
public class DotLayoutCalculator {

    /** The count is passed again to each compute call. */
    public DotLayoutCalculator(int dotCount) {
    }

    /**
     * Strokes from radius innerLen / 2 to outerLen / 2 around the centre of a contentSize-wide,
     * size-high area; dot i sits at 360 * i / dotCount degrees, clockwise from the top.
     */
    public List<LineSegment> computeLines(int size, int innerLen, int outerLen, int dotCount, int contentSize) {
        List<LineSegment> lines = new ArrayList<>();
        float cx = contentSize / 2f;
        float cy = size / 2f;
        for (int i = 0; i < dotCount; i++) {
            // With 12 dots, dot 3 sits at 90 degrees: sin is 1 and cos is 0, so its stroke runs
            // straight to the right of the centre.
            double angle = 2 * Math.PI * i / dotCount;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            // y is subtracted because screen y grows downward; this puts angle 0 at the top and
            // makes the order clockwise.
            lines.add(new LineSegment(cx + sin * innerLen / 2f, cy - cos * innerLen / 2f,
                    cx + sin * outerLen / 2f, cy - cos * outerLen / 2f));
        }
        return lines;
    }

    /**
     * dotCount colours going evenly from startColor to endColor, each with the given alpha.
     */
    public int[] computeColors(int startColor, int endColor, int dotCount, int alpha) {
        // A count of 0 gives an empty array; a negative count throws.
        int[] colors = new int[dotCount];
        for (int i = 0; i < dotCount; i++) {
            // A single dot gets startColor. With 5 dots f is 0, 0.25, 0.5, 0.75 and 1, so the last
            // dot is exactly endColor.
            float f = dotCount > 1 ? (float) i / (dotCount - 1) : 0f;
            colors[i] = Color.argb(alpha,
                    Math.round(Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * f),
                    Math.round(Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * f),
                    Math.round(Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * f));
        }
        return colors;
    }
}
