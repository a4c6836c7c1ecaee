/*
 * Turns location messages into JSON and pushes them to the message queue. A message with what 0
 * carries a LocationDTO, which gets the stored flight number and the current time, is serialized,
 * and is pushed on a new thread so this handler's thread never waits on the queue.
 */
package com.alvorio.app.plugins;

import android.os.Handler;
import android.os.Message;

import com.alvorio.app.util.AMQProduce;
import com.alvorio.app.util.GsonWrap;
import com.alvorio.app.util.LocationDTO;

class LocationHandler extends Handler {

    private AMQProduce mq;
    private String     flightId = "";  // 航班ID

    public void setMQProduce(AMQProduce mq) {
        this.mq = mq;
    }

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages other than what 0, and all messages that arrive before setMQProduce has run,
        // are dropped.
        if ( msg.what == 0 &&  this.mq != null) {
            LocationDTO location = (LocationDTO)msg.obj;
            // Whole seconds since the epoch, e.g. 12345678 ms gives "12345".
            String timeS = (System.currentTimeMillis() / 1000) + "";
            if (timeS.contains(".")) {
                String[] detailTimes = timeS.split(".");
                if (detailTimes.length > 0) {
                    timeS = detailTimes[0];
                }
            }
            location.setFlight_no(flightId);
            location.setCreate_time(timeS);
            /*
            定位信息转为JSON，通过MQ发送。
             */
            final String locJson = GsonWrap.toJson(location);
            // 启动MQ的线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 发出定位消息
                    mq.push(locJson);
                }
            }).start();
        }
    }
}
