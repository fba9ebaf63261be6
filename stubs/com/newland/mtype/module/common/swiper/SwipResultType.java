// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.swiper.SwipResultType).
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
    SUCCESS
}
