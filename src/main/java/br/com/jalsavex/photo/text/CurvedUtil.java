/*
 * Traces a quarter ellipse with the midpoint ellipse algorithm and mirrors each step into all four
 * quadrants around a given center, keeping only the points whose angle from that center matches a
 * requested angle. generatePoints walks region 1 and then region 2, and every plotted point passes
 * through putpixel, which gets the angle from GeometryUtil and stores the point under the index of
 * the matching entry in the angle list. The result maps list index to point; indices that no
 * plotted point hits are absent, and a later hit for the same index replaces an earlier one.
 */
package br.com.jalsavex.photo.text;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import app.photo.util.GeometryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurvedUtil {

    public static Map<Integer,PointF> generatePoints(Rect imageRect, TextLayerState layerState, List<Integer> angles, double xCenter, double yCenter, boolean inverted){

        Map<Integer,PointF> points = new HashMap<>();

        // Semi-axes: the horizontal one is half the image width scaled by the horizontal curve,
        // the vertical one the full height scaled by the vertical curve; a 200 by 100 rect with
        // curves 0.5 and 0.3 gives a = 50 and b = 30.
        double a = (imageRect.width() / 2.0) * layerState.getHorizontalCurve();
        double b = (imageRect.height()) * layerState.getVerticalCurve();

        double x = 0;
        double y = b;

        // Region-1 decision value at the midpoint between the two candidate pixels; dx and dy
        // track 2b²x and 2a²y, and region 1 ends once dx exceeds dy, where the curve's slope
        // passes -1.
        double d1 = (b * b) - (a * a * b) + (0.25 * a * a);
        double dx = 2 * b * b * x;
        double dy = 2 * a * a * y;


        while(dx <= dy)
        {
            x++;
            if (d1 < 0)
            {
                dx += 2 * b * b;
                d1 += dx + (b * b);
            }
            else
            {
                y--;
                dx += 2 * b * b;
                dy -= 2 * a * a;
                d1 += dx - dy + (b * b);
            }

            // x is incremented before the first plot, so the apex (0, b) itself is never handed to
            // putpixel.
            putpixel(xCenter,yCenter, xCenter + x, yCenter + y, angles,points, inverted);
            putpixel(xCenter,yCenter, xCenter + x, yCenter - y, angles,points, inverted);
            putpixel(xCenter,yCenter, xCenter - x, yCenter + y, angles,points,inverted);
            putpixel(xCenter,yCenter, xCenter - x, yCenter - y, angles,points,inverted);
        }

        // Region-2 decision value, taken at the midpoint (x + 0.5, y - 1); the loop runs until y
        // reaches 0, so the last points plotted lie on the horizontal axis through the center.
        double d2 = (b * b) * ((x + 0.5) * (x + 0.5)) + ((a * a) * ((y - 1) * (y - 1))) - (a * a * b * b);

        while (y > 0)
        {
            if (d2 <= 0)
            {
                x++;
                y--;
                dx += 2 * b * b;
                dy -= 2 * a * a;
                d2 += dx + (a * a) - dy;
            }
            else
            {
                y--;
                dy -= 2 * a * a;
                d2 += (a * a) - dy;
            }

            putpixel(xCenter,yCenter, xCenter + x, yCenter + y, angles,points,inverted);
            putpixel(xCenter,yCenter, xCenter + x, yCenter - y, angles,points, inverted);
            putpixel(xCenter,yCenter, xCenter - x, yCenter + y, angles, points,inverted);
            putpixel(xCenter,yCenter, xCenter - x, yCenter - y, angles,points, inverted);
        }
        return points;
    }

    private static void putpixel(double xCenter, double yCenter, double xEnclosing, double yEnclosing, List<Integer> angles, Map<Integer, PointF> points, boolean inverted) {

        // Both points are truncated to int before the angle lookup, and the angle is truncated
        // again for the comparison, so a listed angle matches only pixels whose truncated angle
        // equals it exactly.
        double angle = GeometryUtil.angleBetweenPoints(
                new Point((int) xCenter, (int) yCenter),
                new Point((int) xEnclosing, (int)yEnclosing)
        );

        double reversedAngle = GeometryUtil.angleBetweenPointsReversed(
                new Point((int) xCenter, (int) yCenter),
                new Point((int) xEnclosing, (int)yEnclosing)
        );


        // Only the first index with a matching angle gets the point, so a duplicate angle later in
        // the list is never filled; inverted switches the match to the reversed angle, and the
        // method returns right after storing.
        for(int i =0 ; i < angles.size(); i++){
            if((int) angle == angles.get(i) && !inverted){
                if(!inverted){
                    points.put(i,new PointF((float) xEnclosing, (float) yEnclosing));
                }
                return;
            }
            else if((int) reversedAngle == angles.get(i) && inverted){
                if(inverted){
                    points.put(i,new PointF((float) xEnclosing, (float) yEnclosing));
                }
                return;
            }
        }
    }
}
