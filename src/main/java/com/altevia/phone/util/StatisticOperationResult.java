/*
 * Collects timing, device identity and per-script outcomes for a root or flash run, and reports
 * them in two ways: as an analytics event through StatisticUtil, and, for root and flash result
 * events, as an HTTP report. While scripts run, callers fill the run fields and call
 * onScriptBegin/onScriptEnd and addSuccessScriptInfo/addFailedScriptInfo, then call send with the
 * event ID and the result string. getData builds the shared attribute map and prefers values set
 * on this object over device properties read through propertysreader. sendRootScriptInfo reads the
 * same two caches to send one event per script, with its outcome and elapsed milliseconds.
 */
package com.altevia.phone.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.altevia.phone.util.net.HttpDataClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class StatisticOperationResult {
	private long startTime; // 开始时间 StartTime
	private long endTime; // 结束时间，duration=（endTime-startTime）
	private String imei=null; // IMEI
	private String modelId=null; // 型号ID
	private String androidVersion=null; // 安卓版本号
	private String errotCode=null; // 错误代码 ErroCode
	private String result=null; // 执行结果 Result
	private String deviceId=null;
	private String manufacturer=null;
	private String succeedScriptName=null;
	
	/**
	 * Maps each script name to SUCCEED or FAILED; a later add for the same name replaces the
	 * earlier outcome, so each script is reported once.
	 */
	private Map<String,String> scriptInfoCacheMap=new HashMap<String,String>();
	/**
	 * Holds a script's System.nanoTime() start stamp until onScriptEnd replaces it with the
	 * elapsed nanoseconds.
	 */
	private Map<String,Long> scriptDurationCacheMap=new HashMap<String,Long>();
	private String brand=null;
	/**
	 * Extra attributes merged into the event map in send; they overwrite any entry getData
	 * produced under the same key.
	 */
	private  Map<String,String> otherParams=new HashMap<String,String>();
	
	public String getSucceedScriptName() {
		return succeedScriptName;
	}

	public void setSucceedScriptName(String succeedScriptName) {
		this.succeedScriptName = succeedScriptName;
	}

	public String getModel(){
		return modelId;
	}
	public void setModel(String model){
		this.modelId=model;
	}
	public String getDeviceId(){
		return deviceId;
	}
	public void setDeviceId(String deviceId){
		this.deviceId=deviceId;
	}
	public String getBrand(){
		return brand;
	}
	public void setBrand(String brand){
		this.brand=brand;
	}
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	/**
	 * Reads and writes the same modelId field as getModel/setModel.
	 */
	public String getModle() {
		return modelId;
	}
	public void setModle(String modle) {
		this.modelId = modle;
	}
	public String getAndroidVersion() {
		return androidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public String getErrotCode() {
		return errotCode;
	}
	public void setErrotCode(String errotCode) {
		this.errotCode = errotCode;
	}
	/**
	 * strResult must be non-null, since equals is called on it; it also becomes this.result
	 * through getData.
	 */
	public void send(Context context,String eventID,String strResult) {
		Map<String,String> values=getData(strResult);
		//增加输入的参数
		if(otherParams.size()>0){
			values.putAll(otherParams);
		}
		int intResult=0;
		// Only the exact SUCCEED string counts as success; any other value, including FAILED,
		// gives 0.
		if(strResult.equals(StatisticUtil.EventArgResultSucceed)){
			intResult=1;
		}
		
		//遍历所有脚本的执行成功失败情况
		StringBuffer failedScripts=new StringBuffer("");
		
		
		Iterator<String> iterScriptName=scriptInfoCacheMap.keySet().iterator();
		while(iterScriptName.hasNext()){
			String scriptName=iterScriptName.next();
			// When several scripts succeeded, each overwrites SUCCEED_SCRIPT, so the entry left is
			// the last in HashMap iteration order; failed names are joined with "|", e.g. a then b
			// gives "a|b".
			if(this.scriptInfoCacheMap.get(scriptName).equals(StatisticUtil.EventArgResultSucceed)){
				values.put(StatisticUtil.EventArgResultSucceedScript, scriptName);
			}else{
				 if(failedScripts.length()!=0){
					failedScripts.append("|");
				 }
				failedScripts.append(scriptName);
			}
		}
		// intResult (1 or 0) is passed as the numeric event value.
		StatisticUtil.onEventValue(context, eventID, values, intResult);
		
		//将结果上报到统计服务器
		if(eventID.equals(StatisticUtil.EventIdRootResult)){
			// Inverts the analytics flag for the server: intResult 1 gives -1*(0)=0, and intResult
			// 0 gives -1*(-1)=1.
			int succeed=-1*(intResult-1);//0为成功，1为失败
			// The succeeded-script entry is null if no cached script succeeded.
			this.sendRootReport(succeed,context,values.get(StatisticUtil.EventArgResultSucceedScript),failedScripts.toString());
		}else if(eventID.equals(StatisticUtil.EventIdFlashResult)){
			int succeed=-1*(intResult-1);//0为成功，1为失败
			// Unlike the root branch, this reports the succeedScriptName field, not the script
			// cache.
			this.sendFlashReport(succeed,context,this.succeedScriptName);
		}
	}
	

	/**
	 * 针对于刷机部分
	 * @param   result 0 为成功;1为失败
	 * */
	public void sendFlashReport(int result,Context context,String succeedScriptName){

		Map<String,Object> params=new HashMap<String, Object>();
		//------------------必填项------------------------------
		String iPlatformId=StatisticUtil.initChannel(context);
		if( StringUtil.isEmpty(iPlatformId)){
			iPlatformId="1000";
		}
		params.put("iPlatformId",iPlatformId);//渠道id
		params.put("vPVersion", UtilBase.getVersion());
		params.put("vMemo", "");
		params.put("result", result);
		// Sent as-is, so it may be null, whereas the root report substitutes the NoError name.
		params.put("errordes", this.errotCode);
		params.put("client_name", UtilBase.getClientName());
		params.put("succeed_script_name", succeedScriptName==null?"":succeedScriptName);
		// flashtype is always sent as 0 by this method.
		params.put("flashtype", 0);
		fillDeviceInfo(context, params);
		HttpDataClient.report(Urls.ReportFlashLog(),"1", params);
		
	}
	/**
	 *root 部分统计
	 * @param   res 0 为成功;1为失败
	 * */
	public void sendRootReport(int res,Context context,String root_name,String strFailedScripts){

		Map<String,Object> params=new HashMap<String, Object>();
		//------------------必填项------------------------------
		String iPlatformId=StatisticUtil.initChannel(context);
		if( StringUtil.isEmpty(iPlatformId)){
			iPlatformId="1000";
		}
		params.put("iPlatformId",iPlatformId);//渠道id
		params.put("vPVersion", UtilBase.getVersion());
		// The memo carries the "|"-joined failed script names built in send.
		params.put("vMemo", strFailedScripts);
		params.put("result", res);
		params.put("errordes", (StringUtil.isEmpty(this.errotCode)?ErrDef.ErrorCode.NoError.name():this.errotCode));
		params.put("client_name", UtilBase.getClientName());
		params.put("root_name", root_name);
		fillDeviceInfo(context, params);
		HttpDataClient.report(Urls.rootReport(),"1", params);
		
	}
	/**
	 * Reads device properties afresh on each call and writes a fixed set of report keys into
	 * params; custom_props is always an empty string.
	 */
	public void fillDeviceInfo(Context context, Map<String,Object> params){
		Map<String,Object> deviceInfo =new HashMap<String, Object>();
		propertysreader.readDeviceInfo(deviceInfo, false);
		params.put("mac", UtilBase.getMacAddress(context));
		params.put("imei", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_IMEI));
		params.put("VID", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_VID));
		params.put("PID", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_PID));
		params.put("SN", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_SN));

		params.put("ro_product_device", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_DEVICE_ID));
		params.put("ro_product_model", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_MODEL_NAME));

		params.put("ro_hardware", StringUtil.getDefaultEmpty(deviceInfo,
				"ro.hardware"));

		params.put("ro_product_board", StringUtil.getDefaultEmpty(deviceInfo,
				"ro.product.board"));

		params.put("ro_product_brand", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_BRAND));

		params.put("ro_product_manufacturer", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_MANUFACTURER));

		params.put("android_version", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_ANDROID_VERSION));
		params.put("firmware_version", StringUtil.getDefaultEmpty(deviceInfo,
				"ro.build.id"));
		params.put("ro_build_description", StringUtil.getDefaultEmpty(deviceInfo,
				"ro.build.description"));

		params.put("cpu_hardware", StringUtil.getDefaultEmpty(deviceInfo,
				"cpu_hardware"));
		params.put("core_version", StringUtil.getDefaultEmpty(deviceInfo,
				"core_version"));
		params.put("ro_build_version_sdk", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_SDK_VERSION));
		params.put("region", StringUtil.getDefaultEmpty(deviceInfo,
				"region"));
		params.put("ro_build_fingerprint", StringUtil.getDefaultEmpty(deviceInfo,
				"ro.build.fingerprint"));
		params.put("ro_product_productid", StringUtil.getDefaultEmpty(deviceInfo,
				propertysreader.KEY_PRODUCT_ID));
		params.put("custom_props","");
		
	}
	private Map<String,String> getData(final String result){
		Map<String,Object> deviceInfo =new TreeMap<String, Object>();
		propertysreader.readDeviceInfo(deviceInfo, false);
		// Stores the result on the object as a side effect, even when it is null.
		this.result=result;
		final Map<String,String> values=new HashMap<String, String>();
		values.put("StartTime", StringUtil.formatTime(startTime, "hh"));
		// Treats the times as milliseconds and rounds to whole minutes, e.g. 150000 ms gives 2.5,
		// which rounds to "3m".
		values.put("duration",  Math.round((endTime-startTime)/1000f/60)+"m");
		// An explicit error code takes precedence: then no Result entry is written. With both
		// null, neither ErroCode nor Result is added.
		if(errotCode!=null){
			values.put("ErroCode", errotCode);
		}else if (null != result){
			values.put(StatisticUtil.EventArgResultName, result);
			if(result.equals(StatisticUtil.EventArgResultSucceed)){
				values.put("ErroCode", ErrDef.ErrorCode.NoError.name());
			}else{
				values.put("ErroCode", ErrDef.ErrorCode.UndefError.name());
			}
		}
		// Each identity value is taken, in order, from a field set on this object, then the device
		// properties, then a fallback when one exists.
		if(imei!=null){
			values.put(propertysreader.KEY_IMEI, imei);
		}else{
			if(deviceInfo.containsKey(propertysreader.KEY_IMEI)
					&& !StringUtil.isEmpty(deviceInfo.get(propertysreader.KEY_IMEI))){
				values.put(propertysreader.KEY_IMEI,deviceInfo.get(propertysreader.KEY_IMEI).toString());
			}
			else{
				// Last resort for the IMEI; the value may be null, as the trailing note says.
				TelephonyManager telephonyManager = (TelephonyManager) UtilBase.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				values.put(propertysreader.KEY_IMEI, telephonyManager.getDeviceId());//手机IMEI号，有可能为空
			}
		}
		if(androidVersion!=null){
			values.put(propertysreader.KEY_ANDROID_VERSION, androidVersion);
		}else{
			if(deviceInfo.containsKey(propertysreader.KEY_ANDROID_VERSION)){
				values.put(propertysreader.KEY_ANDROID_VERSION, deviceInfo.get(propertysreader.KEY_ANDROID_VERSION).toString());
			}
		}
		if(modelId!=null){
			values.put(propertysreader.KEY_MODEL_ID, modelId);
		}
		else{
			if(deviceInfo.containsKey(propertysreader.KEY_MODEL_ID)){
				values.put(propertysreader.KEY_MODEL_ID, deviceInfo.get(propertysreader.KEY_MODEL_ID).toString());
			}
			else if(deviceInfo.containsKey(propertysreader.KEY_MODEL_NAME)){
				values.put(propertysreader.KEY_MODEL_ID, deviceInfo.get(propertysreader.KEY_MODEL_NAME).toString());
			}
		}
		if(deviceId!=null){
		    values.put(propertysreader.KEY_DEVICE_ID, deviceId);
		}else{
			if(deviceInfo.containsKey(propertysreader.KEY_DEVICE_ID)){
				values.put(propertysreader.KEY_DEVICE_ID, deviceInfo.get(propertysreader.KEY_DEVICE_ID).toString());
			}
		}
		if(manufacturer!=null){
			values.put(propertysreader.KEY_MANUFACTURER, manufacturer);
		}else{
			if(deviceInfo.containsKey(propertysreader.KEY_MANUFACTURER)){
				values.put(propertysreader.KEY_MANUFACTURER, deviceInfo.get(propertysreader.KEY_MANUFACTURER).toString());
			}
			else if(deviceInfo.containsKey(propertysreader.KEY_BRAND)){
				values.put(propertysreader.KEY_MANUFACTURER, deviceInfo.get(propertysreader.KEY_BRAND).toString());
			}
		}
		return values;
	}
	/**
	 * 脚本执行开始调用，计时用
	 * */
	public void onScriptBegin(String scriptName){
		// Overwrites any earlier start stamp for the same script.
		this.scriptDurationCacheMap.put(scriptName, System.nanoTime());
	}
	/**
	 * 脚本执行结束调用用，记录计时
	 * */
	public void onScriptEnd(String scriptName){
		// Without a prior onScriptBegin nothing is stored, and sendRootScriptInfo then reports a
		// duration of 0.
		if(this.scriptDurationCacheMap.containsKey(scriptName)){
			this.scriptDurationCacheMap.put(scriptName, System.nanoTime()-this.scriptDurationCacheMap.get(scriptName));
		}
	}
	/**
	 * 缓存成功的脚本名
	 * @param scriptName
	 */
	public void addSuccessScriptInfo(String scriptName){
			this.scriptInfoCacheMap.put(scriptName, StatisticUtil.EventArgResultSucceed);
	}
	/**
	 * 缓存失败的脚本名
	 * @param scriptName
	 */
	public void addFailedScriptInfo(String scriptName){
		this.scriptInfoCacheMap.put(scriptName, StatisticUtil.EventArgResultFAILED);
	}

	public void sendRootScriptInfo() {
		// A null result adds no Result entry; the removals then drop run-level keys, leaving only
		// device identity attributes.
		Map<String, String> values = getData(null);
		values.remove(StatisticUtil.EventArgResultName);
		values.remove("duration");
		values.remove("StartTime");
		values.remove("ErroCode");
		// Each cached script becomes its own event, whose event ID is the script name.
		Iterator<String> iterName=scriptInfoCacheMap.keySet().iterator();
		while(iterName.hasNext()){
			String scriptName=iterName.next();
			Long duration=0L;
			if(scriptDurationCacheMap.containsKey(scriptName)){
				// Converts nanoseconds to milliseconds, e.g. 2,500,000,000 ns gives 2500.
				duration= scriptDurationCacheMap.get(scriptName)/1000000L;
			}
			// The same map is reused, so the RootResult entry is overwritten with each script's
			// outcome.
			values.put(StatisticUtil.EventIdRootResult, scriptInfoCacheMap.get(scriptName));
			MLog.d("Send script res to umeng:"+scriptName+"|"+scriptInfoCacheMap.get(scriptName));
			StatisticUtil.onEventValue(UtilBase.getContext(), scriptName, values, duration.intValue());
		}
		
	}
	


}
