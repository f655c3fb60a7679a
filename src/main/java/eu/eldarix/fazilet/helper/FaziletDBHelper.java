/*
 * Stores per-city daily time rows, a city list with a default flag, and three further tables of
 * date-keyed text entries, all in one SQLite file. One shared instance opens a single writable
 * connection in its constructor, and every query method reuses that connection. Each create method
 * first looks for a row with the same key and inserts only when none exists, so repeated downloads
 * never add duplicates. Lookups use LIKE, so a trailing '%' gives prefix matches; the
 * delete-last-year methods use this to drop every row whose date begins with CONSTANT.LAST_YEAR().
 * A schema version change in either direction drops and recreates all five tables, so stored data
 * is lost.
 */
package eu.eldarix.fazilet.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.eldarix.fazilet.CONSTANT;
import eu.eldarix.fazilet.dao.Hadis;
import eu.eldarix.fazilet.dao.MiladiHicri;
import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.dao.Yazi;

import java.util.ArrayList;
import java.util.List;

public class FaziletDBHelper extends SQLiteOpenHelper  {


    // Database Version
    private static final int DATABASE_VERSION = 6;

    // Database Name
    private static final String DATABASE_NAME = "fazilettakvimi.db";
    /**
     * volatile makes the instance written inside the synchronized block in getInstance visible to
     * threads that read it in the unlocked first check.
     */
    private static volatile FaziletDBHelper mInstance=null;

    /**
     * Opened once in the constructor and shared by all query methods; release() closes it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Column order follows the vakit schema in onCreate, with _id first.
     */
    private final String[] allColumns = { "_id", "tarih", "sehir_id", "imsak", "gunes", "sabah", "ISRAK",
            "ogle", "ikindi", "asani", "aksam", "yatsi", "isani", "kible" };
    private final String[] hadisCols = {"_id","hadis_tarihi", "hadis_icerik"};
    private final String[] yaziCols = {"_id","yazi_tarihi","yazi_baslik","yazi_icerik"};
    private final String[] miladiCols = {"_id","miladi_tarihi","hicri_tarih"};
    /**
     * cursorToSehir reads _id by position 0, and countSehirInUlke relies on index 4 being ulke_id.
     */
    private final String[] sehirCols = {"_id", "sehir_id","sehir_adi","ulke_adi","ulke_id"};


    /**
     * Calling getWritableDatabase here opens the file at once, so onCreate, onUpgrade or
     * onDowngrade runs inside the first getInstance call.
     */
    private FaziletDBHelper(Context ctx) {

            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);

            this.mDatabase = this.getWritableDatabase();

    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both passed the outer check from each building a helper.
     * ctx is used only for that first construction; later contexts are ignored.
     */
    public static FaziletDBHelper getInstance(Context ctx) {


        if (mInstance == null) {
            synchronized (FaziletDBHelper.class){
                // DatabaseHandler yoksa yeniden olusturur
                if (mInstance == null) {
                    mInstance = new FaziletDBHelper(ctx);
                }
            }

        }
        return mInstance;

    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        // isDefault and widget may be NULL and are not set by createSehir; only setDefault writes
        // isDefault.
        database.execSQL("create table sehir (_id integer primary key autoincrement, sehir_id text not null, sehir_adi text not null,ulke_adi text not null,ulke_id text not null,isDefault text,widget text);");
        database.execSQL("create table vakit(_id integer primary key autoincrement, tarih text not null, sehir_id text not null, imsak text not null,gunes text not null,sabah text not null,ISRAK text not null,ogle text not null,ikindi text not null,asani text not null,aksam text not null,yatsi text not null,isani text not null,kible text not null);");
        database.execSQL("create table hadis(_id integer primary key autoincrement, hadis_tarihi text not null, hadis_icerik text not null);");
        database.execSQL("create table yazi(_id integer primary key autoincrement, yazi_tarihi text not null, yazi_baslik text not null,yazi_icerik text not null);");
        database.execSQL("create table miladihicri(_id integer primary key autoincrement, miladi_tarihi text not null, hicri_tarih text not null);");


    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every schema change drops all tables, so raising DATABASE_VERSION removes all cities and
        // downloaded data, which must then be fetched again.
        db.execSQL("DROP TABLE IF EXISTS hadis");
        db.execSQL("DROP TABLE IF EXISTS miladihicri");
        db.execSQL("DROP TABLE IF EXISTS sehir");
        db.execSQL("DROP TABLE IF EXISTS vakit");
        db.execSQL("DROP TABLE IF EXISTS yazi");
        onCreate(db);

    }

