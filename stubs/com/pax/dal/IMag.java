// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.entity.TrackData;

public interface IMag {
    void open();

    void close();

    void reset();

    boolean isSwiped();

    TrackData read();
}
