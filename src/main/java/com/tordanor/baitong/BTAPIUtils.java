/*
 * Wraps an ad-download HTTP API for an Android app through one shared instance. The four-argument
 * getInstance builds it once, gathering device and app details, registering two broadcast
 * receivers and creating a Handler. List requests and progress reports each run on a new thread
 * through HttpRunnable, which passes its result to that Handler and then to the caller's
 * CallbackListener. getDownFile records each download in packlist and queues it with the system
 * DownloadManager, and the receivers look that entry up again to report the download-complete and
 * install-complete stages. close unregisters the receivers and drops the shared instance.
 */
package com.tordanor.baitong;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 百度百通API SDK工具类
 */
public class BTAPIUtils {
	/**接口传入的值。点击*/
	public static final String ClickDown="0"; 
	/**接口传入的值。下载完成*/
	public static final String DownComplete="1"; 
	/**接口传入的值。安装完成*/
	public static final String InstallComplete="2"; 
	/**
	 * Values for Message.what; run starts every message at HTTP_ERROR and switches to HTTP_SUCCEED
	 * only after the whole body has been read.
	 */
	private static final int HTTP_ERROR = 0; 
	private static final int HTTP_SUCCEED = 1; 
	/**
	 * The shared instance: null until the first four-argument getInstance call, and null again
	 * after close.
	 */
	private static BTAPIUtils _BTAPIUtils=null;
	/**手机分辨率*/
	private String Resolution;
	/**手机实例*/
	private TelephonyManager mTelephonyMgr;
	/**窗体实例*/
	private WindowManager mWm;
	/**
	 * Read only in getParams, for the MAC address.
	 */
	private WifiManager wifiM;
	/**密钥*/
	private String secret;
	/**百通SDK授权颁发的apikey*/
	private String apikey;
	/** 百通日志ID */
	private String log_id;
	/**百通SDK 每页广告获取条数*/
	private String pageSize;
	/**
	 * URL-encoded app label, or the text "null" when the package lookup fails.
	 */
	private String Host_app_name;
	/**
	 * versionName of the host app, or "1.0.0" when the package lookup fails.
	 */
	private String Product_version;
	private PackageManager pm;
	/**
	 * Both receivers are kept so close can unregister the same objects.
	 */
	private InstallApkReceiver iareceiver;
	private DownloadReceiver dreceiver;
	private HttpRequestHandler handler;
	private Context context;
	/**下载广告的map关系<包名,请求地址结合>*/
	private Map<String,String> packlist;
	/**错误返回信息*/
	public String Http_Error;
	
	/**
	 * Returns null before the four-argument overload has run, or after close.
	 */
	public static BTAPIUtils getInstance(){
		return _BTAPIUtils;
	}
	/**
	 * 构造方法
	 * @param _context 应用当前 context
	 * @param _secret 百通SDK授权密钥
	 * @param _apikey 百通SDK授权apikey
	 * @param _pageSize 百通SDK广告列表条数
	 */
	public static BTAPIUtils getInstance(Context _context,String _secret,String _apikey,String _pageSize){
		// Once an instance exists, later calls return it and their arguments are ignored.
		if(_BTAPIUtils==null){
			_BTAPIUtils=new BTAPIUtils(_context,_secret,_apikey,_pageSize);
		}
		return _BTAPIUtils;
	}
	
