/*
 * Holds five dial-up settings as strings: nii, three phone numbers and a dial-up switch. Each
 * field is tagged with an Order number from 1 to 5, matching its place in the declaration and in
 * the five-argument constructor. Values come in through that constructor or through the setters.
 * The no-argument constructor leaves every field null.
 */
package ir.dorrora.android.Model;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SharedPrefrenceModel {
    /**
     * RUNTIME retention keeps the annotation visible to reflection on the fields; with the default
     * retention, getAnnotation would return null.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Order {
        int value();
    }
    @SharedPrefrenceModel.Order(1)
    private String nii;
    @SharedPrefrenceModel.Order(2)
    private String firstphoneNumber;
    /**
     * The dial-up switch is stored as text rather than as a boolean.
     */
    @SharedPrefrenceModel.Order(3)
    private String isActiveDialup;
    @SharedPrefrenceModel.Order(4)
    private String secondphoneNumber;
    @SharedPrefrenceModel.Order(5)
    private String thirdphoneNumber;

    public SharedPrefrenceModel() {
    }


    public SharedPrefrenceModel(String nii, String firstphoneNumber, String isActiveDialup, String secondphoneNumber, String thirdphoneNumber) {
        this.nii = nii;
        this.firstphoneNumber = firstphoneNumber;
        this.isActiveDialup = isActiveDialup;
        this.secondphoneNumber = secondphoneNumber;
        this.thirdphoneNumber = thirdphoneNumber;
    }

    public String getNii() {
        return nii;
    }

    public void setNii(String nii) {
        this.nii = nii;
    }


    public String getFirstphoneNumber() {
        return firstphoneNumber;
    }

    public void setFirstphoneNumber(String firstphoneNumber) {
        this.firstphoneNumber = firstphoneNumber;
    }

    /**
     * When the stored value is null or empty, the getter writes the text "false" into the field
     * and returns it, so a read can change state. Any other text comes back unchanged.
     */
    public String getIsActiveDialup() {
        if (TextUtils.isEmpty(isActiveDialup))
            isActiveDialup= Boolean.FALSE.toString();
        return isActiveDialup;
    }

    public void setIsActiveDialup(String isActiveDialup) {
        this.isActiveDialup = isActiveDialup;
    }

    public String getSecondphoneNumber() {
        return secondphoneNumber;
    }

    public void setSecondphoneNumber(String secondphoneNumber) {
        this.secondphoneNumber = secondphoneNumber;
    }

    public String getThirdphoneNumber() {
        return thirdphoneNumber;
    }

    public void setThirdphoneNumber(String thirdphoneNumber) {
        this.thirdphoneNumber = thirdphoneNumber;
    }
}
