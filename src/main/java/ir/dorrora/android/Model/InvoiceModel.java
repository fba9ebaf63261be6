/*
 * Public-field invoice data made of text header fields, long totals and an InvoiceDetail list that
 * starts empty. Unlike InvoiceDetail, it is not Serializable.
 */
package ir.dorrora.android.Model;

import java.util.ArrayList;

public class InvoiceModel {
    public String restaurantName,tableName,waiterName,customerName,phoneNumber;
    public long num,guestQty,sumQty,sumPrice,roundedAmount;
    public String farsiDate,creationTime,description;
    public long discountAmount,taxAmount,serviceAmount,creditPrice,price;
    public ArrayList<InvoiceDetail> invoiceDetails = new ArrayList<InvoiceDetail>();
    InvoiceModel invoices;
}
