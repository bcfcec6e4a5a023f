package com.pelvetor.intesishome.tcpserver;

import java.util.Locale;

/**
 * utility TCP messages management
 *
 */

public class TCPMessage {

    /**
     * creates connect request message string
     */
    public static String createConnectRequestMessage(long cloudToken){
        return String.format(Locale.US, "{\"command\":\"connect_req\",\"data\":{\"token\":%s}}",
                 cloudToken);
    }

    /**
     * create set device's UID string message
     */
    public static String createSetUIDMessage(long deviceId, long uid, long value, long seqNum) {
        return String.format(Locale.US, "{\"command\":\"set\",\"data\":{\"deviceId\":%d,\"uid\":%d,\"value\":%d,\"seqNo\":%d}}",
                deviceId, uid, value, seqNum);
    }

}
