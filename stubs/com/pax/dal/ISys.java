// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ENavigationKey;
import com.pax.dal.entity.ETermInfoKey;

import java.util.Map;

public interface ISys {
    Map<ETermInfoKey, String> getTermInfo();

    void showNavigationBar(boolean show);

    void showStatusBar(boolean show);

    void enableNavigationKey(ENavigationKey key, boolean enable);

    /** date as yyMMddHHmmss */
    void setDate(String date);

    void beep(EBeepMode mode, int delayTime);
}
