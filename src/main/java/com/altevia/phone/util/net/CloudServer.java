/*
 * Fetches server-side settings once, when the object is built: onConnectToServer requests the
 * check URL, retries on the backup host if no bytes come back, and parses a non-empty reply from
 * JSON into the map that getCloudSettings returns.
 */
package com.altevia.phone.util.net;

import com.altevia.phone.util.StringUtil;
import com.altevia.phone.util.Urls;

import java.util.HashMap;
import java.util.Map;

public class CloudServer {

    /**
     * Starts as an empty map, so if both requests fail or the reply is empty, callers get an empty
     * map.
     */
    Map<String,Object> gCloudSettings=new HashMap<String,Object>();

    public CloudServer(){
    	
    	onConnectToServer();

    }

    public void setCloudSettings(Map<String,Object> value) {
    	gCloudSettings = value;
    }
    
    public void onConnectToServer() {
        byte[] ret = HttpDataClient.get(Urls.Check(), true);
        if(ret==null){
            // Retry on the backup host, fall back to the default host if that fails too
            Urls.switchHost(Urls.HostType.Backup);
            ret = HttpDataClient.get(Urls.Check(),true);
            // If the backup also fails, the default host is restored for later requests, and the
            // settings are left unchanged.
            if(ret==null)
                Urls.switchHost(Urls.HostType.Default);
        }

        if (!StringUtil.isEmpty(ret)) {
            Map<String, Object> data = HttpDataWrap.getMapForJson(new String(ret));
            setCloudSettings(data);
        }
    }
    
    public Map<String,Object> getCloudSettings(){
    	return gCloudSettings;
    }
}
