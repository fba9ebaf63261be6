// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): direction of a field.
package com.message.packager.baseUtils;

public enum ISOFieldType {
    REQUEST, RESPONSE, BOTH
}
