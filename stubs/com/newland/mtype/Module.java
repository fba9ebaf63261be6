// Stand-in for the Newland terminal SDK (com.newland.mtype.Module): a module of the device.
package com.newland.mtype;

public interface Module {
}
