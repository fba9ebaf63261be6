// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal.entity;

public class TrackData {
    private final int resultCode;
    private final String track2;

    /** resultCode: bit mask of the tracks read (0x02 = track 2); 0 = nothing read. */
    public TrackData(int resultCode, String track2) {
        this.resultCode = resultCode;
        this.track2 = track2;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getTrack2() {
        return track2;
    }
}
