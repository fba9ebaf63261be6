// Stand-in for the PAX terminal SDK: IComm over a UART. What is sent goes to the device on the far
// end of the port (the external PIN-pad stand-in, or nothing), whose answer, or what it sends unasked,
// waits here to be read.
package com.pax.neptunelite.api;

import com.pax.dal.IComm;
import com.pax.dal.exceptions.CommException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

class StandInUartComm implements IComm {
    private final ExternalPinPad farEnd;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean connected;
    private int recvTimeoutMs = 100;

    StandInUartComm(ExternalPinPad farEnd) {
        this.farEnd = farEnd;
    }

    @Override
    public synchronized void connect() {
        connected = true;
    }

    @Override
    public void send(byte[] data) throws CommException {
        synchronized (this) {
            if (!connected) {
                throw new CommException("UART not connected");
            }
        }
        byte[] answer = farEnd == null ? null : farEnd.answer(data);
        if (answer != null) {
            synchronized (this) {
                received.write(answer, 0, answer.length);
                notifyAll();
            }
        }
    }

    @Override
    public synchronized byte[] recv(int len) throws CommException {
        if (!connected) {
            throw new CommException("UART not connected");
        }
        long end = System.currentTimeMillis() + recvTimeoutMs;
        while (received.size() == 0) {
            byte[] event = farEnd == null ? null : farEnd.event();
            if (event != null) {
                received.write(event, 0, event.length);
                break;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return new byte[0];
            }
            try {
                wait(Math.min(left, 10));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new byte[0];
            }
        }
        byte[] all = received.toByteArray();
        int n = Math.min(Math.max(len, 0), all.length);
        received.reset();
        received.write(all, n, all.length - n);
        return Arrays.copyOf(all, n);
    }

    @Override
    public synchronized void setRecvTimeout(int timeoutMs) {
        recvTimeoutMs = timeoutMs;
    }

    @Override
    public synchronized void reset() {
        received.reset();
    }
}
