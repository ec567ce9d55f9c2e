/*
 * Computes a zoom ratio from the first three points of a detected code. The box around those
 * points is compared with a target scan rectangle, and the ratio compares the distance from the
 * rectangle's centre to the edge nearest the box with the distance from that centre to the box's
 * matching side. Both methods return 1 when there are fewer than three points or when the box
 * already extends past the rectangle on every side. Otherwise they cap the ratio at 2 and multiply
 * it by 0.9, so the largest result is 1.8. calcCenterScale also adds a fourth corner through
 * fourthCorner, while calcBorderScale uses only the three points.
 */
package com.huawei.hms.scankit.decode;

import android.graphics.Rect;

/**
 * Computes zoom ratios from the positions of detected pattern points.
 */
public class PatternScorer {
    /**
     * Ratio that brings the code toward the central scan area (85% of the shorter side).
     *
     * @param w image width
     * @param h image height
     * @param ResultPoints detected points; at least three are needed
     * @return the ratio, 1 when no change is needed
     */
    public static float calcCenterScale(int w, int h, ResultPoint[] ResultPoints) {
        float ratio = 1.0F;
        if (ResultPoints.length >= 3) {
            int cornerMissCount = 0;
            for(ResultPoint p : ResultPoints){
                if (p.isEstimated()) cornerMissCount++;
            }

            // In video mode without multiAngle, codes with fewer than two estimated points are
            // left unzoomed; every point in the array is checked, not just the first three.
            if (DeviceConfig.videoMode && !DeviceConfig.multiAngle && cornerMissCount < 2) {
                return ratio;
            } else {
                float x0 = ResultPoints[0].getX();
                float x1 = ResultPoints[1].getX();
                float x2 = ResultPoints[2].getX();
                float y0 = ResultPoints[0].getY();
                float y1 = ResultPoints[1].getY();
                float y2 = ResultPoints[2].getY();

                // Points 0 and 2 are treated as neighbours of point 1, so the added corner
                // completes a parallelogram.
                ResultPoint p3 = fourthCorner(x0, y0, x1, y1, x2, y2);
                float x3 = p3.getX();
                float y3 = p3.getY();
                float maxX = Math.max(Math.max(Math.max(x0, x1), x2), x3);
                float minX = Math.min(Math.min(Math.min(x0, x1), x2), x3);
                float maxY = Math.max(Math.max(Math.max(y0, y1), y2), y3);
                float minY = Math.min(Math.min(Math.min(y0, y1), y2), y3);
                // The target is a centred square whose side is 85% of the shorter side. Example: a
                // 1000x1000 frame gives side 850, spanning 75 to 925, with centre 500.
                int scanRectS = (int) (Math.min(h, w) * 0.85F);
                int xCordStart = (w - scanRectS) / 2;
                int yCordStart = (h - scanRectS) / 2;
                Rect validRegion = new Rect(xCordStart, yCordStart, xCordStart + scanRectS, yCordStart + scanRectS);
                if (minX < validRegion.left && minY < validRegion.top && maxX > validRegion.right && maxY > validRegion.bottom) {
                    return ratio;
                } else {
                    float top = Math.abs(minY - validRegion.top);
                    float left = Math.abs(minX - validRegion.left);
                    float right = Math.abs(maxX - validRegion.right);
                    float bottom = Math.abs(maxY - validRegion.bottom);
                    float centerX = (validRegion.left + validRegion.right) / 2.0F;
                    float centerY = (validRegion.top + validRegion.bottom) / 2.0F;
                    float minDis = Math.min(Math.min(Math.min(left, right), top), bottom);
                    // The 0.01 tolerance picks the nearest edge, checked in the order left, right,
                    // top, bottom. Example: a box from 300 to 700 on both axes has all distances
                    // 225, so left wins and ratio = 425/200 = 2.125, capped to 2 and then 1.8; a
                    // box from 100 to 900 gives 425/400 = 1.0625, then about 0.956.
                    if (0.01F > Math.abs(left - minDis)) {
                        ratio = 1.0F * Math.abs(centerX - validRegion.left) / Math.abs(centerX - minX);
                    } else if (0.01F > Math.abs(right - minDis)) {
                        ratio = 1.0F * Math.abs(centerX - validRegion.right) / Math.abs(centerX - maxX);
                    } else if (0.01F > Math.abs(top - minDis)) {
                        ratio = 1.0F * Math.abs(centerY - validRegion.top) / Math.abs(centerY - minY);
                    } else if (0.01F > Math.abs(bottom - minDis)) {
                        ratio = 1.0F * Math.abs(centerY - validRegion.bottom) / Math.abs(centerY - maxY);
                    }
                    ratio = Math.min(ratio, 2.0F);
                    ratio *= 0.9F;
                    return ratio;
                }
            }
        } else {
            return ratio;
        }
    }

