// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.cardreader.K21CardReader):
// a search that finds a swiped card when the stub.track2 setting holds a track 2. The setting is
// taken (and cleared) once, the stripe goes to the swiper and the listener hears MSCARD. A chip
// card put in (stub.chip) is heard as ICCARD, once. Only while the terminal is a Newland one
// (stub.device) does the card go into this reader.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.event.EventDispatcher;
import com.newland.mtype.module.common.swiper.K21Swiper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class K21CardReader implements Module {
    private static final Object SETTING_LOCK = new Object();
    private static final long POLL_MILLIS = 50;
    private final K21Swiper swiper;
    // One reader on a terminal: a new search ends the one before it.
    private static AtomicBoolean currentSearch;

    public K21CardReader(K21Swiper swiper) {
        this.swiper = swiper;
    }

    /**
     * Searches on a background thread until a card is swiped (one success event) or the time-out
     * passes (one failed event with ProcessTimeoutException). A cancelled search reports nothing.
     * A contactless card is never found.
     */
    public synchronized void openCardReader(ModuleType[] types, boolean isLCDShow, final long timeout, final TimeUnit unit,
                                            final DeviceEventListener<K21CardReaderEvent> listener, SearchCardRule rule) {
        if (currentSearch != null) {
            currentSearch.set(true);
        }
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        currentSearch = cancelled;
        final boolean swipe = Arrays.asList(types).contains(ModuleType.COMMON_SWIPER);
        final boolean chip = Arrays.asList(types).contains(ModuleType.COMMON_ICCARDREADER);
        EventDispatcher.runInBackground("K21CardReader", new Runnable() {
            @Override
            public void run() {
                long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
                while (!cancelled.get()) {
                    String track2 = null;
                    String chipCard = null;
                    if ("Newland".equalsIgnoreCase(System.getProperty("stub.device", "PAX"))) {
                        synchronized (SETTING_LOCK) {
                            track2 = swipe ? System.getProperty("stub.track2") : null;
                            if (track2 != null) {
                                System.clearProperty("stub.track2");
                            }
                            chipCard = chip && track2 == null ? System.clearProperty("stub.chip") : null;
                        }
                    }
                    if (chipCard != null) {
                        EventDispatcher.deliver(listener, new K21CardReaderEvent(
                                new OpenCardReaderResult(new CommonCardType[]{CommonCardType.ICCARD}), null));
                        return;
                    }
                    if (track2 != null) {
                        swiper.cardSwiped(track2);
                        EventDispatcher.deliver(listener, new K21CardReaderEvent(
                                new OpenCardReaderResult(new CommonCardType[]{CommonCardType.MSCARD}), null));
                        return;
                    }
                    if (System.currentTimeMillis() >= deadline) {
                        EventDispatcher.deliver(listener, new K21CardReaderEvent(null,
                                new ProcessTimeoutException("no card within " + timeout + " " + unit)));
                        return;
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    public synchronized void cancelCardRead() {
        if (currentSearch != null) {
            currentSearch.set(true);
            currentSearch = null;
        }
    }

    public void closeCardReader() {
        cancelCardRead();
    }
}
