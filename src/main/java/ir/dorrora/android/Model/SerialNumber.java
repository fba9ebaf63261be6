/*
 * Plain holder pairing a serial number with a date-time string and an Id. Id is an Integer, so it
 * reads null rather than 0 until set.
 */
package ir.dorrora.android.Model;

public class SerialNumber {

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getSetialNumber() {
        return SetialNumber;
    }

    public void setSetialNumber(String setialNumber) {
        SetialNumber = setialNumber;
    }

    private Integer Id;

    private String DateTime;
    private String SetialNumber;
}
