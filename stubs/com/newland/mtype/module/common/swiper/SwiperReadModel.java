// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.swiper.SwiperReadModel):
// which tracks a read returns.
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
    READ_SECOND_TRACK, READ_THIRD_TRACK
}
