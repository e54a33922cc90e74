/*
 * Holds a tunnel mode (disable, enable or auto) in a static field, so the constructor or the
 * setter on any instance changes the mode that every instance reports.
 */
package com.obmemex.sdk86easy.Linphone;

import java.util.ArrayList;

public class TunnelInfo
{
    public ArrayList <TunnelConf> tunnelConfs;
    // to check if customer wants to enable tunnel mode
    static private TunnelMode tunnelSetMode;

    public TunnelInfo(TunnelMode setMode)
    {
        tunnelSetMode = setMode;
    }

    public void setTunnelSetMode(TunnelMode mode)
    {
        tunnelSetMode = mode;
    }

    public TunnelMode getTunnelSetMode()
    {
        return tunnelSetMode;
    }

    public enum TunnelMode
    {
        disable,
        enable,
        auto
    }
}
