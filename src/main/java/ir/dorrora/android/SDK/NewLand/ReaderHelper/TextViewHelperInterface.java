/*
 * Contract for a PIN display that takes keys, deletes, clears and checks input.
 */
package ir.dorrora.android.SDK.NewLand.ReaderHelper;

public interface TextViewHelperInterface {
    void add(String num);
    void addPins(int pinlen,int key);

    void back();

    void clean();

    boolean isFinished();

    boolean isPwdCorrect(String pwd);
}
