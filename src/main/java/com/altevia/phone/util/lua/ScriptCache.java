/*
 * Loads Lua script bytes by name, trying in turn the bundled assets, a local file path found
 * through FileMan, an in-memory map of earlier downloads, and finally a download from a CDN URL
 * that is either passed in or looked up from the server. Content from ".sbin" sources is decrypted
 * with EncryptUtils before it is returned, while ".lua" content is returned as read. getScript
 * resets mLastError at its start and then sets it, so getLastError reports on the latest getScript
 * call. instance() creates one shared object lazily and does not use its context argument.
 */
package com.altevia.phone.util.lua;

import android.content.Context;

import com.altevia.phone.util.EncryptUtils;
import com.altevia.phone.util.ErrDef;
import com.altevia.phone.util.FileMan;
import com.altevia.phone.util.MLog;
import com.altevia.phone.util.StringUtil;
import com.altevia.phone.util.Urls;
import com.altevia.phone.util.UtilBase;
import com.altevia.phone.util.net.HttpDataClient;
import com.altevia.phone.util.net.ResponseResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ScriptCache {

	/**
	 * Keys are script names ending in ".sbin"; values are the downloaded buffers still encrypted,
	 * so each cache hit decrypts again.
	 */
	private Map<String, byte[]> mScriptCache = new HashMap<String, byte[]>();

	public static final String ENCODING = "UTF-8";
	private static String LUA_SUFFIX = ".lua";
	private static String SBIN_SUFFIX = ".sbin";
	public static final String SCRIPTS_FOLDER = "scripts/";

	public static ScriptCache scriptCache = null;
	
	private ErrDef.ErrorCode mLastError;

	public static ScriptCache instance(Context context) {
		if (null == scriptCache) {
			scriptCache = new ScriptCache();
		}
		return scriptCache;
	}
	
	

	/**
	 * Failure paths return ret, which still holds what the asset lookup left (null or empty), and
	 * record the reason in mLastError.
	 */
	public byte[] getScript(String name, String cdnPath) {
		mLastError = ErrDef.ErrorCode.NoError;
		
		byte[] ret = getScriptFromAssets(name);
		if (null != ret && ret.length > 0) {
			return ret;
		} else {
			String scriptPath = FileMan.getInstance().searchScript(name, "");
			// Once a local path is found the network is not tried, even if reading that file
			// fails.
			if (scriptPath.length() > 0) {
				
				try {
					File f = new File(scriptPath);
					RandomAccessFile rf = new RandomAccessFile(f, "r");
					if (f.canRead()) {
						// The buffer is sized from the file length and filled by one read; a path
						// ending in ".sbin" is decrypted, anything else is returned raw.
						byte[] buf = new byte[(int) rf.length()];
						rf.read(buf);
						if(scriptPath.endsWith(SBIN_SUFFIX))
							ret = EncryptUtils.decryptScriptBuffer(buf, UtilBase.getContext());
						else
							ret = buf;
						
						rf.close();
						return ret;
					}

				} catch (FileNotFoundException e) {
					 MLog.e(e);
				} catch (IOException e) {
					 MLog.e(e);
				}
				// 本地找到脚本路径时不再从网络获取
				return ret;
			}
		}
		
		String scriptName = name;
		// For example "login" becomes "login.sbin", the key used both for the cache lookup and for
		// the server query.
		if (!scriptName.endsWith(SBIN_SUFFIX)) {
			scriptName = scriptName + SBIN_SUFFIX;
		}
		// 在缓存元数据中按key=scriptName进行查找
		if (!mScriptCache.isEmpty()) {
			Collection<String> keyset = mScriptCache.keySet();
			if (null != keyset && keyset.contains(scriptName)) {
				ret = mScriptCache.get(scriptName);
				//进行解密
				ret = EncryptUtils.decryptScriptBuffer(ret, UtilBase.getContext());
				return ret;
			}
		}

		// 查询脚本文件的CDN路径
		ResponseResult result = null;
		String scriptcdnPath = "";
		if (StringUtil.isEmpty(cdnPath)) { // 没有传脚本的CDN路径，从后端查询路径
			TreeMap<String, Object> params = new TreeMap<>();
			params.put("script_name", scriptName);
			params.put("client","android");

			String url = Urls.findScript();
			HttpDataClient client = new HttpDataClient();
			 result = client.postRequest(url, params);
			Map<String, Object> retMap = result.toMap();

			// Codes of 100 or more count as server errors; other nonzero codes are classed as no
			// network if offline, else as a download error when negative and undefined when
			// positive.
			if (result.code >= 100) {
				mLastError = ErrDef.ErrorCode.ServerError;
				return ret;
			} else if (result.code != 0) {
				if(!HttpDataClient.isNetworkAvailiable())
					mLastError = ErrDef.ErrorCode.NoNetWork;
				else
					if (result.code < 0) 
						mLastError = ErrDef.ErrorCode.DownloadError;
					else
						mLastError = ErrDef.ErrorCode.UndefError;
				return ret;
			}

			scriptcdnPath = StringUtil.getDefaultEmpty(retMap, "script_url");
			String error = retMap.get("error").toString();
			// The lookup succeeds only when the server reports error "NONE" and gives a nonempty
			// script_url.
			if (!error.equals("NONE") || scriptcdnPath.length() <= 0) {
				mLastError = ErrDef.ErrorCode.ServerError;
				return ret;
			}

		} else {
			scriptcdnPath = cdnPath;
		}

		// 从CDN网络上下载脚本数据
		byte[] scriptBuffer = HttpDataClient.get(scriptcdnPath, false);
		if (null == scriptBuffer || scriptBuffer.length <= 0) {
			ret = null;
			mLastError = ErrDef.ErrorCode.ServerError;
		} else {
			if (null != scriptBuffer && scriptBuffer.length > 0) {
				// The encrypted buffer is stored before decrypting, so a later call with the same
				// name skips the download.
				mScriptCache.put(scriptName, scriptBuffer);
				ret = EncryptUtils.decryptScriptBuffer(scriptBuffer, UtilBase.getContext());
				MLog.i("解密后");
				MLog.i(new String(ret));
			} else {
				mLastError = ErrDef.ErrorCode.ServerError;
			}
		}

		return ret;

	}

	public byte[] getScriptFromAssets(String name) {
		String scriptName = name;
		// Drops the last extension, so "a.sbin" becomes "a", then tries "scripts/a.lua" as is and
		// "scripts/a.sbin" with decryption; a name whose only dot is at index 0 is kept whole.
		if (scriptName.lastIndexOf(".") > 0) {
			scriptName = scriptName.substring(0, scriptName.lastIndexOf("."));
		}
		byte[] ret = FileMan.readBytesFromAssets(SCRIPTS_FOLDER + scriptName
				+ LUA_SUFFIX, ENCODING);
		if (null != ret && ret.length != 0) {
		    ; // 从assets目录中查找成功
		} else {
			ret = FileMan.readBytesFromAssets(SCRIPTS_FOLDER + scriptName
					+ SBIN_SUFFIX, ENCODING);
			if (null != ret && ret.length != 0) {
				//执行解密
				ret = EncryptUtils.decryptScriptBuffer(ret, UtilBase.getContext());
			}else{
				ret = null;
			}
		}
		return ret;
	}
	
	/**
	 * Null until getScript has run once.
	 */
	public ErrDef.ErrorCode getLastError(){
		return mLastError;
	}

}
