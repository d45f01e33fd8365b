/*
 * Builds a hue-rotation matrix from fixed luminance weights and appends it to a caller's
 * ColorMatrix, so it applies after the transforms that matrix already holds.
 */
package app.photo.util;

import android.graphics.ColorMatrix;

public class ColorMatrixUtil {

    /**
     * The three weights sum to 1.0, so each of the first three rows of the hue matrix sums to 1
     * and gray pixels (equal red, green and blue) stay unchanged at any angle.
     */
    private static float lumaRed = 0.213f;
    private static float lumaGreen = 0.715f;
    private static float lumaBlue = 0.072f;

    private static float clampSymmetric(float value, float maxAbsolute) {
        return Math.min(maxAbsolute, Math.max(-maxAbsolute, value));
    }

    public static void applyHueRotation(ColorMatrix colorMatrix, float hueDegrees) {

        // Degrees are clamped to -180..180 before conversion, so 90 gives pi/2 and 400 is treated
        // as 180, giving pi.
        float hueRadians = (clampSymmetric(hueDegrees, 180f) / 180f) * (float) Math.PI;

        // A zero angle returns without touching the caller's matrix instead of multiplying by an
        // identity.
        if (hueRadians == 0f) {
            return;
        }

        float cosVal = (float) Math.cos(hueRadians);
        float sinVal = (float) Math.sin(hueRadians);

        float lumR = lumaRed;
        float lumG = lumaGreen;
        float lumB = lumaBlue;

        float[] hueMatrix = new float[25];

        hueMatrix[0] = lumR + cosVal * (1f - lumR) + sinVal * (-lumR);
        hueMatrix[1] = lumG + cosVal * (-lumG) + sinVal * (-lumG);
        hueMatrix[2] = lumB + cosVal * (-lumB) + sinVal * (1f - lumB);
        hueMatrix[3] = 0f;
        hueMatrix[4] = 0f;

        hueMatrix[5] = lumR + cosVal * (-lumR) + sinVal * 0.143f;
        hueMatrix[6] = lumG + cosVal * (1f - lumG) + sinVal * 0.140f;
        hueMatrix[7] = lumB + cosVal * (-lumB) + sinVal * -0.283f;
        hueMatrix[8] = 0f;
        hueMatrix[9] = 0f;

        hueMatrix[10] = lumR + cosVal * (-lumR) + sinVal * (-(1f - lumR));
        hueMatrix[11] = lumG + cosVal * (-lumG) + sinVal * lumG;
        hueMatrix[12] = lumB + cosVal * (1f - lumB) + sinVal * lumB;
        hueMatrix[13] = 0f;
        hueMatrix[14] = 0f;

        // Row four passes alpha through unchanged; the first three rows keep their alpha and
        // offset columns at zero, so only red, green and blue are mixed.
        hueMatrix[15] = 0f;
        hueMatrix[16] = 0f;
        hueMatrix[17] = 0f;
        hueMatrix[18] = 1f;
        hueMatrix[19] = 0f;

        hueMatrix[20] = 0f;
        hueMatrix[21] = 0f;
        hueMatrix[22] = 0f;
        hueMatrix[23] = 0f;
        hueMatrix[24] = 1f;

        ColorMatrix hueColorMatrix = new ColorMatrix(hueMatrix);
        colorMatrix.postConcat(hueColorMatrix);
    }

}
