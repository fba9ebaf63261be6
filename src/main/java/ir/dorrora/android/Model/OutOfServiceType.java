/*
 * Pairs each out-of-service state with a fixed int code that getValue returns; for example,
 * ChangeTerminal gives 10.
 */
package ir.dorrora.android.Model;

public enum OutOfServiceType {
    None(0),
    ChargeLow(1),
    ChangeTerminal(10),
    Configuriton(11);

    private final int value;

    OutOfServiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
