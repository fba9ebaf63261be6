// Stand-in for the Basewin terminal SDK (com.basewin.define.OutputMagCardInfo): the magnetic card
// data carried by a card-found intent (extras "PAN" and "TRACK1".."TRACK3").
package com.basewin.define;

import android.content.Intent;

public class OutputMagCardInfo {
    private final Intent intent;

    public OutputMagCardInfo(Intent intent) {
        this.intent = intent;
    }

    public String getPAN() {
        return intent.getStringExtra("PAN");
    }

    public String getTrack(int track) {
        return intent.getStringExtra("TRACK" + track);
    }
}