	/**
	 * 构造方法
	 * @param _context 应用当前 context
	 * @param _secret 百通SDK授权密钥
	 * @param _apikey 百通SDK授权apikey
	 * @param _pageSize 百通SDK广告列表条数
	 */
	private BTAPIUtils(Context _context,String _secret,String _apikey,String _pageSize){
		//获取系统服务
		mTelephonyMgr = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		mWm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
		wifiM = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);
		//获取当前应用的名称和版本号
		pm = _context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(_context.getPackageName(), 0);
			// Encoded here so the label can go straight into the query string that getParams
			// builds.
			Host_app_name= URLEncoder.encode(pi.applicationInfo.loadLabel(pm).toString());
			Product_version=pi.versionName;
		}catch (PackageManager.NameNotFoundException e) {
			Host_app_name="null";
			Product_version="1.0.0";
		}
		 //获取屏幕分辨率
		 Display display = mWm.getDefaultDisplay();
		 // For a 720 by 1280 display this gives "720*1280"; URLEncoder leaves '*' unchanged.
		 Resolution=URLEncoder.encode(new StringBuilder().append(display.getWidth()).append("*").append(display.getHeight()).toString());
		 //注册安装事件广播
		 iareceiver = new InstallApkReceiver();
         IntentFilter filter = new IntentFilter();
         filter.addAction(Intent.ACTION_PACKAGE_ADDED);
         filter.addDataScheme("package");
         // Registered on the given context, which is also kept in the context field so close
         // unregisters through it.
         _context.registerReceiver(iareceiver, filter);
         //注册下载事件广播
         dreceiver = new DownloadReceiver();
         IntentFilter filter1 = new IntentFilter();
         filter1.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
         _context.registerReceiver(dreceiver, filter1);
         // A Handler built here binds to the Looper of the thread calling the constructor, so
         // every callback runs on that thread.
         handler=new HttpRequestHandler(this);
         // Fixed for the instance's lifetime and sent with every request; a null device id is
         // concatenated as the text "null".
         log_id=mTelephonyMgr.getDeviceId()+getTimestamp();
         this.pageSize=_pageSize;
         this.packlist=new HashMap<String,String>();
         this.context=_context;
         this.secret=_secret;
         this.apikey=_apikey;
	}
	
	/**
	 * 获取此次SDK请求的日志id号
	 * @return 日志id号
	 */
	public String getLog_id(){
		return log_id;
	}
	/** 获取毫秒数 */   
    private String getTimestamp() {  
        // Read fresh on each call, so every params string carries its own millisecond timestamp.
        return String.valueOf(System.currentTimeMillis());  
    } 
    /**
     * 拼接请求参数
     * @param download_app_name 下载项目的名称，可为null
     * @return params 的值
     */
    private String getParams(String download_app_name){    	
    	// Builds a query-style string, Base64-encodes it and URL-encodes that, because Base64
    	// output can contain '+', '/', '=' and line breaks.
    	StringBuilder sb=new StringBuilder();
    	sb.append("timestamp=").append(getTimestamp());//获取当前时间戳，请注意时间戳单位：毫秒
    	sb.append("&download_app_name=");
    	// A null name leaves the value empty but keeps the key, so the field set stays the same.
    	if(download_app_name!=null)
    		sb.append(URLEncoder.encode(download_app_name));
    	sb.append("&host_app_name=").append(Host_app_name);//开发者 APP 名称
    	// The action fields are fixed, so download reports carry them too.
    	sb.append("&action_type=2&action=download_list");//动作：广告列表 download_list
    	sb.append("&product_version=").append(Product_version);// 开发者产品版本号
    	sb.append("&imei=").append(mTelephonyMgr.getDeviceId());
    	sb.append("&imsi=").append(mTelephonyMgr.getSubscriberId());//获取用户的 IMSI
    	sb.append("&os_version=").append(Build.VERSION.RELEASE);
    	sb.append("&brand=").append(Build.BRAND);//获取手机品牌
    	sb.append("&model=").append(Build.MODEL);///获取手机型号
    	sb.append("&resolution=").append(Resolution);//手机分辨率
    	sb.append("&mac=");
    	// Without a MAC address the "mac=" key is sent with an empty value.
    	String mac = wifiM.getConnectionInfo().getMacAddress();
    	if(mac!=null)
    		sb.append(URLEncoder.encode(mac));//手机 mac 地址
    	return URLEncoder.encode(getBase64(sb.toString()));
    }
    /**
     * 获取广告列表的http地址
     * @param page 广告列表分页n 页数
     * @return 广告列表的http地址
     */
    private String getListURL(String page){
    	String params=getParams(null);
    	// The secret goes out only as the MD5 hex of secret plus apikey. page and pageSize are
    	// appended exactly as given.
    	return "http://btlaunch.baidu.com/baitong/index.php?r=InterfaceBTAction&m=get_api&params="+params+"&secret="+getMD5(secret+apikey)+"&api_key="+apikey+"&clienttype=api&ad_type=1&platform=android&api_version=20&log_id="+getLog_id()+"&page="+page+"&page_size="+pageSize;
    }
    
    /**
     * Same as getListURL but adds package_name, appended exactly as passed.
     */
    private String getListURL2(String page,String packages){
    	String params=getParams(null);
    	return "http://btlaunch.baidu.com/baitong/index.php?r=InterfaceBTAction&m=get_api&params="+params+"&secret="+getMD5(secret+apikey)+"&api_key="+apikey+"&package_name="+packages+"&clienttype=api&ad_type=1&platform=android&api_version=20&log_id="+getLog_id()+"&page="+page+"&page_size="+pageSize;
    }
    
    /**
     * 获取下载/安装项目http地址
     * @param downurl 下载项目的地址，调用 [getList] 获取到的 项目列表中的 down_url 
     * @param app_key 下载项目的key，调用 [getList] 获取到的 项目列表中的  apk_md5 
     * @param down_complete 下载参数如果值为0时，为用户点击 参数如果值为1时，为下载结束 参数如果值为2时，为安装成功 
     * @return
     */
	private String getDownURL(String downurl, String download_app_name,String app_key, String down_complete) {
		// downurl must already hold a query string, since "&params=" follows it directly. Here the
		// signature is the MD5 of secret plus app_key, not plus apikey.
		StringBuilder sb = new StringBuilder();
		sb.append(downurl).append("&params=").append(getParams(download_app_name))
		.append("&app_key=").append(app_key).append("&secret=")
		.append(getMD5(secret+app_key))
		.append("&down_complete=").append(down_complete)
		.append("&api_version=20&from=");
		// Only the click stage sends from=lc; the other stages send from with an empty value.
		if (ClickDown.equals(down_complete)) {
			sb.append("lc");
		}
		sb.append("&api_key=").append(apikey).append("&log_id=")
				.append(getLog_id());
		return sb.toString();
	}
    /**
     * 获取广告列表信息（JSON）
     * @param page 广告列表分页 页数
     * @param listener 回调事件
     */
    public void getADList(String page,CallbackListener listener){
    	String url=getListURL(page);
    	// The request runs off the calling thread; the listener gets the body text, or null on
    	// failure.
    	new Thread(new HttpRunnable(url,listener,null)).start();
    }
    /**
     * 获取广告列表信息（JSON）
     * @param page 广告列表分页 页数
     * @param listener 回调事件
     */
    public void getADList(String page,String packages,CallbackListener listener){
    	String url=getListURL2(page,packages);
    	new Thread(new HttpRunnable(url,listener,null)).start();
    }
    /**
     * 通过系统下载管理器下载广告项目
     * @param downurl downurl 下载项目的地址，调用 [getList] 获取到的 项目列表中的 down_url
     * @param app_key 下载项目的key，调用 [getList] 获取到的 项目列表中的 apk_md5
     */
    @SuppressLint("NewApi")
	public void getDownFile(String downurl, String download_app_name,String app_key,String fileName,CallbackListener listener){
    	 // Stores the three report values joined by '\r' so the receivers can split them back into
    	 // three parts. The receivers look entries up by the package name they observe, so an
    	 // entry is only found when fileName is that package name. A repeated fileName replaces
    	 // the earlier entry.
    	 packlist.put(fileName, downurl+"\r"+download_app_name+"\r"+app_key);
    	 //需要下载到 /external/Download文件夹中
    	 String downloadPath = Environment.getExternalStorageDirectory().getPath()+"/Download/";
    	 File file = new File(downloadPath);
         if(!file.exists()){
              file.mkdir();//如果文件夹不存在，则创建文件夹
         }
         // Removing an older copy keeps the target name free for this download, whose file name
         // DownloadReceiver later reads back from the local path.
         File file2 = new File(downloadPath+fileName+".apk");
         //如果文件已存在，则删除
         if(file2.exists()){
              file2.delete();
         }
         // The file is fetched from the click-stage report URL, so one request both reports the
         // click and downloads the APK.
         String url=getDownURL(downurl, download_app_name,app_key,ClickDown);
    	 DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
         DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
         /**设置哪种网络下允许进行下载，有2G（包括2G）/3G/WIFI*/
         request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
         /** 设置文件下载存放路径(/external/Download) */
		 request.setDestinationInExternalPublicDir("Download", fileName+".apk");
         request.setVisibleInDownloadsUi(true);//在下载界面中显示
         // The returned download id is not kept; completion is matched by file name in
         // DownloadReceiver.
         downloadManager.enqueue(request);
    }
    /**
     * 订阅下载完成
     * @param downurl 下载项目的地址，调用 [getList] 获取到的 项目列表中的 down_url
     * @param app_key 下载项目的key，调用 [getList] 获取到的 项目列表中的  apk_md5
     */
    public void DownComplete(String downurl, String download_app_name,String app_key) {
    	String url = getDownURL(downurl,download_app_name, app_key,DownComplete);
		// Sent with no listener, so only Http_Error reflects a failure.
		new Thread(new HttpRunnable(url,null,null)).start();
	}
    
    /**
     * 订阅安装完成
     * @param downurl 下载项目的地址，调用 [getList] 获取到的 项目列表中的 down_url
     * @param app_key 下载项目的key，调用 [getList] 获取到的 项目列表中的  apk_md5
     */
    private void InstallComplete(String downurl, String download_app_name,String app_key) {
    	// Called only from InstallApkReceiver, once a package recorded in packlist is added.
    	String url = getDownURL(downurl,download_app_name, app_key,InstallComplete);
		new Thread(new HttpRunnable(url,null,null)).start();
	}
    
	/**
	 * 安装apk文件
	 * @param filename apk文件的完整路径
	 */
    public void installApk(String filename) {
		// 通过Intent安装APK文件
		Intent intent = new Intent();
		// Needed because context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
    /**
     * Base64编码
     * @param str 内容
     * @return 内容Base64编码
     */
    private static String getBase64(String str) {  
		// Uses the platform default charset; Base64.DEFAULT inserts line breaks into long output,
		// which getParams then URL-encodes.
		return Base64.encodeToString(str.getBytes(),Base64.DEFAULT);  
    } 
    /**
     * md5加密
     * @param info 内容
     * @return info的md5加密
     */
    private static String getMD5(String info) {  
    	  // Returns 32 lowercase hex characters, or an empty string if MD5 is unavailable.
    	  MessageDigest md5 = null;  
    	  String md5value = "";  
    	  try {  
    	    md5 = MessageDigest.getInstance("MD5");  
    	    md5.update(info.getBytes());  
    	    byte[] m = md5.digest();// 加密  
    	    StringBuilder hexValue = new StringBuilder(m.length * 2);  
    	 
    	    for (byte b : m) {  
    	      // Masking maps a signed byte onto 0..255: byte -1 becomes 255 and then "ff", while
    	      // 0x0a becomes 10, which is under 16, so it gets a leading zero and gives "0a".
    	      int val = b & 0xff;  
    	      if (val < 16) {  
    	        hexValue.append("0");  
    	      }  
    	      hexValue.append(Integer.toHexString(val));  
    	    }  
    	    md5value = hexValue.toString();  
    	  } catch (NoSuchAlgorithmException e) {}  
    	  return md5value;  
	} 
    /**
     * Invoked on the Handler's thread; the argument is null when the request failed.
     */
    public static interface CallbackListener{
		/**
		 * 回掉方法
		 */
		void callBack(String str);
	}
    /**
     * 获取广告信息的线程
     */
    private class HttpRunnable implements Runnable{   
        private String HttpUrl;  
        private CallbackListener listener; 
        /**
         * Selects the result form in run: a file path when set, the body text when null.
         */
        private String fileName; 
  
        public HttpRunnable(String _HttpUrl,CallbackListener _listener,String _fileName){  
            // 只记录地址部分，不记录带有密钥的查询参数
            int query = _HttpUrl.indexOf('?');
            Log.i("BTAIPUtils", "HttpUrl="+(query >= 0 ? _HttpUrl.substring(0, query) : _HttpUrl));
        	HttpUrl=_HttpUrl;    
            listener=_listener;
            fileName=_fileName;
        }  
  
        @Override   
        public void run() {   
            // obj carries the listener across threads so the Handler knows whom to call.
            Message msg=new Message();   
            msg.what=HTTP_ERROR;   
            msg.obj=listener;
            Bundle data = new Bundle(); 
            // 创建get请求   
            HttpGet httpGet= new HttpGet(HttpUrl);   
            try {   
                //发出请求   
            	HttpResponse httpResponse=new DefaultHttpClient().execute(httpGet);   
                // 判断是否请求成功   
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                	String result=null;
                	// With a file name, the body is streamed to Download/<fileName>.apk and the
                	// callback gets that path; otherwise the whole body is read as a string.
                	if(fileName!=null){
                		String downloadPath = Environment.getExternalStorageDirectory().getPath()+"/Download/";
                   	 	File file = new File(downloadPath);
                        if(!file.exists()){
                             file.mkdir();//如果文件夹不存在，则创建文件夹
                        }
                        result =downloadPath+fileName+".apk";
                		InputStream is = httpResponse.getEntity().getContent();  
                        FileOutputStream fos = new FileOutputStream(result);  
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[8 * 1024];  
                        int count = 0;  
                        while ((count = is.read(buffer)) != -1) {  
                            fos.write(buffer, 0, count);  
                        }  
                        fos.close(); 
                        is.close();
                	}else 
                		result = EntityUtils.toString(httpResponse.getEntity());   
                    // Reached only after the body is fully read, so an IOException while reading
                    // still leaves HTTP_ERROR, with the exception message as the result.
                    msg.what=HTTP_SUCCEED;   
                    data.putString("callbackresult",result); 
                }else { 
                    // A 404 response, for example, yields "错误代码：404".
                    data.putString("callbackresult", "错误代码："+httpResponse.getStatusLine().getStatusCode()); 
                }
            } catch (ClientProtocolException  e) { 
                data.putString("callbackresult", e.getMessage()); 
            } catch (IOException e) { 
            	data.putString("callbackresult", e.getMessage()); 
            } 
            msg.setData(data); 
            // Posts to the Handler created in the constructor, moving the result to its thread.
            BTAPIUtils.this.handler.sendMessage(msg);
        }   
    }
    /**
     * Static, with an explicit reference to the instance, so that Http_Error can be set.
     */
    private static class HttpRequestHandler extends Handler {

    	private BTAPIUtils bu;
    	HttpRequestHandler(BTAPIUtils _bu) {
    		bu=_bu;
        }

        @Override  
        public void handleMessage(Message msg) {
          Object listenerObj= msg.obj;
          Bundle data = msg.getData();
          // Same key that HttpRunnable.run writes for both success and failure.
          String result = data.getString("callbackresult"); 
          switch (msg.what) {   
            
            case HTTP_ERROR:   
            	// Failure text goes to Http_Error and the listener gets null, so callers test for
            	// null and then read Http_Error.
            	bu.Http_Error=result;
                setCallBack(listenerObj,null);   
            break;  
            case HTTP_SUCCEED:   
                setCallBack(listenerObj,result);   
            break;   
            
          }   
        }  
        /**
         * Report requests pass no listener, so nothing is called for them.
         */
        private void setCallBack(Object listenerObj,String result){
            if(listenerObj != null){
	           	 CallbackListener listener = (CallbackListener)listenerObj; 
	           	 listener.callBack(result);
             } 
        }
     } 
    public class InstallApkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string has the form "package:<name>"; dropping the 8 characters of
                // "package:" turns "package:com.example.app" into "com.example.app".
                String packageName = intent.getDataString().substring(8);
                Log.i("InstallApkReceiver", "packageName="+packageName);
                // The entry stays in packlist after reporting, so a later reinstall of the same
                // package reports again.
                if (packlist.containsKey(packageName)){
                	String[] temps=packlist.get(packageName).split("\r");
					InstallComplete(temps[0], temps[1], temps[2]);
                }
            }
        }
    }
    public class DownloadReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
		@Override
        public void onReceive(Context _context, Intent intent) {
        	if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) ) {
        		DownloadManager dManager = (DownloadManager)_context.getSystemService(Context.DOWNLOAD_SERVICE);  
        		// Defaults to 0 when the broadcast carries no id.
        		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        		// Null when the download failed, which skips both the report and the install
        		// prompt.
        		Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadId);
        		// 下载失败时没有文件地址
        		if (null != downloadFileUri) {
        			// the content Uri has no file name: the package name is the name of the local file
        			Cursor c = dManager.query(new DownloadManager.Query().setFilterById(downloadId));
        			String filepath = c.moveToFirst() ? Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : "";
        			c.close();
        			// For "/storage/emulated/0/Download/com.example.app.apk", d1 falls after the
        			// last '/' and d2 at the last '.', giving "com.example.app".
        			int d1=filepath.lastIndexOf("/")+1;
        			int d2=filepath.lastIndexOf(".");
        			String packageName=filepath.substring(d1, d2);
        			 if (packlist.containsKey(packageName)){
        				 String[] temps=packlist.get(packageName).split("\r");
        				 DownComplete(temps[0], temps[1], temps[2]);
        			 }
        			// The install prompt opens for every successful download, whether or not its
        			// name was found in packlist.
        			Intent installIntent = new Intent();
    				// 通过Intent安装APK文件
	                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                installIntent.setAction(Intent.ACTION_VIEW);
	                installIntent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
	                // Uses the content Uri from DownloadManager, not a file path, and starts it
	                // from the stored context rather than the receiver's.
	                context.startActivity(installIntent);
        		}
            }
        }
    }
    public void close(){
    	if (_BTAPIUtils != this) // another screen that shares it has closed it
    		return;
    	// Unregisters through the same context used to register; clearing the shared field lets
    	// the next four-argument getInstance build a fresh instance.
    	context.unregisterReceiver(iareceiver);
    	context.unregisterReceiver(dreceiver);
    	_BTAPIUtils=null;
    }
    /**
     * Sizes above 1048576 bytes print in M, all others in K, both with two decimals: "2097152"
     * gives "2.00M", "1048576" gives "1024.00K" and "1536" gives "1.50K". A non-numeric string
     * throws NumberFormatException.
     */
    public static String formatSize(String bytes) {
		if (Float.parseFloat(bytes) > 1048576)
			return new StringBuilder().append(
					FormatF(Float.parseFloat(bytes) / (1024 * 1024))).append("M")
					.toString();
		else
			return new StringBuilder().append(
					FormatF(Float.parseFloat(bytes) / 1024)).append("K").toString();
	}
    /**
	 * float保留两位小数
	 * @param floatval
	 * @return
	 */
	public static String FormatF(float floatval) {
		// Returned unchanged if formatting throws; DecimalFormat follows the default locale, so
		// the decimal separator can differ from '.'.
		String back = "0.00";
		try {
			DecimalFormat df = new DecimalFormat("0.00");
			back = df.format(floatval);
		} catch (Exception e) {
		}

		return back;
		
	}
}
