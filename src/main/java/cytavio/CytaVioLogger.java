/*
 * A lazily created singleton writes messages to Android Log under the tag "CytaVio", prefixed with
 * a millisecond timestamp, the level name and the caller object's class name, and filters them by
 * a numeric level.
 */
package cytavio;

import android.util.Log;

import java.text.SimpleDateFormat;

public class CytaVioLogger {
    public static CytaVioLogger instance;

    /**
     * Runs from 0 (debug) to 3 (error); a method logs only when level is at or below its own rank,
     * so the default of 3 shows errors only.
     */
    public int level = 3;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized CytaVioLogger getInstance() {
        if(instance == null) {
            instance = new CytaVioLogger();
        }

        return instance;
    }

    public void debug(Object object, String msg) {
        if(this.level <= 0) {
            // object must be non-null, since its class name is read.
            Log.d("CytaVio", this.dateFormat.format(System.currentTimeMillis()) + " DEBUG [" + object.getClass().getName() + "] " + msg);
        }

    }

    public void info(Object object, String msg) {
        if(this.level <= 1) {
            Log.i("CytaVio", this.dateFormat.format(System.currentTimeMillis()) + " INFO [" + object.getClass().getName() + "] " + msg);
        }

    }

    public void warn(Object object, String msg) {
        if(this.level <= 2) {
            Log.w("CytaVio", this.dateFormat.format(System.currentTimeMillis()) + " WARN [" + object.getClass().getName() + "] " + msg);
        }

    }

    public void error(Object object, String msg) {
        if(this.level <= 3) {
            Log.e("CytaVio", this.dateFormat.format(System.currentTimeMillis()) + " ERROR [" + object.getClass().getName() + "] " + msg);
        }

    }
}
