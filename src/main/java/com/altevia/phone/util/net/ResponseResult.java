/*
 * Holds a server response's code and body, and lazily parses the body from JSON into a map that is
 * cached on first use. toMap, getMap and getKeys share this cache. With no body, a zero code gives
 * an empty map. A non-zero code leaves the map null, and getKeys then returns an empty list.
 */
package com.altevia.phone.util.net;

import com.altevia.phone.util.MLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ResponseResult {

    public int code;
    public String result;
    public byte[] resultBytes;
    private Map<String,Object> map;

    public ResponseResult(){
        // Zero is the success value, which doFeedback tests for.
        code = 0;
        map = null;
    }

    public Map<String,Object> toMap(){
        if(map==null) {
            MLog.d("-----------toMap-------------");
            MLog.d("-----------ResponseResult.result"+":"+result);
            if (result != null) {
                map = HttpDataWrap.getMapForJson(result);
            }else{
                // Without a body, success yields an empty map, but failure stays null and is
                // retried on every later call.
                if(this.code ==0)
                    map= new TreeMap<String,Object>();
            }
        }
        return map;
    }
    
    public List<String> getKeys() {
    	
    	List<String> list = new ArrayList<String>();
    	// toMap checks the cache itself, so this guard only skips the call.
    	if(map==null) map = toMap();
    	if(map!=null) MLog.d(map.toString());
    	else MLog.d("map is null");
        if(map!=null) {
            Iterator<String> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                list.add(keys.next());
            }
        }

    	return list;
    }


    public Map<String,Object> getMap() {
        if(map==null) map = toMap();
        return map;
    }

}
