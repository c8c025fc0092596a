/*
 * Holds a fixed registry of switch connectors keyed by ID, filled once by the static initializer
 * with an MTTConnector under "mtt" and an MTTConnectorTLV under "mtt_tlv". setBuildConfigDebug
 * stores the flag and pushes it to every registered connector, and the same flag gates the debug
 * logging in getConnectorByID.
 */
package com.sf.connectors;

import android.util.Log;

import java.util.HashMap;

public class ConnectorMngr
{
    private static final String TAG = ConnectorMngr.class.getSimpleName();

    private static final HashMap<String, ISwitchConnector> connectorsByID = new HashMap();

    public static final String CONNECTOR_ID_MTT = "mtt";
    public static final String CONNECTOR_ID_MTT_TLV = "mtt_tlv";

    private static boolean buildConfigDebug;

    static
    {
        connectorsByID.put(CONNECTOR_ID_MTT, new MTTConnector());
        connectorsByID.put(CONNECTOR_ID_MTT_TLV, new MTTConnectorTLV());
    }

    public static void setBuildConfigDebug(boolean _buildConfigDebug)
    {
        buildConfigDebug = _buildConfigDebug;
        for (ISwitchConnector connector : connectorsByID.values()) {
            connector.setBuildConfigDebug(buildConfigDebug);
        }
    }

    public static ISwitchConnector getConnectorByID(String connectorID)
    {
        if (buildConfigDebug)
        {
            Log.d(TAG, "== getConnectorByID() ==");
            Log.d(TAG, "<-- connectorID " + connectorID);
            Log.d(TAG, "--- exists ? " + connectorsByID.containsKey(connectorID));
        }
        // Each call returns the same shared instance for an ID, and null for an unknown ID.
        return (ISwitchConnector)connectorsByID.get(connectorID);
    }

}
