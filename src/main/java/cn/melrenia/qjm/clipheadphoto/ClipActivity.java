/*
 * Lets the user crop the image file named by the "path" intent extra, then uploads the cropped
 * bitmap as the account's avatar in a multipart request. onCreate decodes the file into
 * clipImageLayout. The clip button runs clip() on a worker thread and posts the result to
 * clipHandler on the main thread, which calls uploadAvatar. uploadAvatar checks network and login,
 * builds uploadHandler, then calls doUpload, whose HTTP callback posts one message back to update
 * the upload dialog. When the upload succeeds the activity sets RESULT_OK and finishes, and
 * onPause releases dialogs, bitmap, pending messages and the thread once the activity is
 * finishing.
 */
package cn.melrenia.qjm.clipheadphoto;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.api.ApiClient;
import app.user.model.UserInfo;
import app.menu.model.ApiResult;
import cn.melrenia.qjm.clipheadphoto.clip.ClipImageLayout;
import cn.melrenia.qjm.clipheadphoto.util.BitmapUtils;
import http.HttpCallback;
import http.HttpHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.common.IdentityUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class ClipActivity extends BaseActivity  {
	/**
	 * Public and static, so it can be changed before this activity starts; RGB_565 stores 2 bytes
	 * per pixel with no alpha channel.
	 */
	public static Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private ClipImageLayout clipImageLayout;
	private AppContext appContext;
    /**
     * clipHandler is created once in onCreate; uploadHandler is replaced on every uploadAvatar
     * call, just before doUpload takes its message from it.
     */
    private Handler clipHandler,uploadHandler;
    private Thread clipThread;
    /**
     * Set by doUpload and cancelled from the back-key confirmation on the upload dialog.
     */
    private Callback.Cancelable uploadRequest;
    private Bitmap clipBitmap;
    private String imagePath;
	/**
	 * Both stay null until first created; toggleUploadDialog reuses uploadDialog while it is
	 * non-null.
	 */
	private AwesomeAlertDialog clipProgressDialog,uploadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		imagePath = getIntent().getStringExtra("path");
		
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clipimage);
		x.view().inject(this);
		super.onCreate(savedInstanceState);

        appContext=(AppContext) getApplication();
		//声明界面为全屏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// On a missing or nonexistent path an error dialog is shown and setup stops, so
		// clipImageLayout and both handlers stay null and the clip button gets no listener.
		if(TextUtils.isEmpty(imagePath) || !(new File(imagePath)).exists()){
			DialogUtils.showNotCancelableDialog(ClipActivity.this,"加载失败","图片未知,请重试",null).show();
			return;
		}

		// Decoded against 600 by 600 bounds in bitmapConfig; a null result ends setup the same way
		// as a bad path.
		clipBitmap =BitmapUtils.decodeBitmap(imagePath, 600, 600,bitmapConfig);
		if(clipBitmap==null){
			DialogUtils.showNotCancelableDialog(ClipActivity.this,"加载失败","图片压缩失败，请重试",null).show();
			return;
		}

		clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clipImageLayout.setBitmap(clipBitmap);

        // Created on the main thread, so its messages are handled there: what 1 carries the
        // clipped bitmap into uploadAvatar, and any other value shows a three-second toast.
        clipHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    uploadAvatar((Bitmap) msg.obj);
                }else{
                    NavigationHelper.showToastDuration(ClipActivity.this,"错误发生了，无法保存头像",3000);
                }
            }
        };

		Button mButton = (Button) findViewById(R.id.id_action_clip);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// A new loading dialog is made on each click and replaces the previous reference.
				clipProgressDialog=DialogUtils.createLoadingDialog(ClipActivity.this, "请稍候,正在裁剪图片...");
				clipProgressDialog.show();
                // Clipping runs off the main thread; the result comes back as a message, so
                // uploadAvatar and its dialogs run on the UI thread.
                clipThread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg=clipHandler.obtainMessage();
                        // Any exception from clip() becomes what 0 with a null obj, which
                        // clipHandler turns into the error toast.
                        try {
                            //裁剪图片
                            Bitmap bitmap = clipImageLayout.clip();
                            msg.what=1;
                            msg.obj=bitmap;
                        }catch (Exception e){
                            msg.what=0;
                            msg.obj=null;
                        }
                        // Both the result message and the dismiss are queued on the main looper,
                        // the message first, so uploadAvatar starts before the progress dialog is
                        // dismissed.
                        msg.sendToTarget();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(clipProgressDialog!=null){
                                    clipProgressDialog.dismissWithAnimation();
                                }
                            }
                        });
                    }
                });
                clipThread.start();
            }
		});
	}

    /**
     * Checks run in order: network, login flag, then a user record whose id is above -1 (an id of
     * -1 fails). Each failure shows a timed dialog and returns without uploading.
     */
    private void uploadAvatar(Bitmap bitmap){
        if (!appContext.isNetworkConnected()) {
            DialogUtils.showDelayedDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }
        if (!appContext.hasLoginUser()) {
            DialogUtils.showDelayedDialog(this, "未登录", "请重新登录用户中心.", 3000).show();
            return;
        }
        UserInfo userInfo = appContext.getCurrentUserInfo();
        if (userInfo == null || userInfo.getId() <= -1) {
            DialogUtils.showDelayedDialog(this, "未登录", "请重新登录用户中心.", 3000).show();
            return;
        }
        byte[] avatarData= ImageUtils.bitmapToBytes(bitmap);
        // Must be assigned before doUpload runs, because doUpload obtains its message from this
        // handler.
        uploadHandler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 turns the dialog into type 2 with success text, sets RESULT_OK and
                // finishes. Any other value shows msg.obj.toString() as type 1, so every failure
                // path in doUpload puts text in obj.
                if (msg.what == 1) {
                    uploadDialog.setTitleText("发送成功").setContentText("已经成功设置头像").setConfirmClickListener(new AwesomeAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(AwesomeAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                            uploadDialog=null;
                        }
                    }).changeAlertType(2);
                    setResult(RESULT_OK);
                    ClipActivity.this.finish();
                } else {
                    uploadDialog.setTitleText("发送失败").setContentText(msg.obj.toString()).setConfirmClickListener(new AwesomeAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(AwesomeAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                            uploadDialog=null;
                        }
                    }).changeAlertType(1);
                }
            }
        };
        doUpload(avatarData, userInfo.getId(), userInfo.getPassword());
    }

    /**
     * One Message is obtained up front and at most one path sends it. onCancelled and onFinished
     * are empty, so a cancelled request sends nothing.
     */
    private void doUpload(byte[] avatarData,int uid,String password){
    	Map<String,Object> params=new HashMap<String,Object>(1);
    	// The push id goes into the URL's query parameters, while uid and password travel in the
    	// form body below.
    	params.put("uuid", IdentityUtils.getPushId());
    	String apiUrl=ApiClient.buildUrl("https://www.api.example/index.php", "json|uploadavatar",params);
    	final Message msg=uploadHandler.obtainMessage();
        try {
			Map<String,Object> formData=new HashMap<String,Object>();
            formData.put("uid", uid);
            formData.put("password",password);
            RequestParams requestParams = HttpHelper.buildRequest(apiUrl, null, formData);
            requestParams.setMultipart(true);
            // The avatar bytes are sent as a multipart file part labelled image/jpeg with the name
            // avatar.jpg.
            requestParams.addBodyParameter("avatar", new ByteArrayInputStream(avatarData), "image/jpeg", "avatar.jpg");
            // With uploadDialog still null this creates, wires and shows the loading dialog before
            // the request starts.
            toggleUploadDialog();
            uploadRequest = HttpHelper.request(requestParams, new HttpCallback<String>() {
                @Override
                public void onSucc(String result, UriRequest uriRequest) {
                    ApiResult apiResponse;
                    // A parse exception, a null result, and a non-success result each send what 0
                    // with their own text; only isSuccess() sends what 1.
                    try{
                        apiResponse=ApiResult.parse(result);
                    }catch (Exception e){
                        msg.what=0;
                        msg.obj="服务器返回无效信息";
                        msg.sendToTarget();
                        return;
                    }
                    if(apiResponse==null){
                        msg.what=0;
                        msg.obj="服务器没有返回确认信息";
                        msg.sendToTarget();
                        return;
                    }
                    if(apiResponse.isSuccess()){
                        msg.what=1;
                        msg.sendToTarget();
                    }else{
                        msg.what=0;
                        msg.obj=apiResponse.getMessage();
                        msg.sendToTarget();
                    }
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
                @Override
                public void onFinished() {
                }
                @Override
                public void onErr(String errMsg) {
                    // Transport errors are logged and their text is forwarded as the failure
                    // message.
                    LogUtil.e("错误："+errMsg);
                    msg.what=0;
                    msg.obj=errMsg;
                    msg.sendToTarget();
                }
            });
        }catch (Exception e){
        	// Any exception while building or starting the request becomes a generic failure
        	// message.
        	LogUtil.e("错误发生了："+e.getMessage());
        	e.printStackTrace();
            msg.what=0;
            msg.obj="未知错误，请重试.如果错误重复出现，请联系我们!";
            msg.sendToTarget();
        }
    }

    /**
     * Three cases: an existing dialog that is showing is dismissed, an existing hidden one is
     * shown, and a null one is created with a back-key handler and shown.
     */
    private void toggleUploadDialog(){
        Dialog dialog = uploadDialog;
        if(dialog!=null){
            if(dialog.isShowing()){
                uploadDialog.dismissWithAnimation();
            }else{
                uploadDialog.show();
            }
        }else{
            uploadDialog= DialogUtils.createLoadingDialog(this,"正在发送，请稍候...");
            uploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Key code 4 is KEYCODE_BACK. Returning true consumes it so the dialog stays
                    // open; only confirming the prompt dismisses it, cancels the request and
                    // interrupts the clip thread, and any exception there is swallowed.
                    if (keyEvent.getKeyCode() == 4) {
                        DialogUtils.showConfirmDialog(ClipActivity.this, "取消操作", "您确定要取消发送吗？", new AwesomeAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(AwesomeAlertDialog dialog) {
                                try{
                                    if(uploadDialog!=null){
                                        uploadDialog.dismissWithAnimation();
                                    }
                                    if (uploadRequest != null) {
                                        uploadRequest.cancel();
                                    }
                                    if (clipThread != null) {
                                        clipThread.interrupt();
                                        clipThread=null;
                                    }
                                }catch (Exception e){}
                            }
                        });
                        return true;
                    }
                    return false;
                }
            });
            uploadDialog.show();
        }
    }

	@Override
	protected void onPause() {
        // Cleanup runs only when the activity is really finishing. Two separate try blocks mean
        // that a failure in the first one, such as a dialog that was never created, still lets
        // handler and thread cleanup run.
        if(isFinishing()) {
            //清除资源
            LogUtil.e("退出清理");
            try{
                clipProgressDialog.dismiss();
                clipProgressDialog=null;
                uploadDialog.dismiss();
                uploadDialog=null;
                // The view lets go of the bitmap before it is recycled, so it will not draw a
                // recycled bitmap.
                clipImageLayout.setBitmap(null);
                clipBitmap.recycle();
                clipBitmap=null;
            }catch (Exception e){
                LogUtil.e("清除bitmap出错了");
            }
            //清除动态UI
            try{
                // Passing null removes every pending message and callback, so a late clip or
                // upload result is not handled after finishing.
                uploadHandler.removeCallbacksAndMessages(null);
                clipHandler.removeCallbacksAndMessages(null);
                clipThread.interrupt();
                clipThread=null;
            }catch (Exception e){
                LogUtil.e("清除新窗口中的thead出错了");
            }
        }
		super.onPause();
	}
}
