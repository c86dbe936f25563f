/*
 * Sends the app's HTTP requests and downloads its files, using HttpURLConnection for requests and
 * the xUtils HttpUtils for file downloads. Request helpers usually turn a map into JSON,
 * optionally encrypt it with an RC4 wrapper or with enc_bytes followed by EncryptUtils.shmEncrypt,
 * write it as the POST body, and pass the connection to handleAlteViaPostResult. That method reads
 * the body, optionally decodes it, and turns an "error" field into a code on a ResponseResult.
 * Downloads run downloadFiles, then getNeedDownloadFilesInfo, then getFilesNeedDwonload (server
 * list checked against local size and hash), then downloadFile, which polls a
 * DownloadRequestCallback until it reports completion. finishConnection closes the streams and
 * disconnects after each request.
 */
package com.altevia.phone.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.altevia.phone.util.EncryptUtils;
import com.altevia.phone.util.FileMan;
import com.altevia.phone.util.HashCache;
import com.altevia.phone.util.MLog;
import com.altevia.phone.util.ProgressManager;
import com.altevia.phone.util.RC4Wrapper;
import com.altevia.phone.util.ShellUtils;
import com.altevia.phone.util.StringUtil;
import com.altevia.phone.util.Urls;
import com.altevia.phone.util.UtilBase;
import com.altevia.phone.util.lua.LuaParams;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HttpDataClient
{
	/**
	 * Result code for an unresolvable host. postRequest also sets -5 for any other IOException, so
	 * callers of postRequest can't tell the two cases apart by code.
	 */
	public static int E_Code_Can_Not_Resolve_Host = -5;

	/**
	 * Filled only by getRomInfoFromServer and read through get_responseStr; _mapReturn holds the
	 * same response parsed into a map.
	 */
	private String _responseString = null;
	Map<String,Object> _mapReturn = null;

	/**
	 * Sends an encrypted "get" action through postRequest, passing the caller's rom_id under the
	 * key rom_hash. The raw response and its parsed map are both stored on this instance, so the
	 * getters only reflect the most recent call.
	 */
	public void getRomInfoFromServer(String url,String strUrlParams,HashMap<String,String> queryParam)
	{
		HashMap<String, String> querymap = new HashMap<String, String>();
		querymap.put("action", "get");
		querymap.put("rom_hash", queryParam.get("rom_id"));
		querymap.put("rom_weak_hash", queryParam.get("rom_weak_hash"));
		ResponseResult res = postRequest(url, new TreeMap<String, Object>(querymap));
		_responseString = res.result;
		_mapReturn = res.toMap();
	}
	 
	/**
	 * Fetches a URL with GET and returns the whole body, or null on any exception. Callers such as
	 * downLoadFile treat null as a failed fetch.
	 */
	public static byte[] get(String url,boolean fdecrypt)
	{
		InputStream in = null;
		HttpURLConnection connection = null;
		ByteArrayOutputStream out = null;
		byte[] byteReturn = null;
		try
		{
			// Timestamp, channel and language are joined after a '?', so the url passed in is
			// expected to have no query string of its own.
			url = String.format("%s?%s=%d&%s=%s&%s=%s", url,
					"timestamp",System.currentTimeMillis(),
					"channel","v4","lang", "zh_CN");
			
			URL requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			
			in = connection.getInputStream();
			out = new ByteArrayOutputStream();
			
			byte[] iobuffer = new byte[4096];
			int nTotal = 0;
			int nRead = 0;
			while (true) {
			    nRead = in.read(iobuffer);
			    // A read of 0 or -1 ends the loop. Only the bytes actually read are written, so a
			    // short final chunk adds no stale buffer data.
			    if (nRead > 0) {
			    	if (nRead < iobuffer.length)
			    		out.write(iobuffer, 0 ,nRead);
			    	else
			    		out.write(iobuffer);
					nTotal += nRead;
			    } else {
			    	byteReturn = out.toByteArray();
			      break;
			    }
			}
			// When fdecrypt is set, the body is passed through the RC4 wrapper over nTotal bytes.
			// nTotal always equals the collected array length.
			if (fdecrypt) {
				byteReturn = encryptHttpBuffer(byteReturn, nTotal);				
			}
			
		} catch (Exception e) {
			MLog.e(e);
			return null;
		}finally
		{
			finishConnection(connection, out, in);
		}
		return byteReturn;
	}
	
	/**
	 * Posts one usage record as form-style text with a hand-built JSON array in the logs field.
	 * Neither the request nor the response is encrypted. Returns true only when the response code
	 * is 0 and the body is exactly "OK".
	 */
	public boolean report(String vPName,String PRODUCT_VERSION,String iActionType,String iPlatformId)
	{
		HttpURLConnection connection = null;
		ResponseResult responseResult = new ResponseResult();
		
		String params = "iVersion=1";
		params += "&logs=[{\"vPName\":\"" + vPName + "\",\"vPVersion\":\"" + PRODUCT_VERSION + "\"";
		params += ",\"iActionType\":\"" + iActionType + "\",\"iPlatformId\":\"" + iPlatformId + "\"}]";
		
		try {
			MLog.d("-----------post param: "+params);
			byte[] bData = params.getBytes();
			URL requestUrl = new URL(Urls.Report());
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.setDoOutput(true);
			
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			//write bytes
			out.write(bData);
			out.flush();
			out.close();
			responseResult = handleAlteViaPostResult(connection,responseResult,false);
			
		} catch (Exception e) {
			// Any failure while connecting or writing, or a null URL from Urls.Report, is recorded
			// as -3. The body check below then returns false.
			responseResult.code = -3;
			MLog.e(e);
		}finally{
			if (connection != null) {
				connection.disconnect();
			}
	    }
		if (responseResult!=null) {
			if (responseResult.code==0 && responseResult.result!=null) {
				if (responseResult.result.equals("OK")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sends params as URL-encoded JSON in the query string of a POST that has no body. If URL
	 * encoding fails, the JSON is appended unencoded. Success needs the same exact "OK" body as
	 * the other report method.
	 */
	public static boolean report(String url,String iVerison,Map<String,Object> params)
	{
		String paramStr = HttpDataWrap.getJsonStrByDataType(params);
		try {
			paramStr = URLEncoder.encode(paramStr,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			MLog.e(e1);
		}
		String fullUrl = url+"?iVersion="+iVerison+"&"+"params="+paramStr;
		HttpURLConnection connection = null;
		ResponseResult responseResult = new ResponseResult();
		try {
			MLog.d("-----------post param: "+paramStr);
			URL requestUrl = new URL(fullUrl);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);

			responseResult = handleAlteViaPostResult(connection,responseResult,false);
			
		} catch (Exception e) {
			responseResult.code = -3;
			MLog.e(e);
		}finally{
			if (connection != null) {
				connection.disconnect();
			}
	    }
		if (responseResult!=null) {
			if (responseResult.code==0 && responseResult.result!=null) {
				if (responseResult.result.equals("OK")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Main encrypted request. The JSON of queryParam is RC4-encrypted, and the MD5 of those
	 * encrypted bytes is sent as bufkey next to a timestamp, channel and language. The response is
	 * decoded with the same RC4 wrapper. Error codes: -2 protocol, -3 no MD5 algorithm, -5 host
	 * lookup or other I/O failure.
	 */
	public ResponseResult postRequest(final String url, TreeMap<String,Object> queryParam) 
	{
		String sJsonQuery = "";
		byte[] bData = null;
		HttpURLConnection connection = null;
		ResponseResult responseResult = new ResponseResult();
		try {
			
			sJsonQuery = HttpDataWrap.MapToJson(queryParam);
			MLog.d("-----------post param json: "+sJsonQuery);
			bData = encryptHttpBuffer(sJsonQuery);
			// The hash is taken after encryption, so bufkey describes exactly the bytes written as
			// the body.
			String bufkey = MD5Wrap.getMD5(bData);
			URL requestUrl = new URL(String.format("%s?%s=%d&%s=%s&%s=%s&%s=%s", url,
					"timestamp",System.currentTimeMillis(),
					"channel","v4","lang", "zh_CN",
					"bufkey",bufkey));
			URLConnection tmpConnection =requestUrl.openConnection();
			if (tmpConnection instanceof HttpURLConnection) {
				connection = (HttpURLConnection)tmpConnection;
			}
			
			addCommonPostHeader(connection);
			
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			//write bytes
			out.write(bData);
			out.flush();
			out.close();
			
			responseResult = handleAlteViaPostResult(connection,responseResult,true);
			
		} catch (ProtocolException e1) {
			responseResult.code = -2;
			MLog.e(e1); 
		} catch (NoSuchAlgorithmException e2) {
			responseResult.code = -3;
			MLog.e(e2);
		} catch(UnknownHostException e3)	{
	        responseResult.code = E_Code_Can_Not_Resolve_Host; 
			MLog.e(e3); 
		} catch(IOException e4)	{
	        responseResult.code = -5; 
			MLog.e(e4); 
		} finally{
			if (connection != null) {
				connection.disconnect();
			}
	    }
	    return responseResult;
	}
	
	/**
	 * Same encrypted JSON POST as postRequest, but to the bare url with no timestamp or bufkey
	 * parameters. Any I/O failure gives -3.
	 */
	public ResponseResult postRequestRomList(final String url, TreeMap<String,Object> queryParam) 
	{
		String sJsonQuery = "";
		byte[] bData = null;
		HttpURLConnection connection = null;
		ResponseResult responseResult = new ResponseResult();
		try {
			
			sJsonQuery = HttpDataWrap.MapToJson(queryParam);
			MLog.d("-----------post param json: "+sJsonQuery);
			bData = encryptHttpBuffer(sJsonQuery);

			URL requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			addCommonPostHeader(connection);
			
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			//write bytes
			out.write(bData);
			out.flush();
			out.close();
			
			responseResult = handleAlteViaPostResult(connection,responseResult,true);
			
		} catch (IOException e2) {
			responseResult.code = -3;
			MLog.e(e2);
		} finally{
			finishConnection(connection,null,null);
	    }
	    return responseResult;
	}
	
	/**
	 * Returns true as soon as any network the system reports is in the CONNECTED state. It needs
	 * UtilBase to already hold a Context.
	 */
	public static boolean isNetworkAvailiable() 
	{ 
	    ConnectivityManager mgr = (ConnectivityManager)UtilBase.getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo[] info = mgr.getAllNetworkInfo(); 

	    for (int i = 0; i < info.length; ++i) {  
	        if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
	            return true;  
	        }  
	    }
	    return false;
	}	
	
	/**
	 * Asks for a ROM download address by hash. Returns the parsed response map, or null when the
	 * request fails, returns a non-zero code or has no body.
	 */
	public static Map<String,Object> requestRomUrl(String romHash)
	{
		TreeMap<String, Object> queryParams = new TreeMap<String, Object>();
		queryParams.put("rom_hash", romHash);
		
		ResponseResult res = post(Urls.GetRom(), queryParams);
		Map<String,Object> ret = null;
		if (res != null && res.code == 0 && res.result != null) {
			ret = HttpDataWrap.getMapForJson(res.result);
			String url = ret.get("rom_url").toString();
			// String.replace changes every occurrence, so each "big-dl" substring in the address
			// becomes "android-big-dl".
			url = url.replace("big-dl", "android-big-dl");
			ret.put("rom_url", url);
			MLog.w("使用Android专用的下载链接 big-dl 替换为 a-big-dl");
		}

		return ret;
	}
	
	/**
	 * Uploads a multipart form. taskInfo supplies url, params (sent as the "params" part), an
	 * optional file_path (sent as the "file" part) and auto_rm_file. The response is read
	 * undecoded. Codes: -3 bad URL, -4 I/O failure.
	 */
	public ResponseResult postFile(TreeMap<String,Object> taskInfo)
	{
		ResponseResult responseResult = new ResponseResult();

		String url = (String) taskInfo.get("url");
		String strParams = taskInfo.get("params").toString();
		byte[] params = strParams.getBytes();
		String filePath = (String) taskInfo.get("file_path");
		
		String BOUNDARY = "---------------------------7d33a816d302b6";
		  
		URL postURL;  
		DataOutputStream os = null;  
	  
		HttpURLConnection connection = null;  
		DataInputStream in = null;

		try { 
			postURL = new URL(url);  
			connection = (HttpURLConnection) postURL.openConnection();
			addCommonPostHeader(connection);
			// Set after addCommonPostHeader, so the multipart content type is the one in effect on
			// the request.
			connection.setRequestProperty("Content-Type",  
					"multipart/form-data; boundary=" + BOUNDARY);  

			os = new DataOutputStream(connection.getOutputStream());
			
	        
	        // The body opens with CRLF and a delimiter, and each part ends with "--" plus the
	        // boundary. The final "--\r\n" written below turns the last delimiter into the closing
	        // one, "--BOUNDARY--".
	        StringBuffer strBuf = new StringBuffer();
	        strBuf.append("\r\n--").append(BOUNDARY).append("\r\n");
	        strBuf.append("Content-Type: application/octet-stream").append("\r\n");
	        strBuf.append("Content-Disposition: form-data; name=\"params\";").append("\r\n");
	        strBuf.append("\r\n").append((new String(params))).append("\r\n");
	        strBuf.append("--").append(BOUNDARY);
	        os.write(strBuf.toString().getBytes());

	        // A file part is added only for a non-empty path to an existing file with length above
	        // 0. Otherwise only the params part is sent.
	        if (!StringUtil.isEmpty(filePath) && new File(filePath).exists()
	        		&& new File(filePath).length()>0) {
		        StringBuffer strBuf1 = new StringBuffer();
		        File file = new File(filePath);
		    	strBuf1.append("\r\n").append("Content-Type: application/octet-stream").append("\r\n");		    	
		        strBuf1.append("Content-Disposition: form-data; name=\"file\";"+"filename=\""+
		        		file.getName()+"\"").append("\r\n\r\n");
		        os.write(strBuf1.toString().getBytes());  
		        in = new DataInputStream(new FileInputStream(file));
		        int bytes = 0;  
		        byte[] bufferOut = new byte[1024];  
		        while ((bytes = in.read(bufferOut)) != -1) { 
					os.write(bufferOut, 0, bytes);
		        }
		        in.close();
		        strBuf1 = new StringBuffer();
		        strBuf1.append("\r\n--").append(BOUNDARY);
			    os.write(strBuf1.toString().getBytes());
	        }
	        os.write("--\r\n".getBytes());
	        
	        os.flush();  
	        os.close();  
	        
			responseResult = handleAlteViaPostResult(connection, responseResult, false);		
			// The file is deleted only when auto_rm_file is Boolean.TRUE and the response was read
			// without an exception escaping. This happens whatever code the server returned.
			if (Boolean.TRUE.equals(taskInfo.get("auto_rm_file")) && !StringUtil.isEmpty(filePath)) {
				new File(filePath).delete();
			}
			return responseResult;	
			
		} catch (MalformedURLException e1) {
			MLog.e(e1);
			responseResult.code = -3;
		} catch (IOException e2) {
			e2.printStackTrace();
			MLog.e(e2);
			responseResult.code = -4;
		} finally{
			finishConnection(connection,os,in);
	    }
		return responseResult; 
	} 
	
	/**
	 * Reads the whole response into a string and sets result codes. A status other than 200 or 206
	 * stores that status as the code. When needDecode is set, the bytes are RC4-decoded before
	 * UTF-8 conversion. An IOException gives -1.
	 */
	private static ResponseResult  handleAlteViaPostResult(HttpURLConnection connection,ResponseResult responseResult,boolean needDecode)
	{
		try {
			if (connection.getResponseCode()!=HttpURLConnection.HTTP_OK && connection.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL) {
			  	MLog.e("网络错误异常，连接服务器失败！");
			  	responseResult.code = connection.getResponseCode();
			}
			InputStream in = connection.getInputStream();
		    
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    
			byte[] iobuffer = new byte[4096];
			int nTotal = 0;
			int nRead = 0;
			while (true) {
			    nRead = in.read(iobuffer);
			    if (nRead > 0) {
			    	out.write(iobuffer, 0 ,nRead);
			    	nTotal += nRead;
			    } else {
			      break;
			    }
			}
			
			byte[] result = out.toByteArray(); 
			
			String responseString =  "" ;
			if (needDecode) {
				byte[] byteReturn = encryptHttpBuffer(result,nTotal);
				responseString = new String(byteReturn, "utf-8");
			}else{
				responseString = new String(result);
			}
			// A body without "error" is accepted as is. A body that contains it keeps the code
			// unchanged only if it has the exact text "error": "NONE" with one space. For example
			// {"error":"NONE"} gets code -2, while result still holds the body.
			boolean fFound = false;
			String errStr = "\"error\"";
			
			fFound = responseString.contains(errStr);
			if (!fFound) {
				responseResult.result = responseString;
			}else {

				errStr = "\"error\": \"NONE\"";			
				fFound = responseString.contains(errStr);
				if (!fFound) {
					responseResult.code = -2;
				}
				responseResult.result = responseString;
			}
		} catch (IOException e1) {
			MLog.e(e1);
			responseResult.code = -1;
		} finally{
			finishConnection(connection,null,null);
	    }
		return responseResult;
	}

	/**
	 * Sets the POST method, the fixed browser-style User-Agent, no-cache headers, 8-second
	 * timeouts and both input and output.
	 */
	private static void addCommonPostHeader(HttpURLConnection connection) throws ProtocolException
	{
		addCommonHeader(connection, "POST");
	}
	
	private static void addCommonHeader(HttpURLConnection connection, String method) throws ProtocolException
	{
		String val = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0) WanMeiShua/2.0";
		Map<String, String> requestPropertys = new HashMap<String, String>();
		requestPropertys.put("User-Agent", val);
		requestPropertys.put("Cache-control", "no-cache, must-revalidate");
		requestPropertys.put("Pragma", "no-cache");
		addCommonHeader(connection, method, requestPropertys);
	}
	
	/**
	 * Sets only the headers in requestPropertys, plus method, timeouts and input/output flags.
	 * Callers passing an empty map, as post(urlStr) does, send no User-Agent or cache headers.
	 */
	private static void addCommonHeader(HttpURLConnection connection, String method, Map<String, String> requestPropertys) throws ProtocolException
	{
		connection.setRequestMethod(method);
		
		for (String key : requestPropertys.keySet()) {
			connection.setRequestProperty(key, requestPropertys.get(key));
		}
		
		connection.setConnectTimeout(8000);
		connection.setReadTimeout(8000);

		connection.setDoInput(true); 
	    connection.setDoOutput(true);
	}
	
	/**
	 * RC4-encodes a string with the fixed key. The private overload below uses the same key to
	 * decode response bytes up to len.
	 */
	public static byte[] encryptHttpBuffer(String sBuffer)
	{
		return new RC4Wrapper("RC4_KEY_PLACEHOLDER").ecodeHttpBuffer(sBuffer);
	}
	
	private static byte[] encryptHttpBuffer(byte[] bBuffer,int len)
	{
		return new RC4Wrapper("RC4_KEY_PLACEHOLDER").ecodeHttpBuffer(bBuffer, len);
	}

	public String get_responseStr() {
		return _responseString;
	}
	public void set_responseStr(String _responseString) {
		this._responseString = _responseString;
	}
	
	/**
	 * Asks the server about the given file names and adds a copy of each entry's map to
	 * needDownloadFiles when the local copy is missing or differs. Returns true when the server's
	 * files list was processed, and false on request failure, an error value other than NONE, or a
	 * missing list.
	 */
	public boolean getFilesNeedDwonload(List<String> files,List<Map<Object,Object>> needDownloadFiles,FileMan.FileType type,boolean ignoreNotExist)
	{
		TreeMap<String,Object> params = new TreeMap<String,Object>();
		params.put("filenames", files);
		if (type==FileMan.FileType.FT_Drivers) {
			params.put("file_type", "driver");
		}else{
			params.put("file_type", "dependent");
		}
		MLog.d("Request params:"+params.toString());
		ResponseResult ret = postRequest(Urls.GetFlashFiles(), params);
		if (ret.code==0 && ret.result!=null) {
			Map<String,Object> map = ret.toMap();
			MLog.d("result map:"+map.toString());
			if (map.get("error")==null || map.get("error").toString().equals("NONE")) {
				if (map.get("files") instanceof List<?>) {
					List<?> infos = (List<?>) map.get("files");
					for(Object info : infos){
						if (info instanceof Map<?,?>) {
							Map<?,?> infoMap = (Map<?,?>) info;
							
							// An entry is unusable when it is not marked as existing, lacks
							// file_url or filename, or has a filename with path parts. With
							// ignoreNotExist the entry is skipped; without it the whole call
							// returns false.
							if (infoMap.get("exist")==null 
									|| 	!Boolean.parseBoolean(infoMap.get("exist").toString())
									|| 	infoMap.get("file_url")==null
									|| 	infoMap.get("filename")==null
									|| 	!isPlainFileName(infoMap.get("filename").toString())) 
							{
								if (!ignoreNotExist) {
									MLog.i("---- File exist: "+infoMap.get("file_url"));
									MLog.i("---- File url: "+infoMap.get("exist"));

									MLog.i("Can't found " + infoMap.get("filename"));
									return false;
								}
								continue;
							}
							
							String name = infoMap.get("filename").toString();
							String path = FileMan.getInstance().getFilePath(name,type);
							File fInfo = new File(path);
							String local_hash = "";
							// A missing file keeps local_hash empty and has length 0 from
							// File.length, so it is queued unless the server's hash is empty and
							// its size is 0. Example: remote size 1024, local length 1024 and
							// equal hashes means no download.
							if (fInfo.exists()) {
								local_hash = HashCache.getFileHash(name,type);
							}
							String remote_hash = infoMap.get("file_hash").toString();
							// Download again unless the local copy matches both hash and size
							if (!remote_hash.equals(local_hash)  
									|| fInfo.length() != Long.parseLong(infoMap.get("size").toString())) {
								Map<Object,Object> tmp = new HashMap<Object,Object>();
								
								// A fresh HashMap is added so later changes to the list entry,
								// such as the file_url rewrite in downloadFile, don't touch the
								// parsed response.
								for (Object key : infoMap.keySet()) {
									tmp.put(key, infoMap.get(key));
								}
								needDownloadFiles.add(tmp);
							}
						}
						
					}
					return true;
				}
				else{
					MLog.e("Failed to get downloaded file informations.");
				}
			} else {
				MLog.e("Needed download File info error!");
			}
		}
		return false;
	}

	/**
	 * Downloads whatever getNeedDownloadFilesInfo reports as needed and moves progress from the
	 * current step value across progressRange. It returns true right away when that check reports
	 * nothing to do. It returns false when the need list is empty in the other case, or when a
	 * file fails twice.
	 */
	public boolean downloadFiles(List<String> files,FileMan.FileType type,boolean ignoreNotExist,ProgressManager progressManager,int progressRange)
	{
		List<Map<Object,Object>> needDownloadFiles= new ArrayList<Map<Object,Object>>();
		boolean bOk = getNeedDownloadFilesInfo(files,type,ignoreNotExist,needDownloadFiles);
		if (!bOk) {
			long totalSize = 0;
			for (Map<Object,Object> map : needDownloadFiles) {
				// The sizes of all queued files make up the progress denominator. Each file's
				// progress is shifted by baseSize, the bytes of the files already finished.
				totalSize += Long.parseLong(map.get("size").toString());
			}
			
			if (needDownloadFiles.size() == 0) {
				return false;
			}
			
			long baseSize = 0;
			
			ProgressManager.StepCell stepCell = progressManager.getCurrentStepCell();
			int stepProgress = stepCell.getCurrentStepProgress();
			
			for (Map<Object,Object> info : needDownloadFiles) {
				boolean ret = downloadFile(info,progressManager,stepProgress,baseSize,totalSize,progressRange);
				// On failure, an existing target in the FT_Files folder is deleted and the
				// download is tried once more. If no target file exists, the whole batch stops
				// with false.
				if (!ret) {
					String targetPath = FileMan.getFileTargetPath(info.get("filename").toString(),FileMan.FileType.FT_Files);
					File targetFile = new File(targetPath);
					if (!targetFile.exists()) {
						return false;
					}else{
						targetFile.delete();
						ret = downloadFile(info,progressManager,stepProgress,baseSize,totalSize,progressRange);
						if (!ret) {
							return false;
						}else{
							baseSize += Long.parseLong(info.get("size").toString());
						}
					}
				}else{
					baseSize += Long.parseLong(info.get("size").toString());
				}
			}
		}else{
			return true;
		}
	
		return true;
	}
	
	/**
	 * Builds a fresh progress callback for one file and downloads it with resume on and rename
	 * off. It fails without trying when file_url is missing or empty. The info map's file_url is
	 * rewritten in place to the android-big-dl host.
	 */
	private boolean downloadFile(Map<Object,Object> info,ProgressManager progressManager,int stepProgress,long baseSize,long totalSize,long progressRange)
	{
		DownloadRequestCallback<File> downloadRequestCallback = 
				creatDownloadRequestCallback(progressManager, stepProgress, baseSize, totalSize, progressRange);
		
		int code = -1;
		
		boolean downloaded;
		if (!info.containsKey("file_url") || StringUtil.isEmpty(info.get("file_url"))) {
			downloaded = false;
		} else {
			info.put("file_url", info.get("file_url").toString().replace("big-dl", "android-big-dl"));
			code =  downloadFile(info, true, false,downloadRequestCallback);
			downloaded = code == 0;
		}
				
		return downloaded;
	}

	/**
	 * Returns true only when every requested file already has a local path and no matching server
	 * entry asks for a download. A failed server query clears needDownloadFiles, so each file with
	 * a local path then counts as present.
	 */
	private boolean getNeedDownloadFilesInfo(List<String> files,FileMan.FileType type,boolean ignoreNotExist,List<Map<Object,Object>> needDownloadFiles)
	{
		if (StringUtil.isEmpty(type)) {
			type = FileMan.FileType.FT_Files;
		}
		List<String> fileIds = new ArrayList<String>();
		FileMan fileMan = FileMan.getInstance();
		
		HttpDataClient client = new HttpDataClient();
		
		if (!client.getFilesNeedDwonload(files,needDownloadFiles,type,ignoreNotExist))
			needDownloadFiles.clear();

		for(String file : files){
			String localFilePath = fileMan.getLocalFilePath(file, type);
			if (localFilePath.length() > 0) {
				for(Map<Object,Object> map : needDownloadFiles)
				{
					if (map.containsKey("filename") && map.get("filename").toString().equals(file)) {
						// The local copy is kept when the entry's size equals the file length and
						// the cached hash equals file_hash. Otherwise the file is removed through
						// a shell rm and counted as needing a download.
						if (map.containsKey("size") && Long.parseLong(map.get("size").toString())==(new File(localFilePath).length())
								&& HashCache.getFileHash(file,type).equals(map.get("file_hash"))) {
							MLog.d(file+" 文件已存在，且大小和哈希一致，无需下载");
						}else{
							MLog.d(file+" 文件已存在，但需重新下载");
							ShellUtils.newInstance().exec("rm "+localFilePath);
							fileIds.add(file);
						}
					}
				}
			}else{
				fileIds.add(file);
			}
		}
		if (fileIds.size() ==0) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Maps byte progress onto the progress manager. Example: stepProgress 40, progressRange 30,
	 * baseSize 200, current 100, totalSize 1000 gives 300/1000 = 0.3, so 9 points, and 49 is
	 * reported.
	 */
	public DownloadRequestCallback<File> creatDownloadRequestCallback(final ProgressManager progressManager,final int stepProgress,final long baseSize,final long totalSize,final long progressRange)
	{
		return new DownloadRequestCallback<File>(totalSize,baseSize) {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);

				// totalSize and baseSize here are the callback's own fields
				if (totalSize < 0) {
					// A negative total passed in means the size is unknown, so the size reported
					// by the download library is used from then on.
					totalSize = total;
				}
				if (progressManager==null)
					return;
				
				long currentSize = baseSize+current;
				
				float downloadPercent = (float) currentSize/totalSize;
				
				int downloadProgress = (int)(progressRange*downloadPercent);
				int totalProgress = stepProgress + downloadProgress;

				if (progressManager != null) {
					progressManager.set_progress(totalProgress, "下载依赖文件("+StringUtil.formatSize(currentSize)+"/"+StringUtil.formatSize(totalSize)+")");
				}
			}
		};
	}
	
	/**
	 * Fetches the whole file into memory with get and writes it to the FT_Files target path.
	 * Returns 0 on success, 1 when nothing or an empty body came back, and 2 when the write fails
	 * or the written length differs.
	 */
	public static int downLoadFile(String url,String fileName)
	{
		byte[] data = get(url,false);
		int code = 0;
		if (data != null && data.length > 0) {
			File file = new File(FileMan.getFileTargetPath(fileName,FileMan.FileType.FT_Files));  
			RandomAccessFile rFile = null;
			try {
				rFile = new RandomAccessFile(file, "rw");
				// Truncating first makes sure no bytes from a longer earlier file stay after the
				// new data.
				rFile.setLength(0);
				rFile.write(data);
				
				if (rFile.length()!=data.length) {
					code = 2;
				}
				
			} catch (FileNotFoundException e) {
				MLog.e(e);
				code = 2;
			} catch (IOException e1) {
				MLog.e(e1);
				code = 2;
			} finally{
				if (rFile!=null) {
					try {
						rFile.close();
					} catch (IOException e) {
						MLog.e(e);
					}
				}
			}
		}else{
			code = 1;
		}
		return code;
	}
	
	/**
	 * Starts an xUtils download into the FT_Files target for the entry's filename and blocks the
	 * calling thread until the callback completes. Returns 0 when the handler ended in SUCCESS,
	 * otherwise the difference of the state values. A name with path parts returns -1 before any
	 * request.
	 */
	public static int downloadFile(Map<?,?> info,boolean autoResume,boolean autoRename,DownloadRequestCallback<File> downloadRequestCallback)
	{
		MLog.d("Download file:"+info.get("filename")+"  "+info.get("file_url"));
		
		String fileName = info.get("filename").toString();
		if (!isPlainFileName(fileName)) {
			MLog.e("Invalid file name: " + fileName);
			return -1;
		}
		
		HttpUtils http = new HttpUtils();
		
		http.configRequestThreadPoolSize(3);

		HttpHandler<File> handler = http.download(info.get("file_url").toString(), FileMan.getFileTargetPath(fileName,FileMan.FileType.FT_Files),
								autoResume, autoRename,downloadRequestCallback);
		
		// Block until the callback reports success or failure
		while(!downloadRequestCallback.isComplete)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				MLog.e(e);
			}
		}
		return handler.getState().value() - HttpHandler.State.SUCCESS.value();
	}
	
	/**
	 * Same blocking download as the overload above, but into a caller-given targetPath and with no
	 * filename check.
	 */
	public static int downloadFile(Map<Object,Object> info,boolean autoResume,boolean autoRename,DownloadRequestCallback<File> downloadRequestCallback,String targetPath)
	{
		MLog.d("Download file:"+info.get("filename")+"  "+info.get("file_url"));
		
		HttpUtils http = new HttpUtils();
		
		http.configRequestThreadPoolSize(3);

		HttpHandler<File> handler = http.download(info.get("file_url").toString(), targetPath,
								autoResume, autoRename,downloadRequestCallback);
		
		while(!downloadRequestCallback.isComplete)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				MLog.e(e);
			}
		}
		return handler.getState().value() - HttpHandler.State.SUCCESS.value();
	}

	
	/**
	 * Accepts only a single non-empty path segment. For example "a.bin" passes, while "..",
	 * "sub/a.bin" and "a\b" are rejected, so the target path stays inside the download folder.
	 */
	private static boolean isPlainFileName(String name)
	{
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * Prefixes the configured API host to a relative path. A null path gives null instead of a
	 * URL.
	 */
	public static String mk_url(String path)
	{
		MLog.d("---------mk_url:"+path);
		if (path!=null) {
			return Urls.getApiHost()+path;
		}
		return null;
	}

	/**
	 * Entry point for LuaParams callers. It runs the encrypted postRequest on a new client and
	 * logs the code, the body and the parsed map.
	 */
	public static ResponseResult post(String url,LuaParams params) 
	{
		MLog.d("-------------post--------------------");
		MLog.d("-------------url:"+url);
		MLog.d("-------------params:"+params.toString());
		ResponseResult responseResult = new HttpDataClient().postRequest(url, params.getAll());
		MLog.d("-------------ret:"+responseResult.code);
		if (responseResult.result!=null) {
			MLog.d("-------------ret:"+responseResult.result);
			MLog.d("-------------map:"+responseResult.toMap().toString());
		}
		return responseResult;
	}
	
	/**
	 * Encrypted JSON POST like postRequest but without query parameters or bufkey. Any exception,
	 * including a bad URL or a JSON error, gives -3.
	 */
	public static ResponseResult post(String url,TreeMap<String,Object> queryParam) {
		String sJsonQuery = "";
		byte[] bData = null;
		HttpURLConnection connection = null;
		ResponseResult responseResult = new ResponseResult();
		try {
			
			sJsonQuery = HttpDataWrap.MapToJson(queryParam);
			
			bData = encryptHttpBuffer(sJsonQuery);
			
			URL requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			addCommonPostHeader(connection);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			//write bytes
			out.write(bData);
			out.flush();
			out.close();
			responseResult = handleAlteViaPostResult(connection,responseResult,true);
		} catch (Exception e2) {
			responseResult.code = -3;
			MLog.e(e2);
		} finally{
			finishConnection(connection,null,null);
	    }
	    return responseResult;
	}	

	
	public static ResponseResult post(String urlStr, 								
									  TreeMap<String,Object> queryParam,
									  TreeMap<String,String> requestPropertys,
									  boolean encryptRequestData,
									  boolean decryptResposedData,
									  ENC_TYPE encryptWay,
									  ENC_TYPE dencryptWay)
	{
		String postdata = HttpDataWrap.MapToJson(queryParam);
		return post(urlStr, postdata, requestPropertys, encryptRequestData, decryptResposedData, encryptWay, dencryptWay);
	}
	
	/**
	 * Sends an empty unencrypted POST with no headers beyond method and timeouts. No output stream
	 * is opened, because the body is empty.
	 */
	public static ResponseResult post(String urlStr)
	{
		
		return post(urlStr, "", new TreeMap<String, String>(), false, false, ENC_TYPE.COMMON, ENC_TYPE.COMMON);
	}
		
	/**
	 * General POST. The body is written only when postdata is non-empty, either plain or encrypted
	 * by encryptWay: COMMON uses RC4, SHM uses enc_bytes then shmEncrypt. Whether the response is
	 * RC4-decoded depends only on decryptResposedData. Any exception gives -3.
	 */
	public static ResponseResult post(String urlStr, 
								      String postdata,
								      TreeMap<String,String> requestPropertys,
								      boolean encryptRequestData,
								      boolean decryptResposedData,
								      ENC_TYPE encryptWay,
								      ENC_TYPE dencryptWay) 
	{
		URL url;
		HttpURLConnection connection = null;
		ResponseResult responseResult = new ResponseResult();
		
		try {

			url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			addCommonHeader(connection, "POST", requestPropertys);
			
			byte[] bData = null;
			if (!StringUtil.isEmpty(postdata)) {
				if (encryptRequestData) {
					switch (encryptWay) {
					case COMMON:
						bData = encryptHttpBuffer(postdata);
						break;
					case SHM:
							bData = EncryptUtils.shmEncrypt(enc_bytes(postdata.getBytes()));
						break;
					default:
						bData = encryptHttpBuffer(postdata);
						break;
					}
				}else{
					bData = postdata.getBytes();
				}
				
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				//write bytes
				out.write(bData);
				out.flush();
				out.close();
			}

			switch (encryptWay) {
			case COMMON:
				responseResult = handleAlteViaPostResult(connection,responseResult,decryptResposedData);
				break;
			default:
				responseResult = handleAlteViaPostResult(connection,responseResult,decryptResposedData);
				break;		
			}
		} catch (Exception e2) {
			responseResult.code = -3;
			MLog.e(e2);
		} finally{
			finishConnection(connection,null,null);
	    }
	    return responseResult;
	}
	
	/**
	 * Always SHM-encrypts a non-empty body and returns the raw response bytes in resultBytes, not
	 * a string in result. An empty or null postdata sends no body.
	 */
	public static ResponseResult post(String urlStr,String postdata,Map<String,String> requestPropertys)
	{
		ResponseResult responseResult = new ResponseResult();
		URL url;
		HttpURLConnection connection = null;
		try {
			url = new URL(urlStr);
	
			connection = (HttpURLConnection) url.openConnection();
			addCommonHeader(connection, "POST", requestPropertys);
			
			if (postdata != null && postdata.length()>0) {
				MLog.i("---------->",postdata);
				byte[] encdata = EncryptUtils.shmEncrypt(enc_bytes(postdata.getBytes()));
				writeRequestData(connection, encdata);
			}
			
			responseResult = handlePostResult(connection,false,responseResult);
		} catch (Exception e) {
			MLog.e(e);
			responseResult.code = -3;
		} finally{
			finishConnection(connection,null,null);
		}
		 return responseResult;
	}

	// XOR every byte with 'k', then reverse the array in place
	public static byte[] enc_bytes(byte[] bytes)
	{
		// The array is changed in place and the same array is returned. For length 5, N is 2, so
		// positions 0↔4 and 1↔3 swap and the middle byte stays; an empty array is returned
		// unchanged.
		int length = bytes.length;
	    for (int i = 0; i < length; i++) {
			bytes[i] ^= 'k';
		}
	    
	    int N = length / 2;
	    for (int i = 0; i < N; i++) {
			byte tmp = bytes[i];
			bytes[i] = bytes[length - i -1];
			bytes[length - i -1] = tmp;
		}

		return bytes;
	}

	/**
	 * Closing the stream ends the request body before the response is read.
	 */
	private static void writeRequestData(HttpURLConnection connection,byte[] data) throws IOException
	{
		OutputStream stream = connection.getOutputStream();
		stream.write(data);
		stream.close();
	}
	
	/**
	 * Collects the body only for 200 or 206. Any other status becomes the code. resultBytes stays
	 * unset when the body is empty. An IOException gives -1.
	 */
	private static ResponseResult handlePostResult(HttpURLConnection connection,boolean needDecode,ResponseResult responseResult)
	{
		try {
			if (connection.getResponseCode()==HttpURLConnection.HTTP_OK || connection.getResponseCode()==HttpURLConnection.HTTP_PARTIAL) {
				
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream(8192);
				
				byte[] bytes = new byte[2048];
				
				InputStream inputStream = connection.getInputStream();
				
				while(true){
					int length = inputStream.read(bytes);
					if (length<=0) {
						break;
					}
					byteOut.write(bytes, 0, length);
				}
				inputStream.close();
				byte[] byteArray = byteOut.toByteArray();
				if (byteArray!=null&&byteArray.length>0) {
					responseResult.resultBytes = byteArray;
				}
				
			}else{
			  	MLog.e("网络错误异常，连接服务器失败！");
			  	responseResult.code = connection.getResponseCode();
			}
		} catch (IOException e) {
			MLog.e(e);
			responseResult.code = -1;
		} finally{
			finishConnection(connection,null,null);
	    }
		return responseResult;
	}
	
	/**
	 * Serializes a LuaParams to the same JSON form the request methods send.
	 */
	public static String json_encode(LuaParams params)
	{
		return HttpDataWrap.MapToJson(params.getAll());
	}
	
	/**
	 * Copies the keys in the map's own iteration order, which is sorted for a TreeMap.
	 */
	public static List<String> getMapKyes(Map<String,Object> map)
	{
		Iterator<String> it = map.keySet().iterator();
		List<String> keys = new ArrayList<String>() ;
		
		while (it.hasNext()) {
			String key = it.next();
			keys.add(key);
		}
		
		return keys;
	}
	
	/**
	 * Each stream is closed on its own, and a failed close is only logged, so the connection is
	 * still disconnected. Null arguments are skipped.
	 */
	private static void finishConnection(HttpURLConnection connection,OutputStream os,InputStream is)
	{
		if (os!=null) {
			try {
				os.close();
			} catch (IOException e) {
				MLog.e(e);
			}
		}
		if (is!=null) {
			try {
				is.close();
			} catch (IOException e) {
				MLog.e(e);
			}
		}
		if (connection!=null) {
			connection.disconnect();
		}
	}
	
	
	/**
	 * Non-static inner class, so instances need an enclosing HttpDataClient, which
	 * creatDownloadRequestCallback supplies. Subclasses can read totalSize and baseSize as
	 * progress offsets.
	 */
	public abstract class DownloadRequestCallback<T> extends RequestCallBack<T>
	{
		/**
		 * volatile because the download library sets it from its callback while downloadFile polls
		 * it on another thread.
		 */
		private volatile boolean isComplete = false;
		
		protected long totalSize; 
		protected long baseSize; 
		public DownloadRequestCallback(long totalSize, long baseSize) {
			super();
			this.totalSize = totalSize;
			this.baseSize = baseSize;
		}
		
		@Override
		public void onSuccess(ResponseInfo<T> responseInfo) {
			MLog.d("--------------onSuccess");
			isComplete = true;
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			MLog.d("--------------onFailure");
			isComplete = true;
		}

		@Override
		public void onWait() 
		{

		}
	}
	
	/**
	 * Chooses how request bodies are encrypted in the general post method. getValue exposes 0 for
	 * COMMON and 1 for SHM.
	 */
	public enum ENC_TYPE 
	{
		COMMON(0),SHM(1);
		
		private int value;
		ENC_TYPE(int value){
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
}
