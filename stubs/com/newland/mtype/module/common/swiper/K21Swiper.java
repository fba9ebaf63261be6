// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.swiper.K21Swiper): reads
// the stripe that the card reader took from the stub.track2 setting.
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.pin.PedKeyMemory;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class K21Swiper implements Module {
    private String swipedTrack2;

    /** Stand-in wiring: the card reader hands over the stripe of the card it found. */
    public synchronized void cardSwiped(String track2) {
        swipedTrack2 = track2;
    }

    /** The last swiped card, read once; throws when no card was swiped. */
    public synchronized SwipResult readPlainResult(SwiperReadModel[] models) {
        if (swipedTrack2 == null) {
            throw new IllegalStateException("no card swiped");
        }
        String track2 = swipedTrack2;
        swipedTrack2 = null;
        byte[] second = Arrays.asList(models).contains(SwiperReadModel.READ_SECOND_TRACK)
                ? track2.getBytes(StandardCharsets.US_ASCII) : null;
        return new SwipResult(SwipResultType.SUCCESS, new AccountInfo(pan(track2)), second);
    }

    /**
     * Encrypts track 2 (digits, separator as D, padded with F to whole blocks) with 3DES-ECB under
     * the working key.
     */
    public SwipResult calculateTrackData(String track2, String track3, WorkingKey workingKey, MSDAlgorithm algorithm) {
        StringBuilder data = new StringBuilder(track2.replace('=', 'D'));
        while (data.length() % 16 != 0) {
            data.append('F');
        }
        byte[] cipher = PedKeyMemory.tdesEcb(true, PedKeyMemory.getWorkingKey(workingKey.getIndex()), ISOUtils.hex2byte(data.toString()));
        return new SwipResult(SwipResultType.SUCCESS, new AccountInfo(pan(track2)), cipher);
    }

    private static String pan(String track2) {
        int end = 0;
        while (end < track2.length() && Character.isDigit(track2.charAt(end))) {
            end++;
        }
        return track2.substring(0, end);
    }
}
