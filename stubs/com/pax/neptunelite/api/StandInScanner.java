// Stand-in for the PAX terminal SDK: IScanner. start() delivers the code in stub.scan through
// onRead, then onFinish (no stub.scan: only onFinish, as when a scan ends without a read).
package com.pax.neptunelite.api;

import com.pax.dal.IScanner;
import com.pax.dal.entity.EUartPort;

class StandInScanner implements IScanner {
    private EUartPort port;
    private boolean opened;

    @Override
    public void setPort(EUartPort port) {
        this.port = port;
    }

    @Override
    public void open() {
        opened = true;
    }

    @Override
    public void start(IScanListener listener) {
        if (!opened) {
            throw new IllegalStateException("scanner not open");
        }
        String code = System.getProperty("stub.scan");
        if (code != null) {
            listener.onRead(code);
        }
        listener.onFinish();
    }

    @Override
    public void close() {
        opened = false;
    }
}
