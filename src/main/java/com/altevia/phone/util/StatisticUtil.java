/*
 * Wraps the MobclickAgent analytics calls and holds the event IDs and attribute names shared by
 * the statistics code. initChannel derives the platform ID from the app channel and configures the
 * analytics channel and debug mode. The onEvent and onEventValue overloads send events with
 * optional attributes or a numeric value and log each one through MLog.
 */
package com.altevia.phone.util;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticUtil {
	public static final String EventIdRootStart = "RootBegan"; // Root起始
	public static final String EventIdRootResult = "RootResult"; // Root结果
	public static final String EventIdFlashStart="FlashBegan";
	public static final String EventIdFlashResult="FlashResult";
	public static final String EventIdRmRootStart="RemoveRootBegan";
	public static final String EventIdRmRootResult="RemoveRootResult";
	
	public static final String EventArgResultName = "Result"; // 结果名
	public static final String EventArgResultSucceed = "SUCCEED"; // 成功
	public static final String EventArgResultFAILED = "FAILED"; // 失败
	public static final String EventArgResultSucceedScript="SUCCEED_SCRIPT";//成功的脚本名称
	
	/**
	 * The channel has the form "<id>_<info>": "2345_store" yields "2345", sets the analytics
	 * channel to the full string and forces debug off.
	 */
	public static String initChannel(Context context){
		String strChannel= UtilBase.getChannel(context);
		
		//channel格式为 渠道id_其他信息
		String[] strArrParts=strChannel.split("_");
		MLog.d("-----------channel:"+strChannel);
		String platformid="";
		// A channel without an underscore, including an empty one, gives a single part, so the
		// default channel "1000_official" and platform "1000" are used.
		if(strArrParts.length<2){
			//并未修改下载包内的channel信息，使用默认渠道
			AnalyticsConfig.setChannel("1000_official");
			platformid="1000";
		}else{
			AnalyticsConfig.setChannel(strChannel);
			Settings.Debug=false;
			platformid=strChannel.split("_")[0];
		}
		// Applies whatever Settings.Debug is after the branch above.
		MobclickAgent.setDebugMode(Settings.Debug);
		
		return platformid;
	}

	public static void onEvent(Context context, String eventID,Map<String,String> values) {
		
		// A null map sends the event with no attributes.
		if(values==null){
			MobclickAgent.onEvent(context, eventID);
		}else{
			MobclickAgent.onEvent(context, eventID, values);
		}
		MLog.d("----"+"OnEvent{ eventID:" 
			+ eventID + " , value:"
			+ (values!=null?values.toString():"") + "}"
		);
	}

	public static void onEvent(Context context, String eventID,String key,String value) {
		Map<String,String> values=new HashMap<String, String>();
		values.put(key, value);
		onEvent(context, eventID,values);
	}

	public static void onEventValue(Context context, String eventID,String key,String value,int duration) {
		Map<String,String> values=new HashMap<String, String>();
		values.put(key, value);
		onEventValue(context, eventID,values,duration);
	}

	/**
	 * The duration is the event's numeric value: send passes 1 or 0, and sendRootScriptInfo passes
	 * milliseconds.
	 */
	public static void onEventValue(Context context, String eventID,Map<String,String> values,int duration) {
		if(values==null){
			// A null map is replaced, so MobclickAgent always receives a map.
			values=new HashMap<String, String>();
		}
		MobclickAgent.onEventValue(context, eventID, values, duration);
		MLog.d("---- "+ "OnEvent{ eventID:" 
			+ eventID + " , value:"
			+ (values!=null?values.toString():"") + "}"+"  duration:"+duration
		);
	}

}
