/*
 * Loads key=value settings from a text file in the external storage root into an in-memory map.
 * loadBackdoorFile() reads the file at most once per instance. It splits each line at its first
 * '=' using the two private helpers and stores lower-cased keys with trimmed values. A missing
 * file leaves the map empty, and a read error keeps whatever lines were already stored and only
 * prints a stack trace.
 */
package com.cytaza.android2.utils;

import android.os.Environment;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility to interface with the JupiterBackdoor file.  This is a text file on external storage
 * holding key=value settings.
 */
@Singleton
public class BackdoorUtils
{
    /**
     * Computed once, when the class loads, from the external storage directory at that moment.
     */
    private static final String BACKDOOR_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separatorChar + "jupiterBackdoor.txt";

    @Inject
    public BackdoorUtils()
    {

    }

    /**
     * Key-value pairs for the backdoor settings
     */
    private Map<String, String> _settings = new HashMap<String, String>();
    /**
     * Set before the file is read, so a missing or unreadable file is never retried by later calls
     * on this instance.
     */
    private AtomicBoolean _isLoaded = new AtomicBoolean(false);
    
    /**
     * Loads the backdoor file to memory, only on the first call.
     */
    public synchronized void loadBackdoorFile()
    {
        if (_isLoaded.compareAndSet(false, true))
        {
            try
            {
                File backdoorFile = new File(BACKDOOR_FILE_PATH);
                // No file means no settings, and the call still counts as the one load.
                if(backdoorFile.exists())
                {
                    FileReader filereader = new FileReader(backdoorFile);
                    BufferedReader br = new BufferedReader(filereader);
                    
                    try{
                        String line = br.readLine();
                        
                        while( line != null) {
                            
                            String key = getKeyFromLineEntry(line);
                            String value = getValueFromLineEntry(line);
                            
                            if( key != null && value != null )
                            {
                                // Keys are stored lower-cased, and later lines overwrite earlier
                                // ones with the same key. A line " Foo = bar " stores foo -> bar,
                                // and "a=b=c" stores a -> b=c because only the first '=' splits
                                // the line.
                                _settings.put(key.toLowerCase(), value);
                                
                                DpsLog.d(DpsLogCategory.BACKDOOR, key + " : " + value);
                            }
                            line = br.readLine();
                        }
                    }
                    catch(IOException e){
                        e.printStackTrace();
                    }
                    finally {
                        // Closing the BufferedReader also closes the FileReader it wraps.
                        br.close();
                    }
                    
                }
            }
            catch (FileNotFoundException e)
            {
               e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
        } 
    }
    
    /**
     * Gets the key from the line entry in the file
     * @param input a line of the file
     * @return The key from the line entry, which is the contents before the '='
     */
    private String getKeyFromLineEntry(final String input)
    {
        int delimeterIndex = input.indexOf("=");
        
        // A line with no '=' gives null here and in getValueFromLineEntry, so the loader skips it.
        if( delimeterIndex > -1)
        {
            return input.substring(0, delimeterIndex).trim();
        }
        else
        {
            return null;
        }
    }
    
    private String getValueFromLineEntry(final String input)
    {
        int delimeterIndex = input.indexOf("=");
        
        if( delimeterIndex > -1 && delimeterIndex < input.length())
        {
            // A line ending in '=' gives an empty string, which is non-null, so its key is stored
            // with an empty value.
            return input.substring(delimeterIndex + 1).trim();
        }
        else
        {
            return null;
        }
    }
}
