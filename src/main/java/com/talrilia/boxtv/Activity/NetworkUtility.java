/*
 * Reports whether an active connection exists and lists the interfaces' hardware addresses as
 * colon-separated hex.
 */
package com.talrilia.boxtv.Activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public class NetworkUtility {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * MAC addresses (AA:BB:CC:DD:EE:FF) of the network interfaces that have one.
     */
    public static String[] getMacAddresses(Context context) {
        ArrayList<String> mac_list = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Interfaces reporting no address are skipped, so the result may be empty.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Formatter reads a Byte as unsigned for %X, so -1 prints as FF and 10 as 0A.
                    sb.append(String.format("%02X", b));
                }
                mac_list.add(sb.toString());
            }
        } catch (Exception e) {
            // Any failure while listing stops the scan and returns whatever was collected so far.
            e.printStackTrace();
        }
        return mac_list.toArray(new String[0]);
    }
}
