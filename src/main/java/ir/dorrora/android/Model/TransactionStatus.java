package ir.dorrora.android.Model;

/**
 * Result filter of a transaction: Success is switch code 0, Failed any other code.
 */
public enum TransactionStatus {
    All,
    Success,
    Failed
}
