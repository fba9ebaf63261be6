// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.MacAlgorithm): MAC algorithms.
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
    MAC_CBC
}
