/*
 * Two storage helpers: one asks the media scanner by broadcast to index a single file, the other
 * reports whether external storage is mounted.
 */
package com.baidu.cloud.gallery.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

public class ImageFile {
    public static void fileScan(Context context, String fName) { 
        String uriString = "file://" + fName;
        
        // Avoid being interpreted as part of a query or fragment
        // when being scanned
        uriString = uriString.replaceAll("%", "%25");
        // '%' is escaped first so the "%23" and "%20" added next aren't escaped again; "a b#.jpg"
        // becomes "a%20b%23.jpg".
        uriString = uriString.replaceAll("#", "%23");
        uriString = uriString.replaceAll(" ", "%20");
        
        Uri data = Uri.parse(uriString); 
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data)); 
    }  
    
    public static boolean isSdcardExist() {
        // Only MEDIA_MOUNTED counts; read-only media returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    
}
