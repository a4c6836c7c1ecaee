/*
 * Plain holder of four strings: flight_no, creat_time, lat and lng.
 */
package com.alvorio.app.util;

class MsgDTO {
    String flight_no;
    String creat_time;
    String lat;
    String lng;
}
