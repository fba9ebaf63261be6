// Stand-in for the Newland terminal SDK (com.newland.mtypex.nseries3.NS3ConnParams): the
// connection parameters of the built-in K21 module (no settings of its own).
package com.newland.mtypex.nseries3;

public class NS3ConnParams {
}
