/*
 * Shows the message thread for one order and lets the user send text, photos, voice clips, a map
 * snapshot of their position, or a payment action into it. Media sends share one path: a worker
 * thread uploads the file and reports back to mhandler by message code, then postImage, postVoice
 * or postMap pass the uploaded file's base name to OrderModel.postMessage with a numeric message
 * type. postMessage sends typed text the same way. After any successful send, page 1 is reloaded
 * and replaces chatingList, the list the adapter displays. Pull-to-refresh fetches further pages
 * and inserts them above the shown messages. Payment starts from a chooser dialog whose position
 * becomes selectedtype. postPayMessage then either posts a paid notice, runs an Alipay PayTask, or
 * asks for a WeChat prepay id through GetPrepayIdTask.
 */
package com.garleto.near.app.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.md.near.m.adapter.ChatMsgViewAdapter;
import cc.md.near.m.adapter.GridAdapter;
import cc.md.near.m.adapter.PayTypeAdapter;
import cc.md.near.m.apliay.PartnerConfig;
import cc.md.near.m.apliay.SignUtils;
import cc.md.near.m.bean.PayResult;
import cc.md.near.m.util.UserInfo;

import com.ahd.baidu.loc.BaiduCallback;
import com.ahd.baidu.loc.BaiduListener;
import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.garleto.near.activity.LoadingActivity2;
import com.garleto.near.app.entity.MessageEntity;
import com.garleto.near.app.model.OrderModel;
import com.garleto.near.utils.ImageUtils;
import com.garleto.near.utils.StringUtils;
import com.garleto.near.utils.UploadPicManager;
import com.garleto.near.utils.uploadImgUtils;
import com.garleto.near.widget.CommentRecordButton;
import com.garleto.near.widget.CommentRecordButton.OnFinishedRecordListener;
import com.garleto.near.widget.CustomListView;
import com.garleto.near.widget.CustomListView.OnRefreshListener;
import com.garleto.near.widget.TitleBar;
import com.mlj.framework.data.parser.IParser;
import com.mlj.framework.net.http.Entity;
import com.mlj.framework.utils.OSUtils;
import com.mlj.framework.widget.base.MButton;
import com.mlj.framework.widget.base.MEditText;
import com.mlj.framework.widget.base.MImageView;
import com.mlj.framework.widget.base.MLinearLayout;
import com.mlj.framework.widget.base.MRelativeLayout;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnelia.app11181.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Relies on LoadingActivity2 for the loading overlay (gotoLoading/gotoSuccessful) and for the
 * onQueryArguments, onFindView and onBindListener hooks. getAutoLoading returns false here, so the
 * first page load is started by hand at the end of onFindView.
 */
public class MessageListActivity2 extends LoadingActivity2 {

    private TitleBar titleBar;

