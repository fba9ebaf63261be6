package ir.dorrora.android.Model;

/**
 * The supervisor row: lock flag and failed-attempt count.
 */
public class AuthenticationSupervisor {

    private boolean isActive;
    private int attempt;

    public boolean isActive() {
        return isActive;
    }

    public int getAttempt() {
        return attempt;
    }
}
