// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal.entity;

public enum EPedMacMode {
    /** 3DES-CBC, zero IV, data zero-padded to a multiple of 8; the MAC is the last block. */
    MODE_00
}
