/*
 * Serializable public-field data for one line of an InvoiceModel.
 */
package ir.dorrora.android.Model;

import java.io.Serializable;

public class InvoiceDetail implements Serializable {
    public String name;
    public long qty,sumUnitPrice;
    public String toz;
}
