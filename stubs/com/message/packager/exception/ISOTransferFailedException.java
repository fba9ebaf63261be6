// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): packing failures.
package com.message.packager.exception;

public class ISOTransferFailedException extends Exception {
    public ISOTransferFailedException(String message) {
        super(message);
    }
}
