package ir.dorrora.android.Model;

/**
 * Transaction kinds. The value is stored in Transactions.TransactionType and read back as an
 * index into values(), so each stored value equals its ordinal (All is never stored).
 */
public enum TransactionType {
    Sale(0),
    Balance(1),
    Settelment(2),
    Reversal(3),
    BillPayment(4),
    Charge(5),
    PrintSerial(6),
    ShaparkSettelment(7),
    Reprint(8),
    All(20);

    private final int value;

    TransactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
