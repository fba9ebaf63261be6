// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal.entity;

public class UartParam {
    private EUartPort port;
    private String attr;

    public EUartPort getPort() {
        return port;
    }

    public void setPort(EUartPort port) {
        this.port = port;
    }

    /** e.g. "115200,8,n,1" */
    public void setAttr(String attr) {
        this.attr = attr;
    }
}
