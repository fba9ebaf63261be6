// Stand-in for the PAX terminal SDK: IMag. A card is swiped when stub.track2 is set: the reader
// reports that one swipe (and clears the property), read() then gives its track 2. The card goes
// into the terminal that stub.device and stub.model name: the reader of another terminal (another
// model, or while a Newland answers) does not take it.
package com.pax.neptunelite.api;

import com.pax.dal.IMag;
import com.pax.dal.entity.TrackData;

class StandInMag implements IMag {
    private final String model = System.getProperty("stub.model", "A920");
    private boolean opened;
    private String swipedTrack2;

    @Override
    public synchronized void open() {
        opened = true;
    }

    @Override
    public synchronized void close() {
        opened = false;
        swipedTrack2 = null;
    }

    @Override
    public synchronized void reset() {
        swipedTrack2 = null;
    }

    /** Like the device, a poll takes a moment (10 ms) when no card is there. */
    @Override
    public boolean isSwiped() {
        synchronized (this) {
            if (opened && swipedTrack2 == null && NeptuneLiteUser.paxAnswers()
                    && model.equals(System.getProperty("stub.model", "A920"))) {
                String track2 = System.getProperty("stub.track2");
                if (track2 != null) {
                    System.clearProperty("stub.track2");
                    swipedTrack2 = track2;
                }
            }
            if (swipedTrack2 != null) {
                return true;
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    @Override
    public synchronized TrackData read() {
        String track2 = swipedTrack2;
        swipedTrack2 = null;
        if (track2 == null) {
            return new TrackData(0, "");
        }
        return new TrackData(0x02, track2);
    }
}
