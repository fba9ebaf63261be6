// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): marker of a reply message.
package com.message.packager.baseUtils;

public interface ISOResponse {
}
