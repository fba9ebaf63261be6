// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.emv.EmvModule): only what
// the app's (unused) EMV listener calls.
package com.newland.mtype.module.common.emv;

public interface EmvModule {
    /** The current values of the tags as BER-TLV, in hex. */
    String fetchEmvData(int[] tags);
}
