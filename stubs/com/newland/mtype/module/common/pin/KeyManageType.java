// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.KeyManageType): how working keys hang under main keys.
package com.newland.mtype.module.common.pin;

public enum KeyManageType {
    MKSK
}
