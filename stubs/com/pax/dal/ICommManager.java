// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.entity.EChannelType;
import com.pax.dal.entity.UartParam;

public interface ICommManager {
    void enableMultiPath();

    IChannel getChannel(EChannelType type);

    IComm getUartComm(UartParam param);
}
