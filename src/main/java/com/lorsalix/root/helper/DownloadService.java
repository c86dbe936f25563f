/*
 * Downloads an APK in a foreground service and then launches the system installer for it. A caller
 * starts the download either through the startDownload binder method or through a start intent
 * carrying the URL. The DownloadUpdateTask then reports progress into a custom notification
 * layout. Broadcasts on a shared action string set the action field, which decides whether a
 * finished file is installed at once or held in mFilePath until the key operation ends. The
 * service stops itself after installing, after a failure, or on the stop code.
 */
package com.lorsalix.root.helper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.lorsalix.root.R;
import com.altevia.phone.util.ErrDef;
import com.altevia.phone.util.FileMan;
import com.altevia.phone.util.MLog;
import com.altevia.phone.util.ProgressManager;
import com.altevia.phone.util.SdcardUtils;
import com.altevia.phone.util.ShellUtils;
import com.altevia.phone.util.StringUtil;
import com.altevia.phone.util.net.HttpDataClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
    /**
     * Codes carried in the IF_KEY_OP_RUNNING extra. The receiver treats a missing extra as
     * ACTION_NORMAL.
     */
    public static final int ACTION_NORMAL = 0;
    public static final int ACTION_DO_KEY_OP = 1;
    public static final int ACTION_END_KEY_OP = 2;
    public static final int ACTION_STOP_SV_KEY_OP = 3;

    public static final String TAG_DOWNLOAD_URL = null;
    public static final String IF_KEY_OP_RUNNING = "IF_KEY_OP_RUNNING";

    /**
     * The only message code MHandler handles; it makes the handler run init().
     */
    private static final int ACTION_DOWNLOAD_UPDATE = 0;

    private MDownloadLoadServiceBinder mBinder = new MDownloadLoadServiceBinder();
    private MHandler mHandler = new MHandler(this);
    //下载地址
    private String url = null;
    private Notification downloadNotification;
    private NotificationManager notificationManager;
    private DownloadUpdateTask downloadUpdateTask;
    private KeyOperationReceiver keyOperationReceiver;

    /**
     * Runs init() on the looper the handler was created on, which is the main thread for a service
     * field, when startDownload posts ACTION_DOWNLOAD_UPDATE.
     */
    private static class MHandler extends Handler {

        private DownloadService downloadService = null;

        public MHandler(DownloadService downloadService) {
            this.downloadService = downloadService;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DOWNLOAD_UPDATE:
                    downloadService.init();
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Holds the last key-operation code received; onPostExecute reads it to choose between
     * installing now and waiting.
     */
    private int action = ACTION_NORMAL;
    /**
     * Set only when a download finishes while a key operation runs; the END broadcast later
     * installs from this path.
     */
    private String mFilePath = null;

    /**
     * The three senders differ only in the extra value, and all use the action string that
     * onCreate registers the receiver for.
     */
    public static void sendDoKeyOptBroadcast(Context context) {
        Intent receiverIntent = new Intent();
        receiverIntent.setAction("com.wmsha.phone.receiver.keyopt");
        receiverIntent.putExtra(IF_KEY_OP_RUNNING, ACTION_DO_KEY_OP);
        context.sendBroadcast(receiverIntent);
    }

    public static void sendEndKeyOptBroadcast(Context context) {
        Intent receiverIntent = new Intent();
        receiverIntent.setAction("com.wmsha.phone.receiver.keyopt");
        receiverIntent.putExtra(IF_KEY_OP_RUNNING, ACTION_END_KEY_OP);
        context.sendBroadcast(receiverIntent);
    }

    public static void sendStopSVKeyOptBroadcast(Context context) {
        Intent receiverIntent = new Intent();
        receiverIntent.setAction("com.wmsha.phone.receiver.keyopt");
        receiverIntent.putExtra(IF_KEY_OP_RUNNING, ACTION_STOP_SV_KEY_OP);
        context.sendBroadcast(receiverIntent);
        MLog.d("------------>> sendEndKeyOptBroadcast");
    }

    public class KeyOperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast overwrites action. For example, if DO_KEY_OP arrives mid-download,
            // the finished file is kept. If END_KEY_OP arrives after that, the file installs. If
            // END_KEY_OP comes while mFilePath is still null, the service stops.
            action = intent.getIntExtra(IF_KEY_OP_RUNNING, ACTION_NORMAL);
            MLog.d("------------->> received action:" + action);
            switch (action) {
                case ACTION_END_KEY_OP:
                    if (mFilePath != null) {
                        installApk(mFilePath);
                    } else {
                        stopSelf();
                    }
                    break;
                case ACTION_STOP_SV_KEY_OP:
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service gets a null intent.
        url = intent == null ? null : intent.getStringExtra(TAG_DOWNLOAD_URL);
        // An empty or missing URL starts nothing, and the service stays created.
        if (!StringUtil.isEmpty(url)) {
            MLog.d("Download url:" + url);
            try {
                mBinder.startDownload(url);
            } catch (RemoteException e) {
                MLog.e(e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        keyOperationReceiver = new KeyOperationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wmsha.phone.receiver.keyopt");
        // The receiver is registered once per service instance here and must be unregistered in
        // onDestroy to avoid leaking it.
        registerReceiver(keyOperationReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(keyOperationReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * This is the binder returned by onBind. Of its methods, only startDownload begins work, and
     * it always returns false. Listeners are held in a RemoteCallbackList, which drops an entry
     * when that listener's process dies.
     */
    public class MDownloadLoadServiceBinder extends IDownloadService.Stub implements IDownloadListener {
        private RemoteCallbackList<IDownloadListener> remoteDownloadListeners = new RemoteCallbackList<IDownloadListener>();

        @Override
        public boolean startDownload(String URL) throws RemoteException {

            //开始下载
            mHandler.sendEmptyMessage(ACTION_DOWNLOAD_UPDATE);
            // The direct call makes sure downloadNotification exists before the task can publish
            // progress, which would otherwise dereference a null notification.
            init();
            // Each call creates a new task, and the field keeps only the latest one.
            downloadUpdateTask = new DownloadUpdateTask();
            downloadUpdateTask.execute(URL);

            return false;
        }

        @Override
        public void cancelDownload(String URL) throws RemoteException {

        }

        @Override
        public boolean isDownloadIng(String URL) throws RemoteException {

            return false;
        }

        @Override
        public void onFlashProgress(String url, int progress) throws RemoteException {

        }

        @Override
        public void onFlashResult(String url, int result) throws RemoteException {

        }

        @Override
        public void registerListener(IDownloadListener listener) throws RemoteException {
            remoteDownloadListeners.register(listener);
        }

        @Override
        public void unregisterListener(IDownloadListener listener) throws RemoteException {
            remoteDownloadListeners.unregister(listener);
        }
    }

    private void installApk(String filePath) {
        // The mode is widened through a shell so the package installer, which runs in another
        // process, can read the file.
        ShellUtils.newInstance().exec("chmod 755 " + filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        startActivity(intent);
        stopSelf();
    }

    @SuppressLint("NewApi")
    public void init() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification.Builder exists only from API 11; older releases use the plain constructor
        // with a when of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadNotification = new Notification.Builder(this).setTicker(getString(R.string.downloading_update)).setSmallIcon(R.drawable.ic_notification_launcher)
                    .setWhen(System.currentTimeMillis()).build();
        } else {
            downloadNotification = new Notification(R.drawable.ic_notification_launcher, getString(R.string.downloading_update), 0);
        }

        RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_download);
        // Both branches swap in the custom layout, whose text and progress bar the task updates
        // later.
        downloadNotification.contentView = view;
        downloadNotification.contentView.setImageViewBitmap(R.id.noti_icon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        downloadNotification.contentIntent = contentIntent;
        // Id 17 is reused by notify in onProgressUpdate, so each update replaces this foreground
        // notification instead of adding a second one.
        startForeground(17, downloadNotification);

    }

    /**
     * Downloads the URL in params[0] to a fixed file name in the download directory. It returns
     * true, and sets filePath, only when downloadFile returns 0.
     */
    private class DownloadUpdateTask extends AsyncTask<String, Integer, Boolean> {

        private String filePath = null;

        @Override
        protected Boolean doInBackground(String... params) {

            Map<Object, Object> info = new HashMap<Object, Object>();
            HttpDataClient httpDataClient = new HttpDataClient();
            ProgressManager progressManager = new ProgressManager() {
                @Override
                public void callBack(int totalStep, String currentStepName, int currentProgress, int speed, String downloadTime) {
                    // Only currentProgress is forwarded; publishProgress hands it to
                    // onProgressUpdate on the main thread.
                    publishProgress(currentProgress);
                }

                @Override
                public void exitWithError(Object o) {

                }
            };
            progressManager.nextStep("Downaloading", 100);

            HttpDataClient.DownloadRequestCallback<File> download = httpDataClient.creatDownloadRequestCallback(progressManager,
                    0, 0, -1, 100);
            StringBuffer targetPath = new StringBuffer();

            ErrDef.ErrorCode err = SdcardUtils.getDownloadDir(10368709L,
                    targetPath);
            // The work directory is used only when the lookup failed and also left targetPath
            // empty; a failed lookup that still wrote a path keeps that path.
            if (err != ErrDef.ErrorCode.NoError && StringUtil.isEmpty(targetPath)) {
                targetPath.append(FileMan.getWorkDir());
            }

            targetPath.append("/altevia.apk");
            info.put("file_url", params[0]);
            int code = HttpDataClient.downloadFile(info, false, false, download, targetPath.toString());
            if (code == 0) {
                filePath = targetPath.toString();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // There are three outcomes. A success with no key operation running installs now. A
            // success during a key operation stores the path for the receiver's END handling.
            // Anything else marks the text as failed and stops the service.
            if (result && filePath != null && action != ACTION_DO_KEY_OP) {
                downloadNotification.contentView.setTextViewText(R.id.noti_tv, getString(R.string.succeed_downloading_update));
                installApk(filePath);
            } else if (result && filePath != null && action == ACTION_DO_KEY_OP) {
                mFilePath = filePath;
            } else {
                downloadNotification.contentView.setTextViewText(R.id.noti_tv, getString(R.string.failed_downloading_update));
                stopSelf();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            MLog.d("下载进度：" + values[0]);
            // For example, values[0] = 42 shows the downloading text, a new line and "42%", and
            // fills the bar to 42 of 100.
            downloadNotification.contentView.setTextViewText(R.id.noti_tv, getString(R.string.downloading_update) + "\n" + values[0] + "%");
            downloadNotification.contentView.setProgressBar(R.id.noti_pd, 100, values[0], false);
            notificationManager.notify(17, downloadNotification);

            super.onProgressUpdate(values);
        }
    }
}
