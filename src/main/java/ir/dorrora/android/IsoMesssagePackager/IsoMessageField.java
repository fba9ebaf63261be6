/*
 * Builds a fixed reference catalogue of message data fields, each entry giving a field number, a
 * format notation and an English description. GetField creates a fresh list on every call, stores
 * it in the static fieldList and returns it. The entries are plain mutable beans whose Field,
 * Value and additional slots are left empty for callers to fill.
 */
package ir.dorrora.android.IsoMesssagePackager;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is one catalogue entry, and GetField sets only its Id, Format and Description.
 */
public class IsoMessageField {

    /**
     * Shared by all callers and replaced, not cleared, on each GetField call. A list returned
     * earlier is untouched by a later call, but this reference no longer points at it.
     */
    private static List<IsoMessageField> fieldList;

    private int Id;    //Field Id
    private String Field;    //Field Value
    private String Description;    //Field Description
    private String Value;    //Field Customer Value
    private String Format;    //Field Format
    /**
     * The only byte[] member. getAdditional returns this array itself rather than a copy.
     */
    private byte[] additional; //Field Additional


    /**
     * Returns 33 entries in ascending Id order, from 2 to 64. The numbers are not contiguous (5 to
     * 10 and 44 to 47 are absent, for example), so look entries up by getId rather than by list
     * index. This catalogue has 43 and 58, which ConsumeTradeEntityResponse's annotated members
     * lack. It lacks 5, 6, 24, 44, 46, 47, 56, 57, 90, 121 and 128, which that class carries.
     */
    public static List<IsoMessageField> GetField() {

        // A new ArrayList on each call, so callers may add to or reorder the returned list without
        // affecting what later calls return.
        fieldList = new ArrayList<IsoMessageField>();

        IsoMessageField f = new IsoMessageField();
        f.setId(2);
        f.setFormat("N..19");
        f.setDescription("Primary Account Number");
        fieldList.add(f);

        // A new object per entry is needed. Reusing one instance would put the same object in the
        // list repeatedly, and every element would show the last Id set.
        f = new IsoMessageField();
        f.setId(3);
        f.setFormat("N6");
        f.setDescription("Transaction Processing Code");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(4);
        f.setFormat("N12");
        f.setDescription("Amount Of Transactions");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(11);
        f.setFormat("N6");
        f.setDescription("System Trace Audit Number");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(12);
        f.setFormat("N6");
        f.setDescription("Local Time Of Transaction");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(13);
        f.setFormat("N4");
        f.setDescription("Local Date Of Transaction)");
        fieldList.add(f);


        f = new IsoMessageField();
        f.setId(14);
        f.setFormat("N4");
        f.setDescription("Date Of Expired");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(15);
        f.setFormat("N4");
        f.setDescription("Date Of Settlement");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(22);
        f.setFormat("N3");
        f.setDescription("Point Of Service Entry Mode");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(23);
        f.setFormat("N3");
        f.setDescription("Card Sequence Number");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(25);
        f.setFormat("N2");
        f.setDescription("Point Of Service Condition Mode");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(26);
        f.setFormat("N2");
        f.setDescription("Point Of Service PIN Capture Code");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(32);
        f.setFormat("N12");
        f.setDescription("Acquiring Institution Identification Code");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(35);
        f.setFormat("N40");
        f.setDescription("Track 2 Data");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(36);
        f.setFormat("Z...104");
        f.setDescription("Track 3 Data");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(37);
        f.setFormat("AN12");
        f.setDescription("Retrieval Reference Number");
        fieldList.add(f);


        // Entries 38, 39 and 41 set no format, so getFormat returns null for them, and code
        // reading formats must allow for that.
        f = new IsoMessageField();
        f.setId(38);
        f.setDescription("Authorization Identification Response Code");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(39);
        f.setDescription("Response Code");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(41);
        f.setDescription("Card Acceptor Terminal Identification");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(42);
        f.setFormat("ANS15");
        f.setDescription("Card Acceptor Identification Code");
        fieldList.add(f);


        f = new IsoMessageField();
        f.setId(43);
        f.setFormat("AN..25");
        f.setDescription("Additional Response Data");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(48);
        f.setFormat("N...322");
        f.setDescription("Additional Data - Private");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(49);
        f.setFormat("AN3");
        f.setDescription("Currency Code Of Transaction");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(52);
        f.setFormat("N16");
        f.setDescription("PIN Data");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(53);
        f.setFormat("N16");
        f.setDescription("Security Related Control Information");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(54);
        f.setFormat("AN...020");
        f.setDescription("Balance Amount");
        fieldList.add(f);


        f = new IsoMessageField();
        f.setId(55);
        f.setFormat("ANS...255");
        f.setDescription("Intergrated Circuit Card System Related Data");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(58);
        f.setFormat("ANS...100");
        f.setDescription("PBOC_ELECTRONIC_DATA");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(60);
        f.setFormat("N...17");
        f.setDescription("Reserved Private");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(61);
        f.setFormat("N...029");
        f.setDescription("Original Message");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(62);
        f.setFormat("ANS...512");
        f.setDescription("Reserved Private");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(63);
        f.setFormat("ANS...163");
        f.setDescription("Reserved Private");
        fieldList.add(f);

        f = new IsoMessageField();
        f.setId(64);
        f.setFormat("N16");
        f.setDescription("Message Authentication Code");
        fieldList.add(f);

        // Returns the same list object now held in fieldList, so edits made through the result
        // stay visible through that static reference until the next call.
        return fieldList;
    }


    public int getId() {
        return Id;
    }

    /**
     * Accepts any int, with no check that the number is unique within a list.
     */
    public void setId(int id) {
        Id = id;
    }

    public String getField() {
        return Field;
    }

    public void setField(String field) {
        Field = field;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Null on catalogue entries until a caller sets it, because GetField never assigns Value or
     * Field.
     */
    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getFormat() {
        return Format;
    }

    public void setFormat(String format) {
        Format = format;
    }

    public byte[] getAdditional() {
        return additional;
    }

    /**
     * Stores the caller's reference rather than a copy, so later edits to that array show through
     * getAdditional.
     */
    public void setAdditional(byte[] additional) {
        this.additional = additional;
    }
}
