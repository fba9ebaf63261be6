package ir.dorrora.android.Model.TerminalConfigModel;

import java.io.Serializable;
import java.util.List;

/**
 * An operator's charge group: Pin vouchers (chargeType 0) or top-ups (chargeType 1) with their
 * charges. Field names are the ChargeGroupModel table's columns and the JSON keys of
 * GetCharges / GetTopup; the charges list is not a column.
 */
public class ChargeGroupModel implements Serializable {
    private int chargeGroupID;
    private int chargeType;
    private String titleEn;
    private String titleFa;
    private int operatorId;
    private List<ChargeModel> charges;

    public int getChargeGroupID() {
        return chargeGroupID;
    }

    public void setChargeGroupID(int chargeGroupID) {
        this.chargeGroupID = chargeGroupID;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleFa() {
        return titleFa;
    }

    public void setTitleFa(String titleFa) {
        this.titleFa = titleFa;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public List<ChargeModel> getCharges() {
        return charges;
    }

    public void setCharges(List<ChargeModel> charges) {
        this.charges = charges;
    }
}
