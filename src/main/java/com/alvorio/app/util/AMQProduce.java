package com.alvorio.app.util;

import android.content.Context;
import android.util.Log;

import com.alvorio.app.App;
import com.alvorio.app.R;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Publishes location messages to a RabbitMQ queue. init() reads the broker settings from string
 * resources, start() connects and declares the queue, push() publishes one JSON message to the
 * queue through the default exchange, stopService() disconnects. Errors are only logged.
 */
public class AMQProduce {

    private static final String TAG = "AMQProduce";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private String host = "localhost";
    private int port = 5672;
    private String user = "guest";
    private String password = "guest";
    private String queue = "alvorio.location";

    private Connection connection;
    private Channel channel;

    /**
     * Reads mq_host, mq_port, mq_user, mq_password and mq_queue; the defaults stay when the app
     * is not created yet or a port is not a number.
     */
    public void init() {
        Context ctx = App.getApp();
        if (ctx == null) {
            Log.w(TAG, "no application, keeping the default MQ settings");
            return;
        }
        host = ctx.getString(R.string.mq_host);
        try {
            port = Integer.parseInt(ctx.getString(R.string.mq_port).trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad mq_port, using " + port);
        }
        user = ctx.getString(R.string.mq_user);
        password = ctx.getString(R.string.mq_password);
        queue = ctx.getString(R.string.mq_queue);
    }

    /**
     * Connects to the broker and declares the queue (not durable, not exclusive, not deleted
     * automatically). Does nothing while a channel is open.
     */
    public synchronized void start() {
        if (channel != null && channel.isOpen()) {
            return;
        }
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(host);
            factory.setPort(port);
            factory.setUsername(user);
            factory.setPassword(password);
            factory.setConnectionTimeout(CONNECT_TIMEOUT_MS);
            connection = factory.newConnection();
            channel = connection.createChannel();
            channel.queueDeclare(queue, false, false, false, null);
            Log.i(TAG, "connected to " + host + ":" + port + ", queue " + queue);
        } catch (IOException | TimeoutException | RuntimeException e) {
            Log.e(TAG, "start failed: " + e, e);
            closeAll();
        }
    }

    /**
     * Publishes json (UTF-8) to the queue. Dropped with a log line when not connected.
     */
    public synchronized void push(String json) {
        if (channel == null || !channel.isOpen()) {
            Log.e(TAG, "push dropped, not connected: " + json);
            return;
        }
        try {
            channel.basicPublish("", queue, null, json.getBytes(Constants.UTF8));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "push failed: " + e, e);
        }
    }

    /**
     * Closes the channel and the connection.
     */
    public synchronized void stopService() {
        closeAll();
    }

    private void closeAll() {
        if (channel != null) {
            try {
                if (channel.isOpen()) {
                    channel.close();
                }
            } catch (IOException | TimeoutException | RuntimeException e) {
                Log.e(TAG, "closing the channel failed: " + e);
            }
            channel = null;
        }
        if (connection != null) {
            try {
                if (connection.isOpen()) {
                    connection.close();
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "closing the connection failed: " + e);
            }
            connection = null;
        }
    }
}
