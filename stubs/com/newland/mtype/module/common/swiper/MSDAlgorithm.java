// Stand-in for the Newland terminal SDK: a named track-data encryption algorithm.
package com.newland.mtype.module.common.swiper;

public class MSDAlgorithm {
    private final String name;

    public MSDAlgorithm(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
