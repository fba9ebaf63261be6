// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.emv.level2.EmvCardholderCertType):
// the kind of cardholder ID (no values are used by the app).
package com.newland.mtype.module.common.emv.level2;

public enum EmvCardholderCertType {
}
