// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EScannerType;

public interface IDAL {
    ISys getSys();

    IMag getMag();

    IPrinter getPrinter();

    IPed getPed(EPedType type);

    IScanner getScanner(EScannerType type);

    ICommManager getCommManager();
}
