// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.exceptions.ChannelException;

public interface IChannel {
    void enable() throws ChannelException;

    void disable() throws ChannelException;

    boolean isEnabled();
}
