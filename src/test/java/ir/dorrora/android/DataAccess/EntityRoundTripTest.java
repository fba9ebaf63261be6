/*
 * Checks that several entity classes survive a write and a read through AbstractDAO on a database
 * that is new for each test. The shared static connection is cleared before every test and a new
 * DAO is built on the Robolectric application. Both authentication rows must already exist with
 * their defaults. An update map of column name to text value must show on the next selectOne. The
 * other entities are inserted, then read back through selectOne, selectMany, or a raw query on
 * AbstractDAO.db for columns the test reads directly.
 */
package ir.dorrora.android.DataAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import ir.dorrora.android.Model.AuthenticationMerchant;
import ir.dorrora.android.Model.AuthenticationSupervisor;
import ir.dorrora.android.Model.MenuItems;
import ir.dorrora.android.Model.PinPadInfo;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each entity is written and read back through AbstractDAO on the schema DBHelper creates. */
@RunWith(RobolectricTestRunner.class)
public class EntityRoundTripTest {

    /**
     * Replaced before every test, so no test sees another's DAO instance.
     */
    private AbstractDAO dao;

    @Before
    public void openFreshDatabase() {
        // AbstractDAO.db is static and outlives a test. Clearing it keeps the new DAO from reusing
        // the previous install's open connection, so each test starts from the seeded rows only.
        AbstractDAO.db = null;
        dao = new AbstractDAO(RuntimeEnvironment.getApplication());
    }

    @Test
    public void merchantRowIsSeededAndFollowsUpdates() throws Exception {
        // Nothing has been inserted yet, so these values are the defaults the schema set-up
        // writes.
        AuthenticationMerchant merchant = (AuthenticationMerchant) dao.selectOne(AuthenticationMerchant.class, "", "");
        assertTrue(merchant.getIsActive());
        assertEquals(1, merchant.getAttempt());
        assertEquals("0000", merchant.getPassword());
        assertEquals("00000000", merchant.getLockTime());

        // Every value is passed as text. For example, "0" for isActive reads back as false, and
        // "6" for attempt reads back as the int 6.
        Map<String, String> values = new HashMap<>();
        values.put("isActive", "0");
        values.put("attempt", "6");
        values.put("password", "4826");
        values.put("lockTime", "101500");
        dao.update("AuthenticationMerchant", values, "");
        merchant = (AuthenticationMerchant) dao.selectOne(AuthenticationMerchant.class, "", "");
        assertFalse(merchant.getIsActive());
        assertEquals(6, merchant.getAttempt());
        assertEquals("4826", merchant.getPassword());
        assertEquals("101500", merchant.getLockTime());
    }

    @Test
    public void supervisorRowIsSeededAndFollowsUpdates() throws Exception {
        // The supervisor row is seeded the same way as the merchant row and is checked with the
        // same update pattern.
        AuthenticationSupervisor supervisor = (AuthenticationSupervisor) dao.selectOne(AuthenticationSupervisor.class, "", "");
        assertTrue(supervisor.isActive());
        assertEquals(1, supervisor.getAttempt());

        Map<String, String> values = new HashMap<>();
        values.put("isActive", "0");
        values.put("attempt", "3");
        dao.update("AuthenticationSupervisor", values, "");
        supervisor = (AuthenticationSupervisor) dao.selectOne(AuthenticationSupervisor.class, "", "");
        assertFalse(supervisor.isActive());
        assertEquals(3, supervisor.getAttempt());
    }

    @Test
    public void menuItemsAreWrittenAndReadBack() throws Exception {
        MenuItems item = new MenuItems();
        item.setName("charge");
        item.setDescription("شارژ");
        item.setPriority(2);
        item.setIsEnable(true);
        dao.insert(item);

        // The table starts empty, so exactly one row comes back and its generated id is 1.
        List<MenuItems> items = (List<MenuItems>) dao.selectMany(MenuItems.class, "");
        assertEquals(1, items.size());
        assertEquals(1L, items.get(0).getId());
        assertEquals("charge", items.get(0).getName());
        assertEquals("charge", ((MenuItems) dao.selectOne(MenuItems.class, "", "")).getName());
        // A raw query reads the stored columns directly: priority 2 stays 2, and IsEnable true is
        // stored as 1.
        Cursor cursor = AbstractDAO.db.rawQuery("select description, priority, IsEnable from MenuItems", null);
        cursor.moveToFirst();
        assertEquals("شارژ", cursor.getString(0));
        assertEquals(2, cursor.getInt(1));
        assertEquals(1, cursor.getInt(2));
        cursor.close();
    }

    @Test
    public void pinPadInfoIsWrittenUpdatedAndReadBack() throws Exception {
        PinPadInfo info = new PinPadInfo();
        info.setSerial("PP0001");
        info.setVersion("2.10");
        info.setBaseVersion("1.05");
        dao.insert(info);

        PinPadInfo stored = (PinPadInfo) dao.selectOne(PinPadInfo.class, "", "");
        assertEquals("PP0001", stored.getSerial());
        assertEquals("2.10", stored.getVersion());
        assertEquals("1.05", stored.getBaseVersion());

        stored.setVersion("2.11");
        // Update takes the read-back object itself. Count staying at 1 shows the row was rewritten
        // and no second row was added.
        dao.update(stored, "");
        assertEquals("2.11", ((PinPadInfo) dao.selectOne(PinPadInfo.class, "", "")).getVersion());
        assertEquals(1L, dao.Count("PinPadInfo"));
    }

    @Test
    public void chargeGroupIsWrittenAndReadBack() throws Exception {
        ChargeGroupModel group = new ChargeGroupModel();
        group.setChargeGroupID(7);
        group.setChargeType(1);
        group.setTitleEn("irancell");
        group.setTitleFa("ایرانسل");
        group.setOperatorId(2);
        dao.insert(group);

        // Reads through the three-argument selectMany, while the next line reads through selectOne
        // with a where clause. The loop then requires both paths to give identical fields.
        List<ChargeGroupModel> groups = (List<ChargeGroupModel>) dao.selectMany(ChargeGroupModel.class, "", "");
        assertEquals(1, groups.size());
        ChargeGroupModel stored = (ChargeGroupModel) dao.selectOne(ChargeGroupModel.class, "chargeGroupID = 7", "");
        for (ChargeGroupModel read : new ChargeGroupModel[]{groups.get(0), stored}) {
            assertEquals(7, read.getChargeGroupID());
            assertEquals(1, read.getChargeType());
            assertEquals("irancell", read.getTitleEn());
            assertEquals("ایرانسل", read.getTitleFa());
            assertEquals(2, read.getOperatorId());
            // Only the group's own columns are stored, so the charges list comes back null.
            assertNull(read.getCharges());
        }
    }
}
