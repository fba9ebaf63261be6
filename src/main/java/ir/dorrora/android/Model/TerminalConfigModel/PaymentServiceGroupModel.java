package ir.dorrora.android.Model.TerminalConfigModel;

/**
 * An entry of the GetPaymentService list. The app parses the list and uses none of its fields.
 */
public class PaymentServiceGroupModel {
}
