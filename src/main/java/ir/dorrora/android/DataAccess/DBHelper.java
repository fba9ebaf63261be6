/*
 * Opens one SQLite database on the device and brings its schema to the current shape by running
 * the same routine on first creation and on every version upgrade. The constructor fixes the
 * database name and schema version 19 and records the databases directory in a static field. The
 * framework then calls onCreate or onUpgrade the first time the database is opened through
 * getDatabase or writeDatabase. createTable issues CREATE TABLE IF NOT EXISTS for each table, then
 * ALTER TABLE ADD COLUMN statements, and swallows the errors raised when an object already exists,
 * so fresh and upgraded installs end with the same columns and seeded authentication rows.
 */
package ir.dorrora.android.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Name of the file the framework opens; a different name would open a separate, empty database
     * instead of migrating this one.
     */
    private static final String DB_NAME = "smartposdb";
    /**
     * Static and public, so it holds whatever directory the most recently constructed instance
     * computed, and it stays empty until a DBHelper is built.
     */
    public static String DB_PATH = "";


    public DBHelper(Context context) {
        // 19 is the schema version: onUpgrade only runs when the stored version is lower, so a
        // table or column added in createTable reaches existing installs only if this number is
        // raised too.
        super(context, DB_NAME, null, 19);
        // From API 17 the directory comes from the application's data directory; older releases
        // build it from the package name under /data/data, and both forms end in a slash so a file
        // name can be appended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            Log.e("DB Path", "" + DB_PATH);
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            Log.e("DB Path1", "" + DB_PATH);
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet; it builds each base table and then
        // immediately extends it through the ALTER statements, giving the same final columns as an
        // upgraded install.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both version numbers are ignored and the whole routine reruns: existing tables are kept
        // by IF NOT EXISTS and existing columns make their ALTER fail and be skipped, so any older
        // version gains whatever is missing without losing rows.
        createTable(db);
    }


    public SQLiteDatabase getDatabase()
    {
        // On a fresh or outdated file the first call runs onCreate or onUpgrade before returning,
        // so it can take as long as the whole schema routine.
        return this.getReadableDatabase();
    }




    public SQLiteDatabase writeDatabase()
    {
        // Unlike getReadableDatabase, which can fall back to a read-only handle, this call throws
        // if the database cannot be opened for writing.
        return this.getWritableDatabase();
    }

    // Every statement runs on its own so that already existing tables or columns are skipped on upgrade.
    private void createTable(SQLiteDatabase db) {

        try {
            // IF NOT EXISTS makes this a no-op for a table that already exists and never alters
            // its columns, so new columns must go in separate ALTER statements below.
            db.execSQL("CREATE TABLE if not exists MenuItems ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name VARCHAR2(50) , "
                    + "description varchar(100), "
                    + "priority Integer NOT NULL  DEFAULT 1, "
                    + "IsEnable BOOL NOT NULL  DEFAULT 0 );");
        } catch (SQLiteException ex) {

        }



        try {
            db.execSQL("CREATE TABLE if not exists DeviceManager ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "RspCodeId INTEGER ,  "
                    + "ErrorMessage VARCHAR2(500) ,  "
                    + "isOutOfService BOOL NOT NULL  DEFAULT 0 );");
        } catch (SQLiteException ex) {

        }

        try {
            db.execSQL(" CREATE TABLE if not exists SerialNumber ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "SetialNumber varchar(10) , "
                    + " DateTime nvarchar(100))");
        } catch (SQLiteException ex) {

        }


        try {
            // Base column list as first created; Shenase through tlv are added by the ALTERs that
            // follow, on fresh installs as well as on upgrades.
            db.execSQL("CREATE TABLE  if not exists Transactions ("
                    + "  Id INTEGER  PRIMARY KEY AUTOINCREMENT, "
                    + "MTI INTEGER , "
                    + "SwitchResponseCode  INTEGER, "
                    + "SessionId VARCHAR2(80) , "
                    + "TerminalId VARCHAR2(10) , "
                    + " SerialNumber VARCHAR2(10) ,"
                    + " TraceNumber INTEGER , "
                    + "ReferenceNumber VARCHAR2(30) , "
                    + " ProcessCode VARCHAR2(8) , "

                    + " Amount NUMERIC , "
                    + " AffAmount INTEGER , "
                    + " AdditionalData VARCHAR2(200) , "
                    + " AddReciptData VARCHAR2(1000) , "
                    + " DateTime NUMERIC , "
                    + " Pan  VARCHAR2(20) , "
                    + " Bank VARCHAR2(50) , "
                    + " Account VARCHAR2(50) , "
                    + " ChargeServiceIndex VARCHAR2(50) , "
                    + " PaymentServiceIndex INTEGER , "
                    + " ShiftNo VARCHAR2(4) , "
                    + " BillType VARCHAR2(16) , "
                    + " SwitchResponseDescription VARCHAR2(1000), "
                    + "TransactionType INTEGER , "
                    + "ThirdPartyRequestId VARCHAR2 , "
                    + "Pin varchar (20) , "
                    + " ChargeModelId INTEGER , "
                    + " ChargeTopupTypeId INTEGER , "
                    + " PhoneNumber varchar(15) , "
                    + "SettelmentNo varchar(20))");
        } catch (SQLiteException ex) {

        }

        try {
            // On a table that already has the column SQLite rejects the duplicate with an
            // SQLiteException, which the empty catch absorbs; this is what makes rerunning
            // harmless.
            db.execSQL("ALTER TABLE Transactions ADD COLUMN Shenase varchar2(50) DEFAULT '';");
        } catch (SQLiteException ex) {
        }
        try {
            // Both columns share one try, so if SerialCharge already exists the exception also
            // skips isCompleteThirdParty; the second is only added in a run that adds the first.
            db.execSQL("ALTER TABLE Transactions ADD COLUMN SerialCharge varchar2(50) DEFAULT '';");
            db.execSQL("ALTER TABLE Transactions ADD COLUMN isCompleteThirdParty Integer;");
        } catch (SQLiteException ex) {
        }
        try {
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so
            // rows already stored receive 16.
            db.execSQL("ALTER TABLE Transactions ADD COLUMN pinChargeLen INTEGER NOT NULL DEFAULT 16;");
        } catch (SQLiteException ex) {
        }
        try {
            // Rows already stored receive -1 when the column is first added.
            db.execSQL("ALTER TABLE Transactions ADD COLUMN Withdrawable NUMERIC NOT NULL DEFAULT -1;");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL("ALTER TABLE Transactions ADD COLUMN tlv varchar2(250) DEFAULT '';");
        } catch (SQLiteException ex) {
        }

        try {
            db.execSQL(" CREATE TABLE if not exists Message ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "Title VARCHAR2(1000), "
                    + "priority Integer NOT NULL  DEFAULT 1, "
                    + "IsEnable BOOL NOT NULL  DEFAULT 0 ) ; ");

        } catch (SQLiteException ex) {
        }

        try {
            db.execSQL(" CREATE TABLE if not exists Slider ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ImageName varchar2(250), "
                    + "Description VARCHAR2(1000), "
                    + "ImageUrl Varchar2(1000), "
                    + "priority Integer NOT NULL  DEFAULT 1, "
                    + "CREATOR varchar2(250) ) ; ");

        } catch (SQLiteException ex) {
        }

        try {
            db.execSQL(" CREATE TABLE if not exists Settellment ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ProccesCode INTEGER ,  "
                    + "Amount INTEGER,  "
                    + "SessionId varchar2(50), "
                    + "SerialNumber varchar2(6),  "
                    + "CardNumber varchar2(25), "
                    + "Time VARCHAR2(6), "
                    + "Date Varchar2(4),  "
                    + "Track2 Varchar2(40), "
                    + "TerminalId Varchar2(10) ) ; ");

        } catch (SQLiteException ex) {
        }
        try {
            // Paired like the Transactions columns above: TryCount is only added in a run where
            // ThirdPartyRequestId is added too, and existing rows get null and 0.
            db.execSQL("ALTER TABLE Settellment ADD COLUMN ThirdPartyRequestId varchar2;");
            db.execSQL("ALTER TABLE Settellment ADD COLUMN TryCount Integer NOT NULL  DEFAULT 0;");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL("ALTER TABLE Settellment ADD COLUMN AffAmount Integer NOT NULL  DEFAULT 0;");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL("ALTER TABLE Settellment ADD COLUMN ReferenceNumber varchar2;");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL(" CREATE TABLE if not exists Reversal ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ProccesCode INTEGER ,  "
                    + "Amount INTEGER,  "
                    + "SessionId varchar2(50), "
                    + "SerialNumber varchar2(6),  "
                    + "CardNumber varchar2(25), "
                    + "Time VARCHAR2(6), "
                    + "Date Varchar2(4),  "
                    + "Track2 Varchar2(40), "
                    + "TerminalId Varchar2(10), "
                    + "OrginalInfo varchar2(100), "
                    + "Undefined varchar2(100) ) ; ");
        } catch (SQLiteException ex) {
        }
        try {
            // Same pairing as Settellment: tryCount depends on ThirdPartyRequestId being added in
            // the same run.
            db.execSQL("ALTER TABLE Reversal ADD COLUMN ThirdPartyRequestId varchar2;");
            db.execSQL("ALTER TABLE Reversal ADD COLUMN tryCount Integer NOT NULL  DEFAULT 0;");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL("ALTER TABLE Reversal ADD COLUMN AffAmount Integer NOT NULL  DEFAULT 0;");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL("ALTER TABLE Reversal ADD COLUMN ThirdPartyTryStr varchar2");
        } catch (SQLiteException ex) {
        }
        try {
            // Rows already stored in Reversal receive 1 in allowSend when the column is first
            // added.
            db.execSQL("ALTER TABLE Reversal ADD COLUMN allowSend Integer NOT NULL  DEFAULT 1;");
        } catch (SQLiteException ex) {
        }

        try {
            // Unlike most tables here this one has no Id key, so rows are told apart only by their
            // column values.
            db.execSQL(" CREATE TABLE if not exists TerminalInfoModel ("
                    + "  merchantName varchar2(150),  "
                    + "merchantNumber varchar2(50),  "
                    + "merchantPhonNumber varchar2(50), "
                    + "persianAddress varchar2(450),  "
                    + "accountNumber varchar2(30),  "
                    + "zipCode varchar2(50), "
                    + "cfgDate varchar2(50),  "
                    + "purchaseEnabled BOOL NOT NULL  DEFAULT 0,  "
                    + "balanceEnabled BOOL NOT NULL  DEFAULT 0, "
                    + "chargeEnbaled BOOL NOT NULL  DEFAULT 0,  "
                    + "billEnabled BOOL NOT NULL  DEFAULT 0, "
                    + "serviceEnabled BOOL NOT NULL  DEFAULT 0,  "
                    + "refundEnabled BOOL NOT NULL  DEFAULT 0, "
                    + "userRequest BOOL NOT NULL  DEFAULT 0,  "
                    + "transEnabled BOOL NOT NULL  DEFAULT 0, "
                    + "rollAccount BOOL NOT NULL  DEFAULT 0,  "
                    + "walletEnabled BOOL NOT NULL  DEFAULT 0, "
                    + "topupEnabled BOOL NOT NULL  DEFAULT 0,  "
                    + "multiChargeEnabled BOOL NOT NULL  DEFAULT 0, "
                    + "walletOrgEnabled BOOL NOT NULL  DEFAULT 0,  "
                    + "pinPadEnabled BOOL NOT NULL  DEFAULT 0, "
                    + "pcPosMode INTEGER,  "
                    + "pcPosName  varchar2(50), "
                    + "pcPosMedia INTEGER,  "
                    + "pcposSharedAccount BOOL NOT NULL  DEFAULT 0, "
                    + "pcposFreePurchase BOOL NOT NULL  DEFAULT 0,  "
                    + "ackEnable BOOL NOT NULL  DEFAULT 0, "
                    + "sspPurchaseLicence BOOL NOT NULL  DEFAULT 0,  "
                    + "sspBalanceLicence BOOL NOT NULL  DEFAULT 0, "
                    + "sspSendBalanceLicence BOOL NOT NULL  DEFAULT 0,  "
                    + "sspBillLicence BOOL NOT NULL  DEFAULT 0, "
                    + "sspTopupLicence BOOL NOT NULL  DEFAULT 0,  "
                    + "sspPinChargeLicence BOOL NOT NULL  DEFAULT 0, "
                    + "sspSendChargePinLicence BOOL NOT NULL  DEFAULT 0,  "
                    + "sspReportLicence BOOL NOT NULL  DEFAULT 0, "
                    + "sspmciLicence BOOL NOT NULL  DEFAULT 0,  "
                    + "ssptciLicence BOOL NOT NULL  DEFAULT 0, "
                    + "reserveBit1 BOOL NOT NULL  DEFAULT 0,  "
                    + "reserveBit2 BOOL NOT NULL  DEFAULT 0, "
                    + "reserveBit3 BOOL NOT NULL  DEFAULT 0,  "
                    + "reserveBit4 BOOL NOT NULL  DEFAULT 0, "
                    + "reserveBit5 BOOL NOT NULL  DEFAULT 0,  "
                    + "reserveByte1 NCHAR(10), "
                    + "reserveByte2 NCHAR(10),  "
                    + "reserveByte3 NCHAR(10), "
                    + "reserveByte4 NCHAR(10),  "
                    + "reserveByte5 NCHAR(10), "
                    + "bin varchar2(100) ) ; ");


        } catch (SQLiteException ex) {
        }
        try {
            // Eleven columns are added in sequence inside one try; if shPhone already exists the
            // first statement throws and none of the rest run, so each column depends on all those
            // before it being added in the same run.
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN shPhone varchar2(20);");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN IIN varchar2(12);");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN sspPlainPanLicence BOOL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN nfcMana BOOL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN nfcRightel BOOL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN multiAccountEnabled BOOL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN PurchaseWithIdEnabled BOOL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN syncTimer Integer NOT NULL  DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN tmsRetryCount Integer NOT NULL  DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN taxPurpose BOOL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN multiPurposeIIN varchar2(12);");
        } catch (Exception ex) {
        }
        try {
            // Kept in its own try so it is added even when the group above was skipped.
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN totalInquiry BOOL NOT NULL DEFAULT 0;");
        } catch (Exception ex) {
        }
        try {
            db.execSQL("ALTER TABLE TerminalInfoModel ADD COLUMN uniqueShaparakCode varchar2(9);");
        } catch (Exception ex) {
        }
