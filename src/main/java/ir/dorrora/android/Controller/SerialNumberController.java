/*
 * Hands out increasing serial numbers kept in a single SerialNumber row through AbstractDAO. Get
 * reads the stored value, adds one, writes the new value back and returns it. On an empty table
 * the first call inserts a row holding 1 and so returns 2.
 */
package ir.dorrora.android.Controller;

import android.content.Context;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Model.SerialNumber;

import java.util.Hashtable;
import java.util.Map;

public class SerialNumberController {

    private static int counter = 10;
    public Context _context;
    AbstractDAO abstractDAO;


    public SerialNumberController(Context context) {
        this._context = context;
        abstractDAO = new AbstractDAO(_context);
    }


    /**
     * Example: a stored value of 41 gives 42, and 42 is written back before it is returned.
     */
    public Integer Get() {
        Integer serialNumber = lastSesion() + 1;
        updateSessionId(serialNumber);
        return serialNumber;
    }


    /**
     * Any DAO or parse failure, including a stored value that is not a number, is printed and
     * rethrown as a RuntimeException with no message, so callers get no checked exception.
     */
    private Integer lastSesion() {
        Integer s = 1;
        try {

            SerialNumber serialNumber = (SerialNumber) abstractDAO.selectOne(SerialNumber.class, "", "");


            if (serialNumber == null) {
                serialNumber = new SerialNumber();
                serialNumber.setSetialNumber(String.valueOf(s));
                serialNumber.setDateTime("");
                // The insert must report exactly one row, or the call aborts.
                if (abstractDAO.insert(serialNumber) != 1) {
                    throw new RuntimeException("Insert SessionGenerate is faild");
                }

                return s;
            } else {
                return Integer.parseInt(serialNumber.getSetialNumber());

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Passes the new value under the key SetialNumber, with an empty third argument, to
     * AbstractDAO.update and requires exactly one affected row; as in lastSesion, failures surface
     * as a bare RuntimeException.
     */
    private void updateSessionId(int sessionId) {
        try {
            Map<String, String> whereConntions = new Hashtable<String, String>();
            whereConntions.put("SetialNumber", String.valueOf(sessionId));
            if (abstractDAO.update("SerialNumber", whereConntions, "") != 1) {
                throw new RuntimeException("Update SessionGenerate is faild");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

}
