/*
 * Computes Euclidean distances and direction angles in degrees between integer points.
 */
package app.photo.util;

import android.graphics.Point;

public class GeometryUtil {

    /**
     * Example: from (0,0) to (3,4) the result is 5.
     */
    public static double distance(int startX, int startY, int endX, int endY) {
        double xDifference = startX - endX;
        double yDifference = startY - endY;
        double squaredDifferencesSummed = (xDifference * xDifference) + (yDifference * yDifference);
        double result = Math.sqrt(squaredDifferencesSummed);
        return Math.abs(result);
    }

    /**
     * Measures the direction from the second point to the first, clockwise from +x on a y-down
     * screen, in (0, 360]: straight below gives 90, straight above 270, and straight right 360
     * rather than 0.
     */
    public static double angleBetweenPoints(Point firstPoint, Point secondPoint) {
        double deltaY = firstPoint.y - secondPoint.y;
        double deltaX = firstPoint.x - secondPoint.x;

        double result = Math.atan2(-deltaY, deltaX);
        return Math.toDegrees((result < 0) ? Math.abs(result) : 2 * Math.PI - result);
    }

    /**
     * Same measure with the points swapped, so each result differs by 180 degrees, for example 90
     * becomes 270.
     */
    public static double angleBetweenPointsReversed(Point firstPoint, Point secondPoint) {
        double deltaY = secondPoint.y - firstPoint.y;
        double deltaX = secondPoint.x - firstPoint.x;

        double result = Math.atan2(-deltaY, deltaX);
        return Math.toDegrees((result < 0) ? Math.abs(result) : 2 * Math.PI - result);
    }

}
