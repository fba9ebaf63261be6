// Stand-in for the PAX terminal SDK: ICommManager. The LAN channel keeps its on/off state; a UART
// opened on the PINPAD port reaches the external PIN-pad stand-in.
package com.pax.neptunelite.api;

import com.pax.dal.IChannel;
import com.pax.dal.IComm;
import com.pax.dal.ICommManager;
import com.pax.dal.entity.EChannelType;
import com.pax.dal.entity.EUartPort;
import com.pax.dal.entity.UartParam;

import java.util.EnumMap;
import java.util.Map;

class StandInCommManager implements ICommManager {
    private final Map<EChannelType, Channel> channels = new EnumMap<>(EChannelType.class);
    private boolean multiPath;

    @Override
    public synchronized void enableMultiPath() {
        multiPath = true;
    }

    @Override
    public synchronized IChannel getChannel(EChannelType type) {
        Channel channel = channels.get(type);
        if (channel == null) {
            channel = new Channel();
            channels.put(type, channel);
        }
        return channel;
    }

    @Override
    public IComm getUartComm(UartParam param) {
        return new StandInUartComm(param.getPort() == EUartPort.PINPAD ? ExternalPinPad.getInstance() : null);
    }

    private static class Channel implements IChannel {
        private volatile boolean enabled;

        @Override
        public void enable() {
            enabled = true;
        }

        @Override
        public void disable() {
            enabled = false;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }
}