    /**
     * This replaces SQLiteOpenHelper's default downgrade behaviour, which throws. A lower version
     * number therefore also resets the database instead of failing to open.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS hadis");
        db.execSQL("DROP TABLE IF EXISTS miladihicri");
        db.execSQL("DROP TABLE IF EXISTS sehir");
        db.execSQL("DROP TABLE IF EXISTS vakit");
        db.execSQL("DROP TABLE IF EXISTS yazi");
        onCreate(db);
    }

    /**
     * Clears the singleton after closing, so the next getInstance builds a new helper and reopens
     * the file.
     */
    public void release()
    {
        if (mInstance != null)
        {
            mDatabase.close();
            this.close();
            mInstance = null;
        }
    }
    public void deleteLastYear() {
        // The trailing '%' turns LIKE into a prefix match, so every vakit row whose tarih begins
        // with the value of CONSTANT.LAST_YEAR() is deleted, for all cities.
        mDatabase.delete("vakit", "tarih LIKE ?", new String[] {CONSTANT.LAST_YEAR()+"%"});
    }
    /**
     * The pair (sehir_id, tarih) acts as the key. LIKE with no wildcard in the argument behaves as
     * an equality test that ignores ASCII case.
     */
    public void createVakit(String tarih, String sehir_id, String imsak, String gunes, String sabah, String israk, String ogle, String ikindi, String asani, String aksam, String yatsi, String isani, String kible) {
        try {
            Cursor cursor = mDatabase.query("vakit", allColumns, "sehir_id LIKE ? AND tarih LIKE ?", new String[] {String.valueOf(sehir_id), String.valueOf(tarih)}, null, null, null);
            // An existing row is left as it is: the new times are dropped, not written over it.
            if (cursor != null && cursor.getCount() != 0) {
            } else {
                ContentValues values = new ContentValues();
                values.put("tarih", tarih);
                values.put("sehir_id", sehir_id);
                values.put("imsak", imsak);
                values.put("gunes", gunes);
                values.put("sabah", sabah);
                values.put("ISRAK", israk);
                values.put("ogle", ogle);
                values.put("ikindi", ikindi);
                values.put("asani", asani);
                values.put("aksam", aksam);
                values.put("yatsi", yatsi);
                values.put("isani", isani);
                values.put("kible", kible);
                mDatabase.insert("vakit", null, values);
            }
            // Exceptions are only logged, so a failed query or insert gives the caller no signal.
            cursor.close();
        }catch (RuntimeException e)
        {
            Log.v("Fazilet Takvimi","createVakit has got a RuntimeException: "+e.getMessage());
        }catch (Exception e)
        {
            Log.v("Fazilet Takvimi","createVakit has got an Exception: "+e.getMessage());
        }
    }


    /**
     * result stays 1 when the city is already stored. Otherwise it holds insert's row id, or -1 if
     * the insert failed.
     */
    public long createSehir(String id, String sehir,String ulke_adi, String ulke_id) {
        long result=1;
        if(!issetSehir(id)) {
            ContentValues cv = new ContentValues();
            cv.put("sehir_id", id);
            cv.put("sehir_adi", sehir);
            cv.put("ulke_adi", ulke_adi);
            cv.put("ulke_id", ulke_id);
            result=mDatabase.insert("sehir", null, cv);
        }
        Log.v("Fazilet Takvimi","createSehir: "+result);
        return result;
    }
    /**
     * Removing the city's time rows together with the city leaves no vakit rows for a sehir_id
     * that no longer exists.
     */
    public void deleteSehir(String id) {
        mDatabase.delete("sehir", "sehir_id LIKE ?", new String[] {String.valueOf(id)});
        mDatabase.delete("vakit", "sehir_id LIKE ?", new String[] {String.valueOf(id)});
    }

    public boolean isDefault(String id)
    {
        boolean isset = false;
        // A NULL isDefault never matches '1', so a newly created city is not default until
        // setDefault marks it.
        Cursor c = mDatabase.query("sehir", sehirCols, "sehir_id LIKE ? AND isDefault LIKE '1'", new String[] {String.valueOf(id)}, null, null, null);
        if (c.moveToFirst()) {
            isset = true;
        }
        c.close();
        return isset;
    }

