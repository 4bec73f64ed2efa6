/*
 * Pairs a candidate bounding rectangle with the skew angle to apply when its crop is rotated.
 * Equality and hash depend only on the rectangle, so a HashSet keeps one position per distinct
 * rectangle, namely the first one added.
 */
package com.valdador.barcodereader.barcode.opencv;

import java.util.Objects;

import org.opencv.core.Rect;

public final class PotentialCodePosition {
    /**
     * The Rect is stored as given, so later changes to it show through getRect and alter equality
     * and hash.
     */
    private final Rect rect;
    private final int angleOfRotation;

    // equality is based on the rectangle only
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            PotentialCodePosition that = (PotentialCodePosition) o;
            return Objects.equals(rect, that.rect);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the rectangle, consistent with equals, so positions that differ only in
        // angle collide.
        return Objects.hash(rect);
    }

    public PotentialCodePosition(Rect rect, int angleOfRotation) {
        this.rect = rect;
        this.angleOfRotation = angleOfRotation;
    }

    public Rect getRect() {
        return rect;
    }

    public int getAngleOfRotation() {
        return angleOfRotation;
    }

    @Override
    public String toString() {
        return "PotentialCodePosition(rect=" + getRect() + ", angleOfRotation=" + getAngleOfRotation() + ")";
    }
}
