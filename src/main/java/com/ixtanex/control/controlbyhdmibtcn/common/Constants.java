/*
 * Shared constant values: broadcast action and extra names for HDMI plug and Bluetooth input
 * connection events, one-byte opcodes for a packet exchange whose header is three bytes long, and
 * integer message kinds with bundle keys for handler messages. Because it is an interface, any
 * class that implements it can use these names unqualified.
 */
package com.ixtanex.control.controlbyhdmibtcn.common;

public interface Constants {
    public static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    public static final byte OP_GET_WHITE_LIST_CONFIRM_RSP = 17;
    public static final byte OP_ORITION_CHANGE_NOTIFY = 48;
    public static final String APP_UPDATE_URL = "https://updates.example/daplus/version.xml";
    public static final String APP_APK_NAME = "ControlByHdmiBtCn.apk";
    /**
     * These are string flags, distinct from the integer state carried under EXTRA_STATE.
     */
    public static final String BT_CONNECT = "1";
    public static final String BT_DISCONNECT = "0";
    public static final String EXTRA_STATE = "android.bluetooth.profile.extra.STATE";
    public static final short PACKET_HEADER_LENGTH = 3;
    public static final byte OP_GET_CONTRL_REQ = 1;
    public static final byte OP_GET_CONTRL_RSP = 2;
    public static final byte OP_GET_VERSION_REQ = 3;
    public static final byte OP_GET_VERSION_RSP = 4;
    public static final byte OP_GET_SCR_PHONEINFO_REQ = 5;
    public static final byte OP_GET_SCR_PHONEINFO_RSP = 6;
    public static final byte OP_GET_PHONE_HEART_RSP = 7;
    public static final byte OP_GET_HDMI_TYPE_REQ = 8;
    /**
     * Requests and responses differ by one for 1/2, 3/4 and 5/6, but not for 9 and 16, so a
     * response code cannot be derived from its request.
     */
    public static final byte OP_GET_HOME_REQ = 9;
    public static final byte OP_GET_HOME_RSP = 16;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * Equals 2, the same value Android's BluetoothProfile.STATE_CONNECTED uses.
     */
    public static final int STATE_CONNECTED = 2;
}