    /**
     * Returns the first city flagged '1', or null when no city is flagged.
     */
    public Sehir getDefault()
    {
        Sehir sehir = null;
        try {
            Cursor c = mDatabase.query("sehir", sehirCols, "isDefault LIKE '1'", null, null, null, null);
            if (c.moveToFirst()) {
                sehir = cursorToSehir(c);
            }
            c.close();
        }catch (NullPointerException e)
        {
            Log.v("Fazilet Takvimi","NullPointerException: "+e.getCause());
        }
        return sehir;
    }

    /**
     * Clearing every row before setting the chosen one keeps at most one default. In the reverse
     * order the first update would clear the new default. If id matches no city, no city is
     * default afterwards.
     */
    public void setDefault(String id)
    {
        ContentValues cv = new ContentValues();
        cv.put("isDefault", "0");
        mDatabase.update("sehir",cv,null,null);
        ContentValues cv1 = new ContentValues();
        cv1.put("isDefault", "1");
        mDatabase.update("sehir",cv1,"sehir_id LIKE ?",new String[] {String.valueOf(id)});
    }

    public boolean issetSehir(String id) {
        boolean isset = false;
        Cursor c = mDatabase.query("sehir", sehirCols, "sehir_id LIKE ?", new String[] {String.valueOf(id)}, null, null, null);
        if (c.moveToFirst()) {
            isset = true;
        }
        c.close();
        return isset;
    }

    public Sehir getSehir(String id) {
        Sehir tmp = null;
        Cursor c = mDatabase.query("sehir", sehirCols, "sehir_id LIKE ?", new String[] {String.valueOf(id)}, null, null, null);
        if (c.moveToFirst()) {
            tmp = cursorToSehir(c);
        }
        c.close();
        return tmp;
    }

    public int countSehirInUlke(String ulke_id)
    {
        int count = 0;
        // COUNT on a NOT NULL column equals the row count. For example, three cities sharing one
        // ulke_id give 3.
        String colName = "COUNT("+sehirCols[4]+")";
        Cursor c = mDatabase.rawQuery("SELECT "+colName+" FROM sehir WHERE ulke_id LIKE ?",new String[] {String.valueOf(ulke_id)});
        if(c.moveToFirst())
            count = c.getInt(0);
        c.close();
        return count;
    }

    public ArrayList<Sehir> getSehirs() {
        // Ordering by _id returns cities in insertion order.
        Cursor c = mDatabase.query("sehir", sehirCols, null, null, null, null, "_id");
        ArrayList<Sehir> sehirs = new ArrayList<Sehir>();
        while (c.moveToNext()) {
            Sehir sehir = cursorToSehir(c);
            sehirs.add(sehir);
        }
        c.close();
        return sehirs;
    }

    /**
     * min() on a text column compares strings, so this is the smallest tarih in string order. When
     * the city has no rows, the aggregate still gives one row holding NULL, and null is returned.
     */
    public String getMinday(String location) {
        Cursor c = mDatabase.query("vakit", new String[] {"min(tarih)"}, "sehir_id LIKE ?", new String[] {String.valueOf(location)}, null, null, null);
        c.moveToFirst();
        String minday = c.getString(0);
        c.close();
        return minday;
    }
    /**
     * Same as getMinday, using max(): the largest tarih in string order, or null for a city with
     * no rows.
     */
    public String getMaxday(String location) {
        Cursor c = mDatabase.query("vakit", new String[] {"max(tarih)"}, "sehir_id LIKE ?", new String[] {String.valueOf(location)}, null, null, null);
        c.moveToFirst();
        String max = c.getString(0);
        c.close();
        return max;
    }

    /**
     * ulke_id and the default flag are not copied into the Sehir.
     */
    private Sehir cursorToSehir(Cursor cursor) {
        Sehir sehir = new Sehir();
        sehir.setId(cursor.getLong(0));
        sehir.setSehir_id(cursor.getString(cursor.getColumnIndex("sehir_id")));
        sehir.setSehir_adi(cursor.getString(cursor.getColumnIndex("sehir_adi")));
        sehir.setUlke_adi(cursor.getString(cursor.getColumnIndex("ulke_adi")));
        return sehir;
    }

