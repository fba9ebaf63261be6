// Stand-in for the PAX terminal SDK: the DAL of the one PAX terminal. While stub.device is not PAX
// the terminal does not answer, so a DAL handed out earlier fails too.
package com.pax.neptunelite.api;

import com.pax.dal.ICommManager;
import com.pax.dal.IDAL;
import com.pax.dal.IMag;
import com.pax.dal.IPed;
import com.pax.dal.IPrinter;
import com.pax.dal.IScanner;
import com.pax.dal.ISys;
import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EScannerType;

import java.util.EnumMap;
import java.util.Map;

class StandInDal implements IDAL {
    private final StandInSys sys = new StandInSys();
    private final StandInMag mag = new StandInMag();
    private final StandInPrinter printer = new StandInPrinter();
    private final StandInPed ped = new StandInPed();
    private final Map<EScannerType, StandInScanner> scanners = new EnumMap<>(EScannerType.class);
    private final StandInCommManager commManager = new StandInCommManager();

    private static void answer() {
        if (!NeptuneLiteUser.paxAnswers()) {
            throw new IllegalStateException("no PAX terminal answers");
        }
    }

    @Override
    public ISys getSys() {
        answer();
        return sys;
    }

    @Override
    public IMag getMag() {
        answer();
        return mag;
    }

    @Override
    public IPrinter getPrinter() {
        answer();
        return printer;
    }

    @Override
    public IPed getPed(EPedType type) {
        answer();
        return ped;
    }

    @Override
    public synchronized IScanner getScanner(EScannerType type) {
        answer();
        StandInScanner scanner = scanners.get(type);
        if (scanner == null) {
            scanner = new StandInScanner();
            scanners.put(type, scanner);
        }
        return scanner;
    }

    @Override
    public ICommManager getCommManager() {
        answer();
        return commManager;
    }
}
