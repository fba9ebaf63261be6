/*
 * Reads and changes merchant setting rows through AbstractDAO. getSetting seeds the table with one
 * active PrintMerchantRecp row when the first select returns null, then selects again. Update sets
 * the IsActice flag on every row of one setting type.
 */
package ir.dorrora.android.Controller;

import android.content.Context;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Enums.MerchantSettingType;
import ir.dorrora.android.Model.MerchantSetting;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MerchantSettingController {
	AbstractDAO _abstractDAO;
	Context _context;

	public MerchantSettingController(Context context) {
		_context = context;
		_abstractDAO = new AbstractDAO(_context);
	}

	public List<MerchantSetting> getSetting() {
		List<MerchantSetting> Items = null;
		try {
			Items = (List<MerchantSetting>) _abstractDAO.selectMany(MerchantSetting.class, "", "");
			// Only a null result triggers seeding; an empty list is returned as it is. If any step
			// throws, the error is logged and whatever Items held at that moment is returned,
			// possibly null.
			if (Items == null) {
				MerchantSetting Item = new MerchantSetting();
				Item.setIsActice(true);
				Item.setMerchantSettingTypeId(MerchantSettingType.PrintMerchantRecp.getValue());
				Insert(Item);
				Items = (List<MerchantSetting>) _abstractDAO.selectMany(MerchantSetting.class, "", "");
			}

		} catch (Exception ex) {
			CustomLogger.get_Instance().Error(getClass().getSimpleName(), "getSetting", ex);
		}
		return Items;
	}

	public void Insert(MerchantSetting Item) throws Exception {
		_abstractDAO.insert(Item);
	}

	public void Update(MerchantSettingType MerchantSettingType, boolean IsActive) {
		Map<String, String> arguman = new Hashtable<String, String>();
		// The flag is stored as 1 or 0. A failing update is printed and is not reported to the
		// caller.
		arguman.put("IsActice", String.valueOf(IsActive ? 1 : 0));
		try {
			_abstractDAO.update("MerchantSetting", arguman, "MerchantSettingTypeId=" + MerchantSettingType.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
