/*
 * Plain holder for a message's id, title, enabled flag and priority, with no logic of its own.
 * IsEnable is a Boolean, so it stays null until set, and unboxing it to a boolean before then
 * throws a NullPointerException.
 */
package ir.dorrora.android.Model;

public class Message {

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public Boolean getIsEnable() {
        return IsEnable;
    }

    public void setIsEnable(Boolean isEnable) {
        IsEnable = isEnable;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }

    private int Id;
    private String Title;
    private Boolean IsEnable;
    private int Priority;

}
