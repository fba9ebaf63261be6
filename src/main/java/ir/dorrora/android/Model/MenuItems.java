package ir.dorrora.android.Model;

/**
 * A dashboard menu entry of the MenuItems table. The id is the service id of the menu resources,
 * one more than the TransactionType value.
 */
public class MenuItems {

    private long Id;
    private String name;
    private String description;
    private int priority;
    private boolean IsEnable;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setIsEnable(boolean isEnable) {
        IsEnable = isEnable;
    }
}
