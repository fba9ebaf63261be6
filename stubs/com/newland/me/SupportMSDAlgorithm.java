// Stand-in for the Newland terminal SDK (com.newland.me.SupportMSDAlgorithm): names the track-data
// encryption algorithm.
package com.newland.me;

import com.newland.mtype.module.common.swiper.MSDAlgorithm;

public class SupportMSDAlgorithm {

    public static MSDAlgorithm getMSDAlgorithm(String name) {
        return new MSDAlgorithm(name);
    }
}
