/*
 * Keeps a DeviceManager table of out-of-service conditions in step with three parallel resource
 * arrays (codes, status flags and messages), and reports whether the terminal is out of service.
 * CheckDbIsFill seeds or trims the table. GetDeviceStatus reports the first row marked out of
 * service. UpdateDeviceStatus and CheckBattery change one row's flag and then read the status
 * again, and CheckBattery also publishes it to MyApplication.deviceManager.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.content.res.Resources;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.AndroidHelper.Device.ChargeManager;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.DeviceManager;
import ir.dorrora.android.Model.OutOfServiceType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.sql.SQLDataException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DeviceManagerController {
    AbstractDAO abstractDAO;
    private Context _context;
    /**
     * Battery percentage strictly below which the ChargeLow condition is set when there is no USB
     * power; exactly 10% does not trigger it.
     */
    int chargePercentageLow = 10;

    public DeviceManagerController(Context context) {
        _context = context;
        abstractDAO = new AbstractDAO(_context);
    }

    // /Check Db is filled with a unique data
    public Boolean CheckDbIsFill() throws Exception {
        Boolean result = false;
        Resources rs = _context.getResources();
        String[] codes = rs.getStringArray(R.array.outofservice_code);
        String[] message = rs.getStringArray(R.array.outofservice_message);
        String[] status = rs.getStringArray(R.array.outofservice_status);
        List<DeviceManager> dbList = Select();

        if (dbList == null)
            result = fillDbfromResource(codes, status, message);
        else if (dbList.size() < codes.length)
            result = fillDbfromResource(dbList, codes, status, message);
        else if (dbList.size() > codes.length)
            result = fillDbfromResourceRevers(dbList, codes, status, message);
        else
            result = true;

        return result;
    }

    // ///get the first out of service status in db
    public DeviceManager GetDeviceStatus() throws Exception {
        DeviceManager deviceManager = new DeviceManager();
        deviceManager.setErrorMessage("");
        deviceManager.setRspCodeId(OutOfServiceType.None.getValue());
        deviceManager.setIsOutOfService(false);
        List<DeviceManager> list = Select();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsOutOfService()) {
                deviceManager.setErrorMessage(list.get(i).getErrorMessage());
                deviceManager.setRspCodeId(list.get(i).getRspCodeId());
                deviceManager.setIsOutOfService(list.get(i)
                        .getIsOutOfService());
                break;
            }
        }
        return deviceManager;
    }

    // ///set Service Status by code
    public DeviceManager UpdateDeviceStatus(int id, boolean status) throws Exception {
        Map<String, String> data = new Hashtable<String, String>();
        if (status)
            data.put("isOutOfService", "1");
        else
            data.put("isOutOfService", "0");
        abstractDAO.update("DeviceManager", data, "RspCodeId=" + id);
        return GetDeviceStatus();
    }

    /**
     * The three arrays are read by the same index, so status and message must be at least as long
     * as codes. Integer.parseInt fails on a non-numeric code, and Boolean.parseBoolean gives true
     * only for "true", in any case.
     */
    private boolean fillDbfromResource(String[] codes, String[] status,
                                       String[] message) throws Exception {
        Boolean result = false;
        for (int i = 0; i < codes.length; i++) {
            DeviceManager dm = new DeviceManager();
            dm.setRspCodeId(Integer.parseInt(codes[i]));
            dm.setIsOutOfService(Boolean.parseBoolean(status[i]));
            dm.setErrorMessage(message[i]);
            Insert(dm);
        }
        Select();
        result = true;
        return result;
    }

    /**
     * Inserts only codes that have no row with the same RspCodeId; existing rows keep their stored
     * flag and message.
     */
    private boolean fillDbfromResource(List<DeviceManager> dbList,
                                       String[] codes, String[] status, String[] message) throws Exception {
        Boolean result = false;
        Boolean isExist = false;
        for (int i = 0; i < codes.length; i++) {
            isExist = false;
            for (int j = 0; j < dbList.size(); j++) {
                if (Integer.parseInt(codes[i]) == dbList.get(j).getRspCodeId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                DeviceManager dm = new DeviceManager();
                dm.setRspCodeId(Integer.parseInt(codes[i]));
                dm.setIsOutOfService(Boolean.parseBoolean(status[i]));
                dm.setErrorMessage(message[i]);
                Insert(dm);
            }
        }
        result = true;
        return result;
    }

    /**
     * Deletes each stored row whose RspCodeId is not among the resource codes.
     */
    private boolean fillDbfromResourceRevers(List<DeviceManager> dbList,
                                             String[] codes, String[] status, String[] message)
            throws Exception {
        Boolean result = false;
        Boolean isExist = false;
        for (int i = 0; i < dbList.size(); i++) {
            isExist = false;
            for (int j = 0; j < codes.length; j++) {
                if (Integer.parseInt(codes[j]) == dbList.get(i).getRspCodeId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                Remove(dbList.get(i).getRspCodeId());
        }
        result = true;
        return result;
    }

    // ///select all items
    private List<DeviceManager> Select() throws Exception {
        return (List<DeviceManager>) abstractDAO.selectMany(DeviceManager.class,"","");
    }

    // ///remove all items
    private void RemoveAll() throws SQLDataException {
        abstractDAO.truncated("DeviceManager");
    }

    // ///remove one item by RspCodeId
    private void Remove(int RspcodeID) throws Exception {
        abstractDAO.delete(DeviceManager.class, "RspCodeId=" + RspcodeID);
    }

    private void Insert(DeviceManager dm) throws Exception {
        abstractDAO.insert(dm);
    }

    // Check Pos device battery and update the low charge out of service status
    public boolean CheckBattery() {
        boolean result = false;
        try {
            boolean isAc = ChargeManager.get_Instance().isUsbPlugged(_context);
            if (ChargeManager.get_Instance().getBatteryPercentage(_context) < chargePercentageLow && !isAc) {
                UpdateDeviceStatus(OutOfServiceType.ChargeLow.getValue(), true);
                MyApplication.getInstance().deviceManager = GetDeviceStatus();
            } else {
                UpdateDeviceStatus(OutOfServiceType.ChargeLow.getValue(), false);
                MyApplication.getInstance().deviceManager = GetDeviceStatus();
            }
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
        } catch (Throwable e) {
        }
        return result;
    }

}
