// Stand-in for the Newland terminal SDK (com.newland.mtype.tlv.TLVPackage): BER-TLV data parsed
// with the ber-tlv library.
package com.newland.mtype.tlv;

import com.newland.mtype.util.ISOUtils;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;

public class TLVPackage {

    private BerTlvs tlvs;

    public void unpack(byte[] data) {
        tlvs = new BerTlvParser().parse(data);
    }

    /** The value of the tag (e.g. 0x5A, 0x9F26) as upper-case hex, or null when absent. */
    public String getString(int tag) {
        if (tlvs == null) {
            return null;
        }
        BerTag berTag;
        if (tag > 0xFFFF) {
            berTag = new BerTag(tag >> 16, (tag >> 8) & 0xFF, tag & 0xFF);
        } else if (tag > 0xFF) {
            berTag = new BerTag(tag >> 8, tag & 0xFF);
        } else {
            berTag = new BerTag(tag);
        }
        BerTlv tlv = tlvs.find(berTag);
        return tlv == null ? null : ISOUtils.hexString(tlv.getBytesValue());
    }
}
