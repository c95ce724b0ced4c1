/*
 * Static logging front end over android.util.Log, grouped by DpsLogCategory: every method first
 * checks its category and does nothing when it is disabled, otherwise it writes under the
 * category's tag. Messages come from String.format in the US locale, and a format failure is
 * logged as the exception's text instead of being thrown. Any UnknownHostException passed in is
 * wrapped in DpsUnknownHostException before it reaches Log. The toast method also shows the
 * message on screen through the application context.
 */
package com.cytaza.android2.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.model.Entity;

import java.net.UnknownHostException;
import java.util.Locale;

public final class DpsLog {
    public static void d(DpsLogCategory category, String formatString, Object ... formatStringArgs) {
       if (category.isEnabled()) {
       }
    }

    public static void d(DpsLogCategory category, Throwable throwable) {
        if (category.isEnabled()) {
        }
    }
    
    public static void e(DpsLogCategory category, Throwable throwable, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
            // Log drops the stack trace of any throwable whose cause chain contains an
            // UnknownHostException; the wrapper reports no cause, so the trace is still written.
            if (throwable instanceof UnknownHostException) {
                Log.e(category.getTag(), createFormattedString(formatString, formatStringArgs), new DpsUnknownHostException((UnknownHostException) throwable));
            } else {
                Log.e(category.getTag(), createFormattedString(formatString, formatStringArgs), throwable);
            }
        }
    }

    public static void e(DpsLogCategory category, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
            Log.e(category.getTag(), createFormattedString(formatString, formatStringArgs));           
        }
    }

    public static void e(DpsLogCategory category, Throwable throwable) {
        if (category.isEnabled()) {
            if (throwable instanceof UnknownHostException) {
                // With no message supplied, an empty string is logged alongside the throwable.
                Log.e(category.getTag(), "", new DpsUnknownHostException((UnknownHostException) throwable));
            } else {
                Log.e(category.getTag(), "", throwable);
            }
        }
    }

    public static void i(DpsLogCategory category, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
            Log.i(category.getTag(), createFormattedString(formatString, formatStringArgs));  
        }
    }

    public static void v(DpsLogCategory category, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
        }
    }

    public static void w(DpsLogCategory category, Throwable throwable, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
            if (throwable instanceof UnknownHostException) {
                Log.w(category.getTag(), createFormattedString(formatString, formatStringArgs), new DpsUnknownHostException((UnknownHostException) throwable));
            } else {
                Log.w(category.getTag(), createFormattedString(formatString, formatStringArgs), throwable);
            }
        }
    }
    
    public static void w(DpsLogCategory category, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(formatString, formatStringArgs));           
        }        
    }

    public static void w(DpsLogCategory category, Throwable throwable) {
        if (category.isEnabled()) {
            if (throwable instanceof UnknownHostException) {
                // This overload of Log.w takes only a tag and a throwable, so no message text is
                // written.
                Log.w(category.getTag(), (new DpsUnknownHostException((UnknownHostException) throwable)));
            } else {
                Log.w(category.getTag(), throwable);
            }
        }
    }

    /**
     * Log.wtf reports a condition that should never happen and, depending on system settings, can
     * end the process.
     */
    public static void wtf(DpsLogCategory category, Throwable throwable, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
            if (throwable instanceof UnknownHostException) {
                Log.wtf(category.getTag(), createFormattedString(formatString, formatStringArgs), new DpsUnknownHostException((UnknownHostException) throwable));
            } else {
                Log.wtf(category.getTag(), createFormattedString(formatString, formatStringArgs), throwable);
            }
        }
    }
    
    public static void wtf(DpsLogCategory category, String formatString, Object ... formatStringArgs) {
        if (category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(formatString, formatStringArgs));           
        }
    }

    
    public static void toast(DpsLogCategory category, String formatString, Object ... formatStringArgs) {
        // Unlike the other methods, toast accepts a null category and then does nothing.
        if ((category != null) && category.isEnabled()) {

            String stringToLog = null;
            if (formatString != null) {
                stringToLog = createFormattedString(formatString, formatStringArgs);
            }

            // always log it for toast
            Log.w(category.getTag(), stringToLog);

            // only show a toast when there is a message
            if (stringToLog != null) {
                // Toast.makeText and show need a thread with a Looper, normally the main thread,
                // so callers on other threads fail here.
                Toast.makeText(MainApplication.getAppContext(), stringToLog,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private static String createFormattedString(String formatString, Object ... formatStringArgs) {
        String formattedString;
        try{
            // Locale.US keeps number formatting fixed across devices, so %.2f of 1.5 gives 1.50,
            // never 1,50. A bad pattern such as %d with a String argument, or a null format
            // string, throws and lands in the catch.
            formattedString = String.format(Locale.US, formatString, formatStringArgs);
        } catch (Exception e) {
            formattedString = e.toString();
        }
        
        return formattedString;
    }
 
    /**
     * Private constructor: the class only offers static methods and is never instantiated.
     */
    private DpsLog() {}

    /**
     * Helper method to get the name of an entity - used for logging.
     * Falls back to the entity id when there is no name.
     */
	public static String getName(Entity<?> entity) {
		return (entity.getName() != null) ? entity.getName() : entity.getEntityId();
	}
}
