/*
 * Decides whether a flashing failure's log should be uploaded and, if so, posts the log file
 * together with device details to the feedback URL. uploadFlashLog reads a filter list from
 * freshly fetched cloud settings. It tests each entry's model, error code and action fields
 * against the current failure, and returns early when no entry matches. When there is no filter
 * list, the log is always uploaded. On upload, the current log is copied to a new file in the
 * uplog user directory and the parameter map goes to doFeedback. doFeedback encrypts the
 * parameters' JSON, Base64-encodes it and posts it with the file.
 */
package com.altevia.phone.util.net;

import android.util.Base64;

import com.altevia.phone.util.EncryptLog;
import com.altevia.phone.util.ErrDef;
import com.altevia.phone.util.FileMan;
import com.altevia.phone.util.MLog;
import com.altevia.phone.util.Settings;
import com.altevia.phone.util.StringUtil;
import com.altevia.phone.util.Urls;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Feedback {

    /**
     * Serializes the parameters to JSON and encrypts them. The private overload then
     * Base64-encodes the encrypted bytes.
     */
    public static boolean doFeedback(String url,Map<String,String> params,String filePath,boolean autoRemoveFile){
        byte[] paramsBuf = HttpDataClient.encryptHttpBuffer(HttpDataWrap.getJsonStrByDataType(params));
        return doFeedback(url,paramsBuf,filePath,autoRemoveFile);
    }

    /***
     * @param params 参数，以base64编码后提交 <br>
     * @param  filePath 要上传的文件 <br>
     * @param  autoRemoveFile 是否自动删除文件 <br>
     */
    private static boolean doFeedback(String url,byte[] params,String filePath,boolean autoRemoveFile){

        // postFile reads the task by these keys. NO_WRAP keeps the Base64 text on one line.
        TreeMap<String,Object> task = new TreeMap<String,Object>();
        task.put("url",url);
        task.put("params", Base64.encodeToString(params,Base64.NO_WRAP));
        task.put("file_path",filePath);
        task.put("auto_rm_file",autoRemoveFile);
        ResponseResult rs = new HttpDataClient().postFile(task);

        // Success means the response code is zero.
        return rs.code==0;
    }

    public void uploadFlashLog(Map<String,Object> deviceInfos, Map<String,Object> romInfos,
                                                    ErrDef.ErrorCode lastError,Settings.ActionType actionType){


        // The constructor issues the settings request, so every upload fetches the settings again.
        CloudServer cloud=new CloudServer();
        final Map<String, Object> cloudSetting = cloud.getCloudSettings();
        // The settings field starts non-null and is replaced only by parsed JSON, so this fires
        // only if parsing produced null.
        if(cloudSetting==null){
            MLog.e("获取服务器设置失败");
            return;
        }

        List<Object> lstLogFilter = null;
        // Any value other than a List leaves the filter null, which later means the log is
        // uploaded unconditionally.
        Object objFlashLogFilter = cloudSetting.get("flash_log_filter");
        if(objFlashLogFilter instanceof List)
            lstLogFilter = (List)objFlashLogFilter;

        // device_id must be present in deviceInfos, or toString throws NullPointerException.
        String strDeviceModel = deviceInfos.get("device_id").toString();
        Object modelId = deviceInfos.get("model_id");
        Object romDevice = null;
        // romInfos is optional. Without a device_id, the ROM device is neither matched nor sent.
        if(romInfos!=null && romInfos.containsKey("device_id")) {
            romDevice = romInfos.get("device_id");
        }

        // This name is matched against each filter's action field and sent as the action
        // parameter.
        String currAction = Settings.getActionTypeNames().get(actionType);


    /*
     * 进行日志过滤
     */
        logFilter:
        do {
            if(lstLogFilter==null){
                 break;
            }
            for (Object entry : lstLogFilter) {
                if (!(entry instanceof Map)) {
                    MLog.e(new Exception("转换Filter为Map失败"));
                    continue;
                }

                Map<String, Object> filter = (Map<String, Object>) entry;
                //有任意一个不匹配，继续下一次轮寻
                String filterModelId = filter.get("model").toString();
                String filterErrCode = filter.get("errcode").toString();
                String filterAction = filter.get("action").toString();

                // An empty filter field matches everything
                boolean bCondModelId = false;
                // The model condition passes if the filter's model text is empty, or if it is
                // checked against any of the device id, the model id or the ROM device id and one
                // succeeds.
                if (StringUtil.isEmpty(filterModelId) ||
                        (((!StringUtil.isEmpty(strDeviceModel))&&StringUtil.contains(filterModelId, strDeviceModel, true)) ||
                                (StringUtil.isEmpty(modelId)==false&&StringUtil.contains(filterModelId, modelId.toString(), true))
                                || (StringUtil.isEmpty(romDevice)==false&&StringUtil.contains(filterModelId, romDevice.toString(), true))))
                    bCondModelId = true;

                boolean bCondErrCode = false;
                // A null lastError can pass only through an empty errcode filter.
                if (StringUtil.isEmpty(filterErrCode)||
                        (StringUtil.isEmpty(lastError)==false&&StringUtil.contains(filterErrCode, lastError.toString(), true)))
                    bCondErrCode = true;

                boolean bCondAction = false;
                // This uses plain String.contains, so a filter action "flash,unlock" passes for
                // current action "flash" but fails for "Flash".
                if (StringUtil.isEmpty(filterAction) || (
                        (!StringUtil.isEmpty(currAction)) && (filterAction.contains(currAction))))
                    bCondAction = true;

                // All three conditions must hold within one entry. A model match in one entry and
                // an error match in another do not combine.
                if (bCondModelId && bCondErrCode && bCondAction)
                {
                    break logFilter;
                }
            }
            // No filter entry matches this failure: its log is not uploaded.
            return;
        }while (false);

        MLog.d("Auto upload log!");
        File dir = FileMan.mkUserDir("uplog");
        // The target is a generated .zlog name inside the uplog directory, and the current log is
        // copied there before upload.
        String dstFile = dir.getAbsolutePath() + File.separator + FileMan.mkRandomName(dir.getAbsolutePath(), ".zlog");
        EncryptLog.CopyTo(dstFile, true);


        Map<String,String> params = new HashMap<>();
        // A null error is sent as NoError, so errcode is always present.
        if (lastError != null){
            params.put("errcode",lastError.toString());
        } else {
            params.put("errcode", ErrDef.ErrorCode.NoError.toString());
        }

        // When both ids are present, modelId is written last, so the model key ends up holding
        // modelId rather than the device id.
        params.put("action",currAction);
        if (StringUtil.isEmpty(strDeviceModel)==false){
            params.put("deviceId",strDeviceModel);
            params.put("model", strDeviceModel);
        }
        if (StringUtil.isEmpty(modelId)==false){
            params.put("modelId",modelId.toString());
            params.put("model", modelId.toString());
        }
        if (StringUtil.isEmpty(romDevice)==false){
            params.put("romDeviceId",romDevice.toString());
        }
        // rom_id is sent only when romInfos exists and holds a non-empty value.
        if (romInfos!=null&&StringUtil.isEmpty(  romInfos.get( "rom_id"))==false){
            params.put("romId",romInfos.get("rom_id").toString());
        }
        if (StringUtil.isEmpty(deviceInfos.get("sn"))==false){
            params.put("sn",  deviceInfos.get("sn").toString());
        }
        if (StringUtil.isEmpty( deviceInfos.get("imei"))==false){
            params.put("imei",  deviceInfos.get("imei").toString());
        }

       // The boolean result is dropped, so callers cannot tell whether the post succeeded.
       Feedback.doFeedback(Urls.Feedback(),params ,dstFile,true);

    }
}