/////////////////////////////////////////// Topup Charge///////////////////////////////////////
        try {
            db.execSQL(" CREATE TABLE if not exists ChargeGroupModel ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "chargeGroupID INTEGER ,  "
                    + "chargeType INTEGER , "
                    + "titleEn varchar2(50) ,  "
                    + "titleFa varchar2(100) ); ");

        } catch (SQLiteException ex) {
        }

        try {
            // Charge groups already stored receive 0 for operatorId.
            db.execSQL("ALTER TABLE ChargeGroupModel ADD COLUMN operatorId Integer NOT NULL  DEFAULT 0;");
        } catch (SQLiteException ex) {
        }

        try {
            db.execSQL(" CREATE TABLE if not exists ChargeModel ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "chargeID INTEGER ,  "
                    + "titleEn varchar2(50) ,  "
                    + "titleFa varchar2(100) , "
                    + "amount INTEGER , "
                    + "chargeGroupID INTEGER ); ");
        } catch (SQLiteException ex) {
        }

        try {
            db.execSQL(" CREATE TABLE if not exists TransactionsCharge ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "chargeGroupID INTEGER ,  "
                    + "titleEn varchar2(50) ,  "
                    + "titleFa varchar2(100) , "
                    + "ChargeType INTEGER); ");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL(" CREATE TABLE if not exists PosConfig ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "terminalId varchar2(20) ,  "
                    + "ipSwitch varchar2(20) , "
                    + "portSwitch varchar2(10) , "
                    + "ipDevice varchar2(10) , "
                    + "portDevice varchar2(10)); ");
        } catch (SQLiteException ex) {
        }
        try {
            // Both defaults fill existing PosConfig rows when the columns are first added;
            // portConfig is only attempted if IpConfig was added in the same run.
            db.execSQL("ALTER TABLE PosConfig ADD COLUMN IpConfig varchar2(20) DEFAULT '203.0.113.10';");
            db.execSQL("ALTER TABLE PosConfig ADD COLUMN portConfig varchar2(20) DEFAULT '19000';");
        } catch (SQLiteException ex) {
        }

        try {
            // The update below runs only when this ALTER succeeds, because a duplicate-column
            // error jumps straight to the catch; its null where clause sets every PosConfig row,
            // and the string "0" is stored as integer 0 through the column's integer affinity.
            db.execSQL("ALTER TABLE PosConfig ADD COLUMN switchType Integer DEFAULT 0;");
            ContentValues db_value = new ContentValues();
            db_value.put("switchType", "0");
            db.update("PosConfig", db_value, null, null);
        } catch (SQLiteException ex) {
            // Unlike the other blocks this failure is printed, so the duplicate-column error
            // expected on later upgrades also shows in the log.
            ex.printStackTrace();
        }

        try {
            db.execSQL(" CREATE TABLE if not exists PinPadInfo ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "serial varchar2(20) , "
                    + "version varchar2(20) , "
                    + "baseVersion varchar2(20)); ");
        } catch (SQLiteException ex) {
        }


        try {
            db.execSQL(" CREATE TABLE if not exists MerchantSetting ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "MerchantSettingTypeId INTEGER , "
                    + "IsActice BOOL NOT NULL  DEFAULT 1); ");

        } catch (SQLiteException ex) {
        }
