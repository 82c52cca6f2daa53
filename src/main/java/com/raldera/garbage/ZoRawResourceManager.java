/*
 * Lazily created singleton that reads a raw resource, looked up by its name, into one string;
 * ZoAlarmReceiver uses it for the city exceptions JSON.
 */
package com.raldera.garbage;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ZoRawResourceManager {

    private static ZoRawResourceManager resourceManager;
    private final Context context;
    private final Resources resources;

    private ZoRawResourceManager(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * The Context passed on the first call is kept for the rest of the process; later calls return
     * that instance and ignore their argument.
     */
    public static ZoRawResourceManager getResourceManager(Context context) {
        if (resourceManager == null)
            resourceManager = new ZoRawResourceManager(context);

        return resourceManager;
    }

    public String getJSONFromRawResources(String resourceName) {
        int rawId    = resources.getIdentifier(resourceName, "raw", context.getPackageName());
        InputStream is  = resources.openRawResource(rawId);
        String        str;
        StringBuilder buf = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // readLine drops line terminators, so lines are joined with no newline; for JSON this
            // only removes whitespace. An IOException returns null instead of a partial string.
            while ((str = reader.readLine()) != null)
                buf.append(str);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return buf.toString();
    }
}
