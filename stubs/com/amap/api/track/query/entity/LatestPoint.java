// Replacement for the AMap track SDK and its server: the latest known point of a terminal, as a
// latest-point query returns it.
package com.amap.api.track.query.entity;

/**
 * Wraps the most recent {@link Point} of a terminal.
 */
public class LatestPoint {

    private final Point point;

    public LatestPoint(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }
}
