// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): a message that can be packed.
package com.message.packager.baseUtils;

public interface ISORequest {
    byte[] pack();
}
