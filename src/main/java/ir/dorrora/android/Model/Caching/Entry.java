/*
 * Holds one name string in a serializable object; the constructor sets it once, and it is only
 * read after that.
 */
package ir.dorrora.android.Model.Caching;

import java.io.Serializable;

public class Entry implements Serializable {

    private String name;

    public Entry(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
