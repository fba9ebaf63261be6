// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.entity.EUartPort;

public interface IScanner {
    void setPort(EUartPort port);

    void open();

    void start(IScanListener listener);

    void close();

    interface IScanListener {
        void onRead(String result);

        void onFinish();

        void onCancel();
    }
}
