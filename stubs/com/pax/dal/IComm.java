// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.exceptions.CommException;

public interface IComm {
    void connect() throws CommException;

    void send(byte[] data) throws CommException;

    /** Up to len bytes; waits at most the receive timeout and returns an empty array when nothing came. */
    byte[] recv(int len) throws CommException;

    void setRecvTimeout(int timeoutMs) throws CommException;

    /** Drops what was received and not yet read. */
    void reset() throws CommException;
}
