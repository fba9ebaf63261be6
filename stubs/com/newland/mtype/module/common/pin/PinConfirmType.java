// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.PinConfirmType): how PIN entry is confirmed.
package com.newland.mtype.module.common.pin;

public enum PinConfirmType {
    ENABLE_ENTER_COMMANG
}