//*****************************************Multi Purpose*******************************

        try {
            db.execSQL(" CREATE TABLE if not exists MultiPurposeModel ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "hasParam BOOL NOT NULL  DEFAULT 0 , "
                    + "serviceCode varchar2(10) , "
                    + "posTitle varchar2(50) , "
                    + "paramTtitle varchar2(50)); ");

        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL(" CREATE TABLE if not exists Biilpayment ("
                    + "  Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name BOOL NOT NULL  DEFAULT 0 ); ");
        } catch (SQLiteException ex) {
        }
        try {
            // No key or UNIQUE constraint is declared; with lockTime added below the column order
            // is isActive, attempt, password, lockTime.
            db.execSQL(" CREATE TABLE if not exists AuthenticationMerchant ("
                    + "  isActive BOOL  , "
                    + "attempt INTEGER , "
                    + " password varchar2(50) DEFAULT '0000'); ");
        } catch (SQLiteException ex) {
        }
        try {
            // Must run before the seed insert below, which supplies four positional values and
            // fails if lockTime is absent.
            db.execSQL("ALTER TABLE AuthenticationMerchant ADD COLUMN lockTime varchar2(8) DEFAULT '00000000';");
        } catch (SQLiteException ex) {
        }
        try {
            // Positional seed of isActive 1, attempt 1, password '0000' and lockTime '00000000';
            // it runs on every create and upgrade because it sits inside createTable.
            db.execSQL("INSERT or replace INTO AuthenticationMerchant  VALUES(1,1,'0000','00000000')");
        } catch (SQLiteException ex) {
        }
        try {
            db.execSQL(" CREATE TABLE if not exists AuthenticationSupervisor ("
                    + "  isActive BOOL  , "
                    + "attempt INTEGER  ); ");
        } catch (SQLiteException ex) {
        }
        try {
            // Seeds isActive 1 and attempt 1, matching the table's two declared columns by
            // position.
            db.execSQL("INSERT or replace INTO AuthenticationSupervisor  VALUES(1,1)");
        } catch (SQLiteException ex) {
        }

    }


}
