package eu.eldarix.fazilet;

import android.app.Application;
import android.content.Context;

import com.devspark.appmsg.AppMsg;

import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.helper.FaziletDBHelper;

import java.util.GregorianCalendar;

/**
 * <p>
 * Application daki bazi nesnelerinin başlatıldığı yerdir.
 * </p>
 * 
 * 
 */
public class FaziletApplication extends Application {
    
    AppMsg appMsg;
    
    /**
     * onCreate metodu sistemin anlık sınıfları ve nesnleri devreye soktugu kısımdır.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        setDbHelper(FaziletDBHelper.getInstance(this));
        
        VARIABLE.context = getApplicationContext();
        VARIABLE.application = this;
        
        if (VARIABLE.settings == null) {
            VARIABLE.settings = getSharedPreferences("settingsFile", Context.MODE_PRIVATE);
        }
        
        VARIABLE.today = new Schedule(new GregorianCalendar(), "FaziletApplication");
        
        Sehir location = VARIABLE.faziletDBHelper.getDefault();
        if (location != null) {
            setPages(location.getSehir_id());
        }
    }
    
    /**
     * 
     * @param dbHelper Veritabanı nesnesi.
     */
    public static void setDbHelper(FaziletDBHelper dbHelper) {
        VARIABLE.faziletDBHelper = dbHelper;
    }
    
    /**
     * bu metod seçili şehir için veritabanındaki en erken ve en geç günleri bulur.
     * 
     * @param location [String] şehir_id.
     */
    public void setPages(String location) {
        VARIABLE.minDay = VARIABLE.faziletDBHelper.getMinday(location);
        VARIABLE.maxDay = VARIABLE.faziletDBHelper.getMaxday(location);
    }
    
    /**
     * bu metot parametre olarak bir string mesajı alıp uyarı olarak gösterir.
     * 
     * @param msj ekranda gösterilecek mesaj.
     */
    public void doWarning(String msj) {
        appMsg = AppMsg.makeText(VARIABLE.mainActivity, msj, AppMsg.STYLE_ALERT);
        appMsg.show();
    }
    
    /**
     * bu metot parametre olarak bir string mesajı alıp bilgi olarak gösterir.
     * 
     * @param msj ekranda gösterilecek mesaj.
     */
    public void doInfo(String msj) {
        appMsg = AppMsg.makeText(VARIABLE.mainActivity, msj, AppMsg.STYLE_INFO);
        appMsg.show();
    }
    
    /**
     * bu metot daha önce gösterilen mesajın gizler.
     */
    public void hideMsg() {
        if (appMsg != null && appMsg.isShowing()) {
            appMsg.cancel();
        }
    }
    
}
