/*
 * Keeps one static partial wake lock. acquire makes and takes a new lock only when none is held.
 * release releases a held lock and always drops the reference, so the next acquire starts fresh.
 */
package eu.eldarix.fazilet;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLock {
    private static android.os.PowerManager.WakeLock wakeLock;
	
    public static void acquire(Context context) {
    	if(wakeLock == null || !wakeLock.isHeld()){
    		PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Fazilet Takvimi WakeLock");
    		wakeLock.acquire();
    		Log.v("Fazilet Takvimi", "WakeLock.acquire() successly");
    	}
    }
    
    public static void release() {
    	if(wakeLock != null && wakeLock.isHeld()){
    		Log.v("Fazilet Takvimi", "WakeLock.release() successly");
    		wakeLock.release();
    	}
    	Log.v("Fazilet Takvimi", "WakeLock.release() null");
    	// Cleared even when nothing was held, so acquire always makes a new lock afterwards.
    	wakeLock = null;
    }  
}