    private CustomListView mListView;
    ChatMsgViewAdapter adapter;
    BaiduListener baidu;
    private MButton btnSubmit;
    private MEditText tvContent;
    private GridView imageGrid;
    private GridAdapter gridAdapter;
    private MLinearLayout picSelLayout;
    private MImageView selectImage;
    /**
     * True while the picture/extra panel is open. It is toggled by selectImage and reset to false
     * once an image send finishes.
     */
    private boolean isshow = false;
    private MImageView voiceImage;
    private MRelativeLayout voiceLayout;
    private MRelativeLayout enterLayout;
    /**
     * True while the voice-record layout replaces the text entry layout.
     */
    private boolean isshowvoice = false;
    /**
     * This same list instance is handed to ChatMsgViewAdapter. It is only mutated inside mhandler
     * and then followed by notifyDataSetChanged, so the adapter always sees it change on the
     * handler's thread.
     */
    private List<MessageEntity> chatingList = new ArrayList<MessageEntity>();
    /**
     * Page number passed to getChatingList. Each pull-to-refresh increments it, and every
     * successful send resets it to 1 before the list is reloaded.
     */
    private int mPageIndex = 1;
    /**
     * Read from the "order_id" extra. A value of 0 or less closes the screen in onQueryArguments.
     */
    private long orderId;
    /**
     * Created lazily by whichever send method runs first, then reused for every later postMessage
     * call.
     */
    private OrderModel mModel;
    private CommentRecordButton recordBtn;
    private String mFileName = null;
    /**
     * Goods price from the intent. String.valueOf(price) passes it to both the Alipay and WeChat
     * paths, and genProductArgs multiplies it by 100.
     */
    private float price;
    private String name;
    // 微信支付业务
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Created in onCreate and filled field by field in genPayReq before sendPayReq hands it to
     * msgApi.
     */
    PayReq req;
    /**
     * Decoded unified-order reply. It is set only when it contains a prepay_id, which genPayReq
     * then reads.
     */
    Map<String, String> resultunifiedorder;
    private String userid;
    /**
     * Set on the main thread just before UpLoad starts, and read by UpLoad's worker thread. So it
     * must hold the final path before UpLoad is called.
     */
    private String picFilePath = "";

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:// 上传图片后返回
                postImage ((String) msg.obj);
                break;
            case 1:// 上传失败
                gotoSuccessful();
                showToastMessage ("发送失败！");
                break;
            case 2:
                gotoSuccessful();
                List<MessageEntity> list = (List<MessageEntity>) msg.obj;
                // Inserting at index 0 keeps the messages already on screen below the newly
                // fetched page.
                chatingList.addAll (0, list);
                adapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                mListView.setSelection (chatingList.size() - 1);// 定位到最底部的消息
                break;
            case 3:
                gotoSuccessful();
                // Reached when a load returns null or an empty list. It only clears the overlay
                // and the refresh header and leaves the list untouched.
                mListView.onRefreshComplete();
                break;
            case 4:
                gotoSuccessful();
                // Empties the list in place instead of assigning a new one, because the adapter
                // was built with this exact instance.
                chatingList.removeAll (chatingList);
                List<MessageEntity> listadd = (List<MessageEntity>) msg.obj;
                chatingList.addAll (listadd);
                adapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                mListView.setSelection (chatingList.size() - 1);
                break;
            case 5:// 上传录音后返回
                postVoice ((String) msg.obj);
                break;
            case 6:// 上传地图后返回
                postMap ((String) msg.obj);
                break;
            }
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_messagelist2);
        req = new PayReq();
        msgApi.registerApp ("YOUR_WX_APP_ID");
    }

    @Override
    protected boolean getAutoLoading() {
        return false;
    }

    @Override
    protected void onQueryArguments (Intent intent) {
        super.onQueryArguments (intent);
        orderId = intent.getLongExtra ("order_id", 0);
        name = intent.getStringExtra ("goods_name");
        userid = intent.getStringExtra ("userid");
        price = intent.getFloatExtra ("goods_price", 0);
        if (orderId <= 0) {
            finish();
            return;
        }
    }

    /**
     * Loads the page named by mPageIndex on a worker thread. A non-empty result goes to mhandler
     * as code 2 (prepend); null or empty goes as code 3.
     */
    private void LoadList() {
        new Thread (new Runnable() {
            @Override
            public void run() {
                List<MessageEntity> list = uploadImgUtils.getChatingList (orderId, mPageIndex);
                if (list != null && list.size() > 0) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = list;
                    mhandler.sendMessage (msg);
                } else {
                    mhandler.sendEmptyMessage (3);
                }
            }
        }).start();
    }

    @Override
    protected void onFindView() {
        super.onFindView();
        titleBar = (TitleBar) findViewById (R.id.titlebar);
        if (name != null) {
            titleBar.setTitle (name);
        }
        mListView = (CustomListView) findViewById (R.id.lstmessage);
        adapter = new ChatMsgViewAdapter (this, chatingList, userid);
        mListView.setAdapter (adapter);
        mListView.setOnRefreshListener (new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The index moves forward before LoadList reads it, so the first pull asks for
                // page 2.
                mPageIndex++;
                LoadList();
            }
        });
        // Only pull-down refresh is enabled. Load-more at the bottom is switched off, because
        // older pages arrive through the refresh gesture.
        mListView.setCanRefresh (true);
        mListView.setCanLoadMore (false);
        mListView.setAutoLoadMore (false);
        mListView.setMoveToFirstItemAfterRefresh (false);

        tvContent = (MEditText) findViewById (R.id.tvcontent);
        btnSubmit = (MButton) findViewById (R.id.btnsubmit);

        // 添加获取焦点监听事件
        tvContent.setOnFocusChangeListener (new OnFocusChangeListener() {
            @Override
            public void onFocusChange (View v, boolean hasFocus) {
                if (hasFocus) {
                    // Both focus and tap on the input ask the list to jump toward its end, so the
                    // latest messages stay visible above the keyboard.
                    mListView.setSelection (mListView.getBottom());
                }
            }
        });
        tvContent.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick (View v) {
                mListView.setSelection (mListView.getBottom());
            }
        });

        imageGrid = (GridView) findViewById (R.id.imageGrid);
        // The grid item order from getnMainList must match the positions handled in onItemClick
        // below: 0 and 1 open the picture chooser, 2 sends a location map, and 3 opens the pay
        // chooser.
        gridAdapter = new GridAdapter (this, StringUtils.getnMainList());
        imageGrid.setAdapter (gridAdapter);
        picSelLayout = (MLinearLayout) findViewById (R.id.picSelLayout);
        selectImage = (MImageView) findViewById (R.id.selectImage);
        selectImage.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick (View v) {
                // The keyboard is hidden first so it does not cover the panel being shown.
                InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow (tvContent.getWindowToken(), 0); // 隐藏键盘
                if (isshow == false) {
                    picSelLayout.setVisibility (View.VISIBLE);
                    isshow = true;
                    selectImage.setImageResource (R.drawable.selecticon3);
                } else {
                    picSelLayout.setVisibility (View.GONE);
                    isshow = false;
                    selectImage.setImageResource (R.drawable.selecticon2);
                }
            }
        });
        // The three request codes given here are the ones onActivityResult handles: 100 for a
        // picked image URI, 101 for a camera shot, 102 for cropped data.
        upload = new UploadPicManager (MessageListActivity2.this, 101, 100, 102);
        imageGrid.setOnItemClickListener (new OnItemClickListener() {

            @Override
            public void onItemClick (AdapterView<?> parent, View view,
            int position, long id) {
                switch (position) {
                case 0:
                    upload.ChooseAlert (1);
                    break;
                case 1:
                    upload.ChooseAlert (0);
                    break;
                case 2:// 获取定位发送静态图
                    // With no stored location, a BaiduListener is started. Its callback saves the
                    // coordinates, stops and drops the listener, and only then builds the map
                    // image.
                    if (!UserInfo.hasLocation()) {
                        baidu = new BaiduListener (MessageListActivity2.this, new BaiduCallback() {

                            @Override
                            public void callback (BDLocation bdLocation) {
                                UserInfo.setAutoLocation (bdLocation.getLatitude(), bdLocation
                                                          .getLongitude());
                                baidu.stopLocService();
                                baidu = null;
                                getMapPic();
                            }
                        });
                        // Returns instead of breaking, so getMapPic runs only from the location
                        // callback in this case.
                        return;
                    }
                    getMapPic();
                    break;
                case 3:// 弹出支付方式选择
                    ShowDialog();
                    break;

                }

            }
        });
        voiceLayout = (MRelativeLayout) findViewById (R.id.voiceLayout);
        enterLayout = (MRelativeLayout) findViewById (R.id.enterLayout);
        voiceImage = (MImageView) findViewById (R.id.voiceImage);
        voiceImage.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick (View v) {

                // Switches between the voice layout and the text entry layout, and swaps the
                // toggle icon to match.
                if (isshowvoice == false) {
                    voiceLayout.setVisibility (View.VISIBLE);
                    enterLayout.setVisibility (View.GONE);
                    isshowvoice = true;
                    voiceImage.setImageResource (R.drawable.voice1);

                } else {
                    voiceLayout.setVisibility (View.GONE);
                    enterLayout.setVisibility (View.VISIBLE);
                    isshowvoice = false;
                    voiceImage.setImageResource (R.drawable.voice0);
                }
            }
        });

        recordBtn = (CommentRecordButton) findViewById (R.id.recordBtn);
        // The recorder writes to the path from getVoiceFilePath. onFinishedRecord gets the path to
        // upload.
        mFileName = StringUtils.getVoiceFilePath();
        recordBtn.setSavePath (mFileName);
        recordBtn.setOnFinishedRecordListener (new OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord (final String audioPath) {
                gotoLoading();
                new Thread (new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = uploadImgUtils.UploadVoice (audioPath);
                            // An empty URL is a failure (code 1). A null URL throws inside the try
                            // and also ends as code 1.
                            if (!url.equals ("")) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = url;
                                mhandler.sendMessage (msg);
                            } else {
                                mhandler.sendEmptyMessage (1);
                            }
                        } catch (Exception e) {
                            mhandler.sendEmptyMessage (1);
                        }
                    }
                }).start();
            }
        });
        // Shows the overlay and loads page 1 as code 2. With an empty list at start, prepending
        // simply fills it.
        gotoLoading();
        LoadList();
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();
        titleBar.setLeftIconOnClickListener (new OnClickListener() {

            @Override
            public void onClick (View v) {
                finish();
            }
        });
        // The right title icon opens the same payment chooser as grid position 3.
        titleBar.setRightIconOnClickListener (new OnClickListener() {

            @Override
            public void onClick (View v) {
                ShowDialog();
            }
        });
        btnSubmit.setOnClickListener (new OnClickListener() {

            @Override
            public void onClick (View v) {
                postMessage();
            }
        });
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown (keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        setResult (RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (baidu != null) {
            baidu.stopLocService();
        }
        super.onDestroy();
    }

    // 处理相册、拍照和裁剪返回的图片
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 100:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri (selectedImage);
                    }
                }
                break;
            case 101:
                /* 从相机回来拍摄图片Url */
                picFilePath = upload.getFile().getAbsolutePath();
                /* 上传图片 */
                UpLoad();
                break;
            case 102:
                if (data != null) {
                    /* 裁剪后的图片 */
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable ("data");
                        if (photo != null) {
                            /* 保存图片至SDCARD */
                            try {
                                // If saving the cropped bitmap throws, the exception is swallowed
                                // and nothing is uploaded or shown.
                                UploadPicManager.saveMyBitmap (upload.getFile(), photo);
                                picFilePath = upload.getFile().getAbsolutePath();
                                /* 上传图片 */
                                UpLoad();
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                break;
            default:
                break;
            }
        }
        super.onActivityResult (requestCode, resultCode, data);
    }

    private UploadPicManager upload;

    /**
     * Resolves a gallery URI to a file path and uploads it. Only a content-resolver query with a
     * usable "_data" value, or a plain file that exists, reaches UpLoad. Otherwise a centred
     * "image not found" toast is shown.
     */
    public void sendPicByUri (Uri selectedImage) {
        Cursor cursor = getContentResolver().query (selectedImage, null,
                        null, null, null);
        if (cursor != null) {
            boolean found = cursor.moveToFirst();

            // getColumnIndex returns -1 when the provider has no "_data" column, so the path stays
            // null and the toast is shown.
            int columnIndex = cursor.getColumnIndex ("_data");
            String picturePath = found && columnIndex >= 0 ? cursor.getString (columnIndex) : null;
            cursor.close();
            // The literal text "null" is handled the same as a missing path.
            if (picturePath == null || picturePath.equals ("null")) {
                Toast toast = Toast
                              .makeText (this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity (Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            picFilePath = picturePath;
            UpLoad();
        } else {
            // With no cursor, the URI's path is treated as a file system path.
            File file = new File (selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast
                              .makeText (this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity (Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            picFilePath = file.getAbsolutePath();
            UpLoad();
        }
    }

    /**
     * Uploads picFilePath on a worker thread while the overlay shows. A non-empty URL becomes code
     * 0 (postImage); an empty URL, a null URL or any exception becomes code 1.
     */
    private void UpLoad() {
        gotoLoading();
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    String url = uploadImgUtils.UploadPic (picFilePath);
                    if (!url.equals ("")) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = url;
                        mhandler.sendMessage (msg);
                    } else {
                        mhandler.sendEmptyMessage (1);
                    }
                } catch (Exception e) {
                    mhandler.sendEmptyMessage (1);
                }
            }
        }).start();
    }

    // 获取地图静态图
    private void getMapPic() {
        gotoLoading();
        new Thread (new Runnable() {

            @Override
            public void run() {
                try {
                    String filePath = ImageUtils
                                      .getImageURI ("http://api.map.baidu.com/staticimage?center="
                                                    + UserInfo.getLongitude()
                                                    + ","
                                                    + UserInfo.getLatitude()
                                                    + "&width=300&height=200&zoom=11&copyright=1");
                    if (filePath != null) {
                        String url = uploadImgUtils.UploadPic (filePath);
                        if (!url.equals ("")) {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = url;
                            mhandler.sendMessage (msg);
                        } else {
                            mhandler.sendEmptyMessage (1);
                        }
                    } else {
                        mhandler.sendEmptyMessage (1);
                    }
                } catch (Exception e) {
                    mhandler.sendEmptyMessage (1);
                }
            }
        }).start();
    }

    // 发送上传过得地图静态照片
    private void postMap (String str) {
        // Reduces the uploaded URL to its base name, for example "dir/abc.png" becomes "abc". A
        // URL with no "." makes lastIndexOf return -1, and substring then throws.
        String nPicFileName = str
        .substring (str.lastIndexOf ("/") + 1, str.length());
        nPicFileName = nPicFileName.substring (0,
                                               nPicFileName.lastIndexOf ("."));
        if (mModel == null) {
            mModel = new OrderModel (this);
        }
        // The map message carries three "|"-separated fields: base name, longitude, latitude. It
        // is sent as message type 3.
        String content = nPicFileName + "|" + UserInfo.getLongitude() + "|"
                         + UserInfo.getLatitude();
        mModel.postMessage (orderId, content, 3, new com.mlj.framework.net.http.Callback<String>() {

            @Override
            public void onFinish (Entity<String> entity) {
                IParser<String> parse = entity.getParser();
                String msg = entity.getParsedData();
                if (parse.getIsOk()) {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送成功";
                    }
                    showToastMessage (msg);
                    // On success, page 1 is reloaded as code 4 and replaces the whole list. The
                    // overlay is cleared by that handler case, not here.
                    mPageIndex = 1;
                    new Thread (new Runnable() {

                        @Override
                        public void run() {
                            List<MessageEntity> list = uploadImgUtils
                            .getChatingList (orderId,
                                             mPageIndex);
                            if (list != null && list.size() > 0) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = list;
                                mhandler.sendMessage (msg);
                            } else {
                                mhandler.sendEmptyMessage (3);
                            }
                        }
                    }).start();
                } else {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送失败";
                    }
                    gotoSuccessful();
                    showToastMessage (msg);
                }
            }

            @Override
            public void onError (Entity<String> entity) {
                // A cancelled request clears the overlay without a toast. Any other error shows
                // "send failed".
                if (entity.getEntityStatus() != Entity.STATUS_CANCELLED) {
                    showToastMessage ("发送失败");
                }
                gotoSuccessful();
            }
        });
    }

    // 发送上传过得图片
    private void postImage (String str) {
        // Same base-name reduction as postMap. The image is sent as message type 1, and the extra
        // panel is closed on success and on error, though not on a refused reply.
        String nPicFileName = str
        .substring (str.lastIndexOf ("/") + 1, str.length());
        nPicFileName = nPicFileName.substring (0,
                                               nPicFileName.lastIndexOf ("."));
        if (mModel == null) {
            mModel = new OrderModel (this);
        }
        mModel.postMessage (orderId, nPicFileName, 1,
        new com.mlj.framework.net.http.Callback<String>() {

            @Override
            public void onFinish (Entity<String> entity) {
                IParser<String> parse = entity.getParser();
                String msg = entity.getParsedData();
                if (parse.getIsOk()) {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送成功";
                    }
                    showToastMessage (msg);
                    picSelLayout.setVisibility (View.GONE);
                    isshow = false;
                    selectImage.setImageResource (R.drawable.selecticon2);
                    mPageIndex = 1;
                    new Thread (new Runnable() {

                        @Override
                        public void run() {
                            List<MessageEntity> list = uploadImgUtils
                            .getChatingList (orderId,
                                             mPageIndex);
                            if (list != null && list.size() > 0) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = list;
                                mhandler.sendMessage (msg);
                            } else {
                                mhandler.sendEmptyMessage (3);
                            }
                        }
                    }).start();
                } else {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送失败";
                    }
                    gotoSuccessful();
                    showToastMessage (msg);
                }
            }

            @Override
            public void onError (Entity<String> entity) {
                if (entity.getEntityStatus() != Entity.STATUS_CANCELLED) {
                    showToastMessage ("发送失败");
                }
                gotoSuccessful();
                picSelLayout.setVisibility (View.GONE);
                isshow = false;
                selectImage.setImageResource (R.drawable.selecticon2);
            }
        });
    }

    // 发送录音文件
    private void postVoice (String str) {
        // Sends the uploaded voice file's base name as message type 2, then reloads page 1 the
        // same way as the other send methods.
        String fileName = str
        .substring (str.lastIndexOf ("/") + 1, str.length());
        fileName = fileName.substring (0,
                                       fileName.lastIndexOf ("."));
        if (mModel == null) {
            mModel = new OrderModel (this);
        }
        mModel.postMessage (orderId, fileName, 2, new com.mlj.framework.net.http.Callback<String>() {

            @Override
            public void onFinish (Entity<String> entity) {
                IParser<String> parse = entity.getParser();
                String msg = entity.getParsedData();
                if (parse.getIsOk()) {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送成功";
                    }
                    showToastMessage (msg);
                    mPageIndex = 1;
                    new Thread (new Runnable() {

                        @Override
                        public void run() {
                            List<MessageEntity> list = uploadImgUtils
                            .getChatingList (orderId,
                                             mPageIndex);
                            if (list != null && list.size() > 0) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = list;
                                mhandler.sendMessage (msg);
                            } else {
                                mhandler.sendEmptyMessage (3);
                            }
                        }
                    }).start();
                } else {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送失败";
                    }
                    gotoSuccessful();
                    showToastMessage (msg);
                }
            }

            @Override
            public void onError (Entity<String> entity) {
                if (entity.getEntityStatus() != Entity.STATUS_CANCELLED) {
                    showToastMessage ("发送失败");
                }
                gotoSuccessful();
            }
        });
    }


    private void postMessage() {
        // Text is trimmed first, so input of only spaces counts as empty and shows the prompt
        // toast without any request.
        String content = tvContent.getText().toString().trim();
        if (TextUtils.isEmpty (content)) {
            Toast.makeText (this, "请输入留言内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mModel == null) {
            mModel = new OrderModel (this);
        }
        OSUtils.hideSoftInput (this);
        gotoLoading();
        // 提交文字留言
        mModel.postMessage (orderId, content, 0,
        new com.mlj.framework.net.http.Callback<String>() {

            @Override
            public void onFinish (Entity<String> entity) {
                IParser<String> parse = entity.getParser();
                String msg = entity.getParsedData();
                if (parse.getIsOk()) {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送成功";
                    }
                    showToastMessage (msg);
                    // The input is cleared only after the server accepts the message, so failed
                    // text stays for another try.
                    tvContent.setText ("");
                    mPageIndex = 1;
                    new Thread (new Runnable() {

                        @Override
                        public void run() {
                            List<MessageEntity> list = uploadImgUtils
                            .getChatingList (orderId,
                                             mPageIndex);
                            if (list != null && list.size() > 0) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = list;
                                mhandler.sendMessage (msg);
                            } else {
                                mhandler.sendEmptyMessage (3);
                            }
                        }
                    }).start();
                } else {
                    if (TextUtils.isEmpty (msg)) {
                        msg = "发送失败";
                    }
                    gotoSuccessful();
                    showToastMessage (msg);
                }
            }

            @Override
            public void onError (Entity<String> entity) {
                if (entity.getEntityStatus() != Entity.STATUS_CANCELLED) {
                    showToastMessage ("发送失败");
                }
                gotoSuccessful();
            }
        });
    }

    /**
     * Acts on selectedtype as set by ShowDialog. 1 posts a fixed "paid" message as type 4, 0
     * starts Alipay through performPay, and 2 starts WeChat through weixinPay. The overlay is
     * shown before any of them.
     */
    private void postPayMessage() {
        if (mModel == null) {
            mModel = new OrderModel (this);
        }
        OSUtils.hideSoftInput (this);
        gotoLoading();
        if (selectedtype == 1) {
            // 提交已付款留言
            mModel.postMessage (orderId, "我已付款", 4,
            new com.mlj.framework.net.http.Callback<String>() {

                @Override
                public void onFinish (Entity<String> entity) {
                    IParser<String> parse = entity.getParser();
                    String msg = entity.getParsedData();
                    if (parse.getIsOk()) {
                        if (TextUtils.isEmpty (msg)) {
                            msg = "付款成功";
                        }
                        showToastMessage (msg);
                        mPageIndex = 1;
                        new Thread (new Runnable() {

                            @Override
                            public void run() {
                                List<MessageEntity> list = uploadImgUtils
                                .getChatingList (orderId,
                                                 mPageIndex);
                                if (list != null && list.size() > 0) {
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.obj = list;
                                    mhandler.sendMessage (msg);
                                } else {
                                    mhandler.sendEmptyMessage (3);
                                }
                            }
                        }).start();
                    } else {
                        if (TextUtils.isEmpty (msg)) {
                            msg = "付款失败";
                        }
                        gotoSuccessful();
                        showToastMessage (msg);
                    }
                }

                @Override
                public void onError (Entity<String> entity) {
                    if (entity.getEntityStatus() != Entity.STATUS_CANCELLED) {
                        showToastMessage ("付款失败");
                    }
                    gotoSuccessful();
                }
            });
        } else if (selectedtype == 0){
            performPay (orderId + "", String.valueOf (price), name, name, "app1");
        } else if (selectedtype == 2){
            weixinPay (orderId + "", String.valueOf (price), name, name, "app1");
        }
    }

    /**
     * Packs oid, price and body into params[0] in that order, which is the indexing doInBackground
     * uses.
     */
    public void weixinPay (String oid, String price, String body, String subject,
                           String payType) {
        GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
        getPrepayId
        .execute (new String[][] {{oid, price, body}});
    }

    /**
     * Builds the signed unified-order XML for WeChat. It returns null if any step throws, because
     * the catch leaves result unset.
     */
    private String genProductArgs (String out_trade_no, String totalfee, String bodyname) {
        StringBuffer xml = new StringBuffer();

        String result = null;
        try {

            String nonceStr = PartnerConfig.genNonceStr();

            // 元转换为分
            int money = Math.round (Float.parseFloat (totalfee) * 100);
            xml.append ("</xml>");
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            // Keys are added in ascending order. "sign" is appended only after genPackageSign has
            // run over the list, so the signature never covers itself.
            packageParams.add (new BasicNameValuePair ("appid", "YOUR_WX_APP_ID"));
            packageParams.add (new BasicNameValuePair ("body", bodyname));
            packageParams.add (new BasicNameValuePair ("input_charset", "UTF-8"));
            packageParams.add (new BasicNameValuePair ("mch_id", "YOUR_WX_MCH_ID"));
            packageParams.add (new BasicNameValuePair ("nonce_str", nonceStr));
            packageParams.add (new BasicNameValuePair ("notify_url",
            "http://pay.example/ashx/WeiXinPayNotify.ashx"));
            packageParams.add (new BasicNameValuePair ("out_trade_no",
            out_trade_no));
            packageParams.add (new BasicNameValuePair ("spbill_create_ip",
                               PartnerConfig.getLocalIpAddress()));
            packageParams
            .add (new BasicNameValuePair ("total_fee", "" + money));
            packageParams.add (new BasicNameValuePair ("trade_type", "APP"));
            String sign = PartnerConfig.genPackageSign (packageParams);
            packageParams.add (new BasicNameValuePair ("sign", sign));
            String xmlstring = PartnerConfig.toXml (packageParams);
            // Takes the XML's bytes in the platform charset and reads them back as ISO-8859-1, so
            // each byte becomes one char of the string.
            result = new String (xmlstring.toString().getBytes(), "ISO8859-1");
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Called from doInBackground, so it runs on the task's background thread. It needs
     * resultunifiedorder to be set first, because prepay_id is read from it.
     */
    private void genPayReq() {
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_MCH_ID";
        req.prepayId = resultunifiedorder.get ("prepay_id");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = PartnerConfig.genNonceStr();
        req.timeStamp = String.valueOf (PartnerConfig.genTimeStamp());
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        // The signed fields are listed in ascending key order, and the same values are stored on
        // req so the app-side request matches what was signed.
        signParams.add (new BasicNameValuePair ("appid", req.appId));
        signParams.add (new BasicNameValuePair ("noncestr", req.nonceStr));
        signParams.add (new BasicNameValuePair ("package", req.packageValue));
        signParams.add (new BasicNameValuePair ("partnerid", req.partnerId));
        signParams.add (new BasicNameValuePair ("prepayid", req.prepayId));
        signParams.add (new BasicNameValuePair ("timestamp", req.timeStamp));
        req.sign = PartnerConfig.genPackageSign (signParams);
        Log.e ("orion", signParams.toString());

        sendPayReq();

    }

    /**
     * Registers the app id again, then passes the filled req to the WeChat API.
     */
    private void sendPayReq() {
        msgApi.registerApp ("YOUR_WX_APP_ID");
        msgApi.sendReq (req);
    }

    /**
     * Shows a progress dialog, posts the unified order off the main thread, and on a reply with
     * prepay_id stores it and sends the pay request. onPostExecute dismisses the dialog and shows
     * the returned status text.
     */
    private class GetPrepayIdTask extends
    AsyncTask<String[], Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show (MessageListActivity2.this, getString (R.string.app_tip),
                                          "正在获取预支付订单...");
        }

        @Override
        protected void onPostExecute (String result) {

            if (dialog != null) {
                dialog.dismiss();
            }
            showToastMessage (result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected String doInBackground (String[]... params) {
            // String.format with no arguments returns the URL unchanged.
            String url = String
                         .format ("https://api.mch.weixin.qq.com/pay/unifiedorder");
            String entity = genProductArgs (params[0][0], params[0][1],
                                            params[0][2]);
            byte[] buf = Util.httpPost (url, entity);
            String content = new String (buf);
            Log.e ("orion", content);
            Map<String, String> xml = PartnerConfig.decodeXml (content);
            String result;
            // Success means the decoded map exists and has a prepay_id. Only then is
            // resultunifiedorder replaced and genPayReq called.
            if (xml != null && xml.get ("prepay_id") != null) {
                result = "结果成功";
                resultunifiedorder = xml;
                genPayReq();
            } else {
                result = "支付生成预支付订单失败";
            }
            return result;
        }
    }

    private ProgressDialog myProgressDialog;

    /**
     * Defaults to 0, the Alipay branch, until ShowDialog picks a position.
     */
    int selectedtype = 0;

    /**
     * If PARTNER, RSA_PRIVATE or SELLER is empty, an alert is shown whose button closes the whole
     * screen. Otherwise the order string is signed and paid on a worker thread, and the result
     * goes to mHandler.
     */
    public void performPay (String oid, String price, String body, String subject,
                            String payType) {
        if (TextUtils.isEmpty (PartnerConfig.PARTNER())
                || TextUtils.isEmpty (PartnerConfig.RSA_PRIVATE())
                || TextUtils.isEmpty (PartnerConfig.SELLER())) {
            new AlertDialog.Builder (this)
            .setTitle ("警告")
            .setMessage ("需要配置PARTNER | RSA_PRIVATE| SELLER")
            .setPositiveButton ("确定",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialoginterface,
                int i) {
                    finish();
                }
            }).show();
            return;
        }

        String orderInfo = PartnerConfig.getOrderInfo (oid, price,
                           body, subject, payType);

        // Only the signature is URL-encoded. orderInfo is concatenated as is.
        String sign = sign (orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode (sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // pay runs on its own thread, and its result string reaches mHandler with what = 1, which
        // is SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask (MessageListActivity2.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay (payInfo);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage (msg);
            }
        };

        Thread payThread = new Thread (payRunnable);
        payThread.start();
    }

    /**
     * Codes for mHandler only. Code 1 here means a pay result and is unrelated to mhandler's
     * upload-failure code 1.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private ProgressDialog mProgress = null;
    /**
     * Handles Alipay results. gotoSuccessful is called on the success status and on the failure
     * branch, but not on the "8000" pending branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult ((String) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals (resultStatus, "9000")) {
                    Toast.makeText (MessageListActivity2.this, "支付成功", Toast.LENGTH_SHORT)
                    .show();
                    gotoSuccessful();
                } else {
                    // “8000”代表支付结果确认中
                    if (TextUtils.equals (resultStatus, "8000")) {
                        Toast.makeText (MessageListActivity2.this, "支付结果确认中",
                                        Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText (MessageListActivity2.this, "支付失败!",
                                        Toast.LENGTH_SHORT).show();
                        gotoSuccessful();
                    }
                }
                break;
            }
            // Shows msg.obj as the check result text.
            case SDK_CHECK_FLAG: {
                Toast.makeText (MessageListActivity2.this, "检查结果为：" + msg.obj,
                                Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
            }
        };
    };

    /**
     * Dismisses and drops mProgress if present. Any exception from dismiss is only printed.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard only when a view currently has focus, since the window token comes from
     * that view.
     */
    public void closeInput() {
        // 隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) this
                                                .getSystemService (Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && this.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow (this.getCurrentFocus()
            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 获取付款方式
    private void ShowDialog() {
        final AlertDialog dialog = new AlertDialog.Builder (this).create();
        View view = getLayoutInflater().inflate (R.layout.dialog, null);
        TextView textView1 = (TextView) view.findViewById (R.id.textView1);
        ListView selectList = (ListView) view.findViewById (R.id.selectList);
        textView1.setText ("请选择支付方式：");
        final PayTypeAdapter payAdapter = new PayTypeAdapter (this,
        StringUtils.getPayType(), false);
        selectList.setAdapter (payAdapter);
        selectList.setOnItemClickListener (new OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent,
            View itemView, int position, long id) {
                Map<String, Object> payType = (Map<String, Object>) payAdapter
                                         .getItem (position);
                // All rows are unchecked first. The tapped row is then marked selected only if it
                // was not already.
                payAdapter.setcheck (false);
                // If the tapped row was already selected, selectedtype keeps its previous value,
                // and postPayMessage uses that.
                if (!(Boolean) payType.get ("selected")) {
                    selectedtype = position;
                    payType.put ("selected", true);
                }
                myProgressDialog = new ProgressDialog (MessageListActivity2.this);
                dialog.dismiss();
                postPayMessage();
            }
        });

        // Width and gravity are set after show so they apply to the window now displayed. For
        // example, a 720-pixel wide display gives 720 - 120 = 600.
        dialog.setView (view, 0, 0, 0, 0);
        dialog.show();
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        LayoutParams params = dialog.getWindow().getAttributes();
        int width = d.getWidth();
        params.width = width - (width / 6);
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes (params);
    }

    // 支付宝签名
    public String sign (String content) {
        return SignUtils.sign (content, PartnerConfig.RSA_PRIVATE());
    }

    /**
     * Appended as the last field of payInfo, and it names the scheme used by sign.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
