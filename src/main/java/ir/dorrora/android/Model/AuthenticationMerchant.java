package ir.dorrora.android.Model;

/**
 * The merchant password row: lock flag, failed-attempt count, password and the time (HHmmss) of
 * the last failed attempt.
 */
public class AuthenticationMerchant {

    private boolean isActive;
    private int attempt;
    private String password;
    private String lockTime;

    public boolean getIsActive() {
        return isActive;
    }

    public int getAttempt() {
        return attempt;
    }

    public String getPassword() {
        return password;
    }

    public String getLockTime() {
        return lockTime;
    }
}