    /**
     * Picks the date column from the table name, and any other name falls back to tarih. For
     * example, isEmpty("hadis", y) counts hadis rows whose hadis_tarihi starts with y and returns
     * true when that count is 0.
     */
    public boolean isEmpty(String table, String year)
    {
        boolean empty;
        String col = "tarih";
        if(table.equals("hadis"))
            col = "hadis_tarihi";
        else if(table.equals("miladihicri"))
            col = "miladi_tarihi";
        else if(table.equals("yazi"))
            col = "yazi_tarihi";
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM "+table+" WHERE "+col+" LIKE ?", new String[] {year+"%"});
        // COUNT(*) always yields one row, so the counted value decides
        if(cursor.moveToFirst() && cursor.getInt(0)>0)
            empty = false;
        else
            empty = true;
        cursor.close();
        return empty;
    }
    /**
     * Stores at most one entry per hadis_tarihi; a second call for the same date is ignored.
     */
    public void createHadis(String hadisTarihi, String hadisIcerik) {
        try {
            Cursor cursor = mDatabase.query("hadis", hadisCols, "hadis_tarihi LIKE ?", new String[] {String.valueOf(hadisTarihi)}, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {

            } else {
                ContentValues values = new ContentValues();
                values.put("hadis_tarihi", hadisTarihi);
                values.put("hadis_icerik", hadisIcerik);
                mDatabase.insert("hadis", null, values);
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.v("Fazilet Takvimi","createHadis RuntimeException: "+e.getMessage());
        }catch (Exception e) {
            Log.v("Fazilet Takvimi","createHadis Exception: "+e.getMessage());
        }

    }

    /**
     * Returns the first row for that date, or null.
     */
    public Hadis getHadis(String tarih) {
        Hadis tmp = null;
        Cursor cursor = mDatabase.query("hadis", hadisCols,"hadis_tarihi LIKE ?", new String[] {String.valueOf(tarih)}, null, null, null);
        if(cursor.moveToFirst())
        {
            tmp = cursorToHadis(cursor);
        }
        cursor.close();
        return tmp;
    }

    public List<Hadis> getAllHadis() {
        List<Hadis> list = new ArrayList<Hadis>();

        Cursor cursor = mDatabase.query("hadis", hadisCols,
                null, null, null, null, null);

        // On an empty table moveToFirst fails and isAfterLast is true, so the loop never runs and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Hadis hadis = cursorToHadis(cursor);
            list.add(hadis);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    private Hadis cursorToHadis(Cursor cursor) {
        Hadis hadis = new Hadis();
        hadis.setId(cursor.getLong(0));
        hadis.setHadis_icerik(cursor.getString(cursor.getColumnIndex("hadis_icerik")));
        hadis.setHadis_tarihi(cursor.getString(cursor.getColumnIndex("hadis_tarihi")));
        return hadis;
    }

    /**
     * Deletes by date, so every row with that hadis_tarihi goes, not just the object passed in.
     */
    public void deleteHadis(Hadis hadis) {
        mDatabase.delete("hadis", "hadis_tarihi LIKE ?", new String[] {String.valueOf(hadis.getHadis_tarihi())});
    }
    public void deleteHadisLastYear() {
        mDatabase.delete("hadis", "hadis_tarihi LIKE ?", new String[] {CONSTANT.LAST_YEAR()+"%"});
    }
    /**
     * Stores at most one mapping per miladi_tarihi; later calls for a stored date change nothing.
     */
    public void createMiladiHicri(String miladiTarihi, String hicriTarihi) {
        Log.v("Fazilet Takvimi","createMiladiHicri("+miladiTarihi+","+hicriTarihi+")");
        try {
            Cursor cursor = mDatabase.query("miladihicri", miladiCols, "miladi_tarihi LIKE ?", new String[] {String.valueOf(miladiTarihi)}, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
            } else {
                ContentValues values = new ContentValues();
                values.put("miladi_tarihi", miladiTarihi);
                values.put("hicri_tarih", hicriTarihi);
                mDatabase.insert("miladihicri", null, values);
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.v("Fazilet Takvimi","createMiladiHicri RuntimeException: "+e.getMessage());
        }catch (Exception e) {
            Log.v("Fazilet Takvimi","createMiladiHicri Exception: "+e.getMessage());
        }

    }

    /**
     * Returns null when no mapping exists for the given date.
     */
    public MiladiHicri getHicriTarihi(String miladiTarihi) {
            Cursor cursor = mDatabase.query("miladihicri", miladiCols, "miladi_tarihi LIKE ?", new String[] {String.valueOf(miladiTarihi)}, null, null, null);
            MiladiHicri newMiladiHicri = null;
            if (cursor != null && cursor.moveToFirst()) {
                newMiladiHicri = cursorToMiladiHicri(cursor);
            }
            cursor.close();
            return newMiladiHicri;


    }

    /**
     * Keys on the date string, so every row with that miladi_tarihi is removed.
     */
    public void deleteMiladiHicri(MiladiHicri miladiHicri) {
        mDatabase.delete("miladihicri", "miladi_tarihi LIKE ?", new String[] {String.valueOf(miladiHicri.getMiladi_tarih())});
    }
    public void deleteMiladiLastYear() {
        mDatabase.delete("miladihicri", "miladi_tarihi LIKE ?", new String[] {CONSTANT.LAST_YEAR()+"%"});
    }
    public List<MiladiHicri> getAllMiladiHicri() {
        List<MiladiHicri> list = new ArrayList<MiladiHicri>();
        Cursor cursor = mDatabase.query("miladihicri", miladiCols,
                null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MiladiHicri miladiHicri = cursorToMiladiHicri(cursor);
            list.add(miladiHicri);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    private MiladiHicri cursorToMiladiHicri(Cursor cursor) {
        MiladiHicri miladiHicri = new MiladiHicri();
        miladiHicri.setId(cursor.getLong(0));
        miladiHicri.setMiladi_tarih(cursor.getString(cursor.getColumnIndex("miladi_tarihi")));
        miladiHicri.setHicri_tarih(cursor.getString(cursor.getColumnIndex("hicri_tarih")));
        return miladiHicri;
    }

    /**
     * One entry per yazi_tarihi; a repeat date leaves the stored title and text unchanged.
     */
    public void createYazi(String yaziTarihi, String yaziBaslik, String yaziIcerik) {
        try {
            Cursor cursor = mDatabase.query("yazi", yaziCols, "yazi_tarihi LIKE ?", new String[] {String.valueOf(yaziTarihi)}, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {

            } else {
                ContentValues values = new ContentValues();
                values.put("yazi_tarihi", yaziTarihi);
                values.put("yazi_baslik", yaziBaslik);
                values.put("yazi_icerik", yaziIcerik);
                mDatabase.insert("yazi", null, values);
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.v("Fazilet Takvimi","createYazi RuntimeException: "+e.getMessage());
        }catch (Exception e) {
            Log.v("Fazilet Takvimi","createYazi Exception: "+e.getMessage());
        }
    }

    public Yazi getYazi(String tarih) {
        Yazi tmp = null;
        Cursor cursor = mDatabase.query("yazi", yaziCols,"yazi_tarihi LIKE ?", new String[] {String.valueOf(tarih)}, null, null, null);
        if(cursor.moveToFirst())
        {
            tmp = cursorToYazi(cursor);
        }
        cursor.close();
        return tmp;
    }

    public void deleteYazi(Yazi yazi) {
        long id = yazi.getId();
        // Deletes by _id, unlike deleteHadis, which deletes by date, so the Yazi passed in must
        // carry the id it was read with.
        mDatabase.delete("yazi", "_id="+id, null);
    }
    public void deleteYaziLastYear() {
        mDatabase.delete("yazi", "yazi_tarihi LIKE ?", new String[] {CONSTANT.LAST_YEAR()+"%"});
    }

    public List<Yazi> getAllYazilar() {
        List<Yazi> list = new ArrayList<Yazi>();

        Cursor cursor = mDatabase.query("yazi", yaziCols,
                null, null, null, null, null);

        // Same empty-safe loop as getAllHadis.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Yazi yazi = cursorToYazi(cursor);
            list.add(yazi);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * _id is read by position, which relies on yaziCols listing it first.
     */
    private Yazi cursorToYazi(Cursor cursor) {
        Yazi yazi = new Yazi();
        yazi.setId(cursor.getLong(0));
        yazi.setYazi_tarihi(cursor.getString(cursor.getColumnIndex("yazi_tarihi")));
        yazi.setYazi_baslik(cursor.getString(cursor.getColumnIndex("yazi_baslik")));
        yazi.setYazi_icerik(cursor.getString(cursor.getColumnIndex("yazi_icerik")));
        return yazi;
    }


}
