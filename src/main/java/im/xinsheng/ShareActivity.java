/*
 * A sharing menu that sends a fixed promotion to WeChat chats, WeChat Moments, QQ friends or
 * Qzone, or opens a QR-code screen. onCreate wires the five entries and creates both SDK clients
 * through regToTencent. Each tap logs an analytics event and builds its message from string
 * resources. The two WeChat methods send the same text request and differ only in scene. The QQ
 * methods pass a Bundle plus the shared iUiListener to mTencent, and onActivityResult hands
 * results back to that same Tencent instance.
 */
package im.xinsheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShareActivity extends Activity implements View.OnClickListener{
	
	private IWXAPI api;
	private Tencent mTencent;
	/**
	 * Sent as the "cflag" value of the QQ friend share; it is never changed from 0.
	 */
	private int mExtarFlag = 0x00;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_share);
		findViewById(R.id.setting_shares_wechat_friends).setOnClickListener(this);
		findViewById(R.id.setting_shares_wechat_circle).setOnClickListener(this);
		findViewById(R.id.setting_shares_qq_friends).setOnClickListener(this);
		findViewById(R.id.setting_shares_qq_circle).setOnClickListener(this);
		findViewById(R.id.setting_shares_qrcode).setOnClickListener(this);
		regToTencent();
	}

	/**
	 * The send methods use api and mTencent without checks, so this has to run before any entry
	 * can be tapped, which is why onCreate calls it.
	 */
	private void regToTencent() {
		//wechat
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		//mTencent
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_shares_wechat_friends:
			MobclickAgent.onEvent(this,"shareToFriend");
			send2WeixinFriend();
			break;
		case R.id.setting_shares_wechat_circle:
			MobclickAgent.onEvent(this,"shareToCircle");
			send2WeixinCircle();
			break;
		case R.id.setting_shares_qq_friends:
			MobclickAgent.onEvent(this,"shareToQQ");
			sendToQQFriend();
			break;
		case R.id.setting_shares_qq_circle:
			MobclickAgent.onEvent(this,"shareToQzone");
			sendToQzone();
			break;
		case R.id.setting_shares_qrcode:
			MobclickAgent.onEvent(this,"shareByQRCode");
			Intent qrcodeIntent = new Intent(this,QrcodeActivity.class);
			startActivity(qrcodeIntent);
			break;
		}
	}

	private IUiListener iUiListener = new IUiListener() {
		@Override
		public void onComplete(Object o) {

		}

		@Override
		public void onError(UiError uiError) {
		}

		@Override
		public void onCancel() {
		}
	};
	
	private void sendToQzone(){
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getResources().getString(R.string.app_name));
		params.putString("summary",  getResources().getString(R.string.share_qq_zone_text));
		params.putString("targetUrl",  getResources().getString(R.string.app_website));
		// Qzone takes its images as a list of URLs, whereas the QQ friend share takes a single
		// imageUrl string; this list holds only the app icon URL.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(getResources().getString(R.string.app_icon_url));
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(this, params, iUiListener);
	}
	
	private void sendToQQFriend() {
		Bundle params = new Bundle();
		params.putString("title", getResources().getString(R.string.app_name));
		params.putString("targetUrl",  getResources().getString(R.string.app_website));
		params.putString("summary",  getResources().getString(R.string.share_summary));
		params.putString("imageUrl",  getResources().getString(R.string.app_icon_url));
		params.putString("appName", getResources().getString(R.string.share_app_name));
		params.putInt("req_type", 1);
		params.putInt("cflag", mExtarFlag);
		mTencent.shareToQQ(this, params, iUiListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded to the QQ SDK so it can finish its share flow and
		// call iUiListener; the forward is skipped only when mTencent is null.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void send2WeixinCircle() {
		String text = getResources().getString(R.string.share_text);
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.mediaObject = textObj;
		// The description repeats the full share text, so the message carries the same string as
		// body and description.
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The request is tagged with the current time in milliseconds, so two taps within the same
		// millisecond would carry the same transaction value.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneTimeline posts to WeChat Moments; send2WeixinFriend builds the same request with
		// WXSceneSession instead.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	private void send2WeixinFriend() {
		String text = getResources().getString(R.string.share_text);
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession sends to a WeChat chat, the only difference from the Moments request
		// above.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

}
