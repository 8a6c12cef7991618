/*
 * Builds a multi-line diagnostic text about the device's telephony and network state for attaching
 * to crash reports. getDebugString creates one StringBuilder and passes it through six helpers in
 * a fixed order, and each helper appends its own newline and label. The network-type step must run
 * before the carrier step because its returned CDMA flag decides the carrier suffix. Most helpers
 * catch exceptions and append the exception message in place of their value, so a failure in one
 * section still lets the later sections be written.
 */
package com.galvezo.shared.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvezo.legacy.library.application.ApplicationBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class CrashReportHelper {




    public static String getDebugString()
    {
        StringBuilder sb = new StringBuilder();

        setUserCountry(sb);
        // Returns true only when the phone type is CDMA; the flag is then passed to getCarrier.
        boolean deviceIsCDMA = setNetworkTechType(sb);
        getCarrier(sb, deviceIsCDMA);

        setConnectivityDetails(sb);
        setIp(sb);
        getDns(sb);

        return sb.toString();
    }

    public static void getDns(StringBuilder sb)
    {
        sb.append("\n");
        sb.append("DNS: ");
        Method method= null;
        try
        {
            // SystemProperties is not public SDK API, so its get(String) method is looked up by
            // reflection; if the lookup or any call fails, the exception message is appended after
            // "DNS: ".
            method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);

            ArrayList<String> servers = new ArrayList<String>();
            final String[] DNS_PROPERTIES = new String[] {
                    "net.dns1", "net.dns2", "net.dns3", "net.dns4",
            };
            for(String property : DNS_PROPERTIES)
            {
                String value = (String) method.invoke(null, property);
                if (value != null && !"".equals(value) && !servers.contains(value)) {
                    servers.add(value);
                    sb.append(value).append(" : " );
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            sb.append(e.getMessage());
        }

    }

    public static void setIp(StringBuilder sb)
    {
        sb.append("\n");
        sb.append("IP: ");
        sb.append(ConnectivityQuerys.getIPAddress());
    }

    public static void setConnectivityDetails(StringBuilder sb)
    {
        sb.append("\n");
        sb.append("ConnectivityDetails: ");
        try
        {

            // Both type checks run independently, so a device reporting mobile and wifi at once
            // yields "MOBILEWIFI", and one reporting neither yields an empty type before " / FAST:
            // ".
            if(ConnectivityQuerys.isConnected(ApplicationBase.getAppContext()))
            {
                if(ConnectivityQuerys.isConnectedMobile(ApplicationBase.getAppContext()))
                {
                    sb.append("MOBILE");
                }
                if(ConnectivityQuerys.isConnectedWifi(ApplicationBase.getAppContext()))
                {
                    sb.append("WIFI");
                }
                sb.append(" / FAST: ");
                sb.append(ConnectivityQuerys.isConnectedFast(ApplicationBase.getAppContext()));
            }
            else
            {
                sb.append("not connected!");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            sb.append(e.getMessage());
        }


    }

    public static void getCarrier(StringBuilder sb, boolean deviceIsCDMA)
    {
        sb.append("\n");
        sb.append("Carrier: ");
        try
        {
            final TelephonyManager tm = (TelephonyManager) ApplicationBase.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the registered network's operator name rather than the SIM's, which is why
            // CDMA devices get a caveat appended below.
            final String simCarrierName = tm.getNetworkOperatorName();

            if(simCarrierName!= null && simCarrierName.length() != 0)
            {
                sb.append(simCarrierName);
            }
            else
            {
                sb.append("<none>");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            sb.append(e.getMessage());

        }

        // Sits outside the try block, so the CDMA caveat is appended even when the operator lookup
        // threw.
        if(deviceIsCDMA)
        {
            sb.append(" (CDMA so may be wrong)");
        }
    }

    public static void setUserCountry(StringBuilder sb)
    {
        sb.append("\n");
        sb.append("Country: ");

        try
        {
            String country = null;
            final TelephonyManager tm = (TelephonyManager) ApplicationBase.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

            country = tm.getSimCountryIso();
            // The SIM country is used only when it is exactly two characters long, and it is
            // appended as returned, without the lowercasing applied to the network value below.
            if (country != null && country.length() == 2)
            {
                sb.append(country);
                sb.append("\n");
                sb.append("CountrySrc: SIM");
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            {// special case for CDMA Devices
                country = tm.getNetworkCountryIso();
                if (country != null && country.length() == 2)
                {
                    sb.append(country.toLowerCase(Locale.US));
                    sb.append("\n");
                    sb.append("CountrySrc: Network");

                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
            sb.append(e.getMessage());
        }
    }

    public static boolean setNetworkTechType(StringBuilder sb)
    {
        sb.append("\n");
        sb.append("NetworkType: ");
        try
        {
            final TelephonyManager tm = (TelephonyManager) ApplicationBase.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

            if(tm.getPhoneType() == android.telephony.TelephonyManager.PHONE_TYPE_GSM)
            {
                sb.append("GSM");
            }
            else if(tm.getPhoneType() == android.telephony.TelephonyManager.PHONE_TYPE_CDMA)
            {
                sb.append("CDMA");
                return true;
            }
            else
            {
                // Any other phone type is written as its raw integer constant inside "other(...)".
                sb.append("other(" + tm.getPhoneType() + ")");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            sb.append(e.getMessage());
        }
        // Reached for GSM, other types and exceptions, so only the CDMA branch reports true.
        return false;
    }

}
