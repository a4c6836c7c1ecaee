// Replacement for the AMap track SDK and its server: one location point as the server reports it
// (latitude, longitude, altitude, direction, accuracy and speed).
package com.amap.api.track.query.entity;

/**
 * An immutable location point.
 */
public class Point {

    private final double lat;
    private final double lng;
    private final double height;
    private final float direction;
    private final float accuracy;
    private final float speed;

    /**
     * @param lat       latitude in degrees
     * @param lng       longitude in degrees
     * @param height    altitude in metres
     * @param direction bearing in degrees clockwise from north
     * @param accuracy  horizontal accuracy in metres
     * @param speed     speed in metres per second
     */
    public Point(double lat, double lng, double height, float direction, float accuracy, float speed) {
        this.lat = lat;
        this.lng = lng;
        this.height = height;
        this.direction = direction;
        this.accuracy = accuracy;
        this.speed = speed;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getHeight() {
        return height;
    }

    public float getDirection() {
        return direction;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }
}
