/*
 * Two states with int ids returned by getId: complete is 0 and notcomplete is 1.
 */
package ir.dorrora.android.Model;

public enum ThirdPartyStatus {
    complete(0),
    notcomplete(1);

    private int id;

    ThirdPartyStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
