package com.evvelio.unitysdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Class to handle network connection.
 */
public class Connectivity {

    /**
     * Return NetworkInfo object for currently active network.
     *
     * @return Active NetworkInfo object.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Returns null when no network is active, so every caller below checks for null before
        // reading the result.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }


    /**
     * Determines if device is connected to the internet.
     *
     * @param context Context passed in from the Unity/C# scripts.
     * @return True if connected.
     */
    static public boolean isConnected(Context context) {
        NetworkInfo nw = getNetworkInfo(context);
        // A network can be active but not yet connected, so both conditions are needed for true.
        return nw != null && nw.isConnected();
    }

    /**
     * Determines if device is connected to the internet over Wi-Fi.
     *
     * @param context Activity context.
     * @return True if connected over Wi-Fi.
     */
    static public boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Only the active network is checked, so a device with both Wi-Fi and mobile reports just
        // the one the system has made active.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Determines if device is connected to the Internet over mobile (e.g. cellular network).
     *
     * @param context Activity context.
     * @return True if connected over cellular network.
     */
    static public boolean isConnectedMobile(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Get the type of internet connection in use.
     *
     * @return The string from {@link #ConnectionType(int, int)} for the active network, or an empty string if not connected.
     */
    static public String getConnectionType(Context context) {
        String networkStatus = "";
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            // Type and subtype come from the same NetworkInfo, so the mapping always sees a
            // matching pair.
            networkStatus = ConnectionType(networkInfo.getType(), networkInfo.getSubtype());
        }
        return networkStatus;
    }

    /**
     * Map the connection type to these strings: "WF" for Wi-Fi; for mobile, "2G" for GPRS, EDGE, CDMA, 1xRTT, iDEN and
     * unknown subtypes, "3G" for UMTS, EVDO0, EVDOA, HSPA and EHRPD, "4G" for HSDPA, HSUPA, EVDOB, LTE and HSPAP.
     * Otherwise, returns empty string.
     */
    static public String ConnectionType(int myType, int mySubType) {
        // Stays empty for any type other than Wi-Fi or mobile, such as Ethernet or Bluetooth.
        String connectionType = "";
        switch (myType) {
            case ConnectivityManager.TYPE_WIFI:
                connectionType = "WF";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // The subtype is only read for mobile networks; for Wi-Fi it is ignored.
                switch (mySubType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        connectionType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        connectionType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        connectionType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        connectionType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        connectionType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        connectionType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        connectionType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        connectionType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        connectionType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        connectionType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        connectionType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        connectionType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connectionType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        connectionType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        connectionType = "3G";
                        break;
                    // Unknown and unlisted subtypes both report "2G", so a caller cannot tell a
                    // real 2G link from an unrecognised one.
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        connectionType = "2G";  // not sure what type
                        break;
                    default:
                        connectionType = "2G";  // not sure what type
                        break;
                }
                break;
        }
        return connectionType;
    }
}