    /**
     * Ratio that brings the code toward the area inset by 10% of the shorter side.
     */
    public static float calcBorderScale(int w, int h, ResultPoint[] ResultPoints) {
        float ratio = 1.0F;
        if (ResultPoints.length >= 3) {
            float x0 = ResultPoints[0].getX();
            float x1 = ResultPoints[1].getX();
            float x2 = ResultPoints[2].getX();
            float y0 = ResultPoints[0].getY();
            float y1 = ResultPoints[1].getY();
            float y2 = ResultPoints[2].getY();
            float maxX = Math.max(Math.max(x0, x1), x2);
            float minX = Math.min(Math.min(x0, x1), x2);
            float maxY = Math.max(Math.max(y0, y1), y2);
            float minY = Math.min(Math.min(y0, y1), y2);
            // The target here is not square: each edge is inset by 10% of the shorter side.
            // Example: a 1000x800 frame gives inset 80, a rectangle from 80 to 920 by 80 to 720,
            // and centre (500, 400).
            int scanRectS = (int) (Math.min(h, w) * 0.1F);
            Rect validRegion = new Rect(scanRectS, scanRectS, w - scanRectS, h - scanRectS);
            // Only the three given points form the box here, and estimated points are not
            // considered.
            if (minX < validRegion.left && minY < validRegion.top && maxX > validRegion.right && maxY > validRegion.bottom) {
                return ratio;
            } else {
                float right = Math.abs(maxX - validRegion.right);
                float bottom = Math.abs(maxY - validRegion.bottom);
                float top = Math.abs(minY - validRegion.top);
                float left = Math.abs(minX - validRegion.left);
                float centerX = (validRegion.left + validRegion.right) / 2.0F;
                float centerY = (validRegion.top + validRegion.bottom) / 2.0F;
                float minDis = Math.min(Math.min(Math.min(left, right), top), bottom);
                // Example with the 1000x800 frame: points spanning x 200 to 800 and y 150 to 650
                // give distances left 120, right 120, top 70 and bottom 70, so top wins and ratio
                // = 320/250 = 1.28, then 1.152.
                if (0.01F > Math.abs(left - minDis)) {
                    ratio = Math.abs(centerX - validRegion.left) / Math.abs(centerX - minX);
                } else if (0.01F > Math.abs(right - minDis)) {
                    ratio = Math.abs(centerX - validRegion.right) / Math.abs(centerX - maxX);
                } else if (0.01F > Math.abs(top - minDis)) {
                    ratio = Math.abs(centerY - validRegion.top) / Math.abs(centerY - minY);
                } else if (0.01F > Math.abs(bottom - minDis)) {
                    ratio = Math.abs(centerY - validRegion.bottom) / Math.abs(centerY - maxY);
                }
                ratio = Math.min(ratio, 2.0F);
                ratio *= 0.9F;
                return ratio;
            }
        } else {
            return ratio;
        }
    }

    /**
     * Returns p0 + p2 - p1, the corner opposite point 1 in the parallelogram formed by the three
     * points.
     */
    private static ResultPoint fourthCorner(float x0, float y0, float x1,
                                            float y1, float x2, float y2) {
        return new ResultPoint(x0 + x2 - x1, y0 + y2 - y1);
    }
}
