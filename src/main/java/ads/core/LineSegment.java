/*
 * An immutable stroke between two pixel points; DotLayoutCalculator.computeLines makes one per
 * dot, and because the fields are final a segment never changes after it is built.
 */
package ads.core;

/**
 * A straight line from (startX, startY) to (endX, endY), in pixels.
 */
public class LineSegment {

    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;

    public LineSegment(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
