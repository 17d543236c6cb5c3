/*
 * Reads the device's /etc/hosts line by line and logs every line. Each line containing a fixed
 * substring is reported as a statistics event named "host", with the whole line as its value. An
 * IOException is printed and ends the scan, and the file stream is closed in the finally block.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class HostsUtil {
	public static void readHosts(Context context){
		FileInputStream fis = null;  
        DataInputStream dis = null;  
        BufferedReader br = null;  
        try {  
        	String s = "";
            fis = new FileInputStream("/etc/hosts");  
            dis = new DataInputStream(fis);  
            br = new BufferedReader(new InputStreamReader(dis));  
            // readLine returns null at end of file, which ends the loop.
            while ((s = br.readLine()) != null) {  
            	Log.d("sina", s);
            	if(s.contains("baidu")){
            		StatisticUtil.onEvent(context,"host",s);
            	}
            } 
          } catch (IOException e) {  
              e.printStackTrace();  
          } finally {  
            try {  
              if (fis != null) {  
                fis.close();  
              }  
            } catch (IOException e) {  
              e.printStackTrace();  
            }  
          }  
      } 
}
