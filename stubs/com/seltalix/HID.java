/*
 * Stand-in for com.seltalix.HID, the Bluetooth HID (keyboard and mouse) library that the app loads
 * from assets/android/hidv3.apk (its dex is not available here). The Bluetooth device is the host:
 * the connection is made by initBluetooth and dropped by disconnect, with no radio. Only the
 * members the app calls (js.hid.Hid): initBluetooth, getConnectState, disconnect and BLEGatt.
 */
package com.seltalix;

import android.content.Context;

public class HID {
    /** The GATT connection of the device; none, as no radio is used. */
    public static Object BLEGatt;

    private static boolean connected;

    public static boolean initBluetooth(Context context) {
        connected = true;
        return true;
    }

    public static boolean getConnectState() {
        return connected;
    }

    public static boolean disconnect() {
        connected = false;
        return true;
    }
}
