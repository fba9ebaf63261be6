// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.AccountInputType): where the PIN block takes its account from.
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
    USE_ACCOUNT
}
