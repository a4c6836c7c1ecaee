package com.alvorio.app.util;

/**
 * One location point as sent over the MQ. Every value is text, and the field names are the JSON
 * keys of the message.
 */
public class LocationDTO {

    private String lng;
    private String lat;
    private String speed;
    private String alt;
    private String bearing;
    private String tid;
    private String trid;
    private String sid;
    private String flight_no;
    private String create_time;

    public LocationDTO(String lng, String lat, String speed, String alt, String bearing,
                       String tid, String trid, String sid) {
        this.lng = lng;
        this.lat = lat;
        this.speed = speed;
        this.alt = alt;
        this.bearing = bearing;
        this.tid = tid;
        this.trid = trid;
        this.sid = sid;
    }

    public void setFlight_no(String flight_no) {
        this.flight_no = flight_no;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
