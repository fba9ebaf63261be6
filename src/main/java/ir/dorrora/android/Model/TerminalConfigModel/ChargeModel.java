/*
 * Mutable serializable bean for one charge option with Persian and English titles, an amount and
 * three numeric identifiers. Every field is set and read through plain accessors with no checks,
 * and the class has only the implicit no-argument constructor, so a new instance starts with zeros
 * and nulls until its setters run.
 */
package ir.dorrora.android.Model.TerminalConfigModel;

import java.io.Serializable;

public class ChargeModel implements Serializable {
    private int id;
    private String titleFa;
    private String titleEn;
    private int amount;
    /**
     * Boxed, unlike the other numbers, so it can hold null; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer chargeGroupID;
    private int chargeID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitleFa() {
        return titleFa;
    }

    public void setTitleFa(String titleFa) {
        this.titleFa = titleFa;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Integer getChargeGroupID() {
        return chargeGroupID;
    }

    public void setChargeGroupID(Integer chargeGroupID) {
        this.chargeGroupID = chargeGroupID;
    }

    public int getChargeID() {
        return chargeID;
    }

    public void setChargeID(int chargeID) {
        this.chargeID = chargeID;
    }
}
