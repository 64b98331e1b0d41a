/*
 * A settings screen that shows and edits the speaker voice and the default greeting, opens the
 * about, speech-recognition and feedback pages, and logs the user out. onCreate wires every entry
 * to onClick and fills the two labels from values held in MyApp. It also shows the logout row when
 * a token exists and builds the speech synthesizer. The synthesizer's init callback, and every tap
 * on the voice entry, copy the engine's local speaker list into MyApp.speakers. That list decides
 * whether the gender picker opens or the user is sent to download voice packages first. The
 * synthesizer lives from onCreate until onDestroy releases it.
 */
package im.xinsheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.umeng.analytics.MobclickAgent;

import im.xinsheng.utils.VoiceParam;

import java.util.Date;

public class SettingActivity extends Activity implements View.OnClickListener {

	private static final int DOWNLOAD_COMPLETE = 0;
	private LinearLayout logoutLayout;
	private TextView genderTv,helloTv;
	private SpeechSynthesizer mTts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting);
		logoutLayout = (LinearLayout) findViewById(R.id.setting_logout_layout);
		findViewById(R.id.setting_basic_voice_gender_lay).setOnClickListener(this);
		findViewById(R.id.setting_basic_default_hello_lay).setOnClickListener(this);
		findViewById(R.id.setting_others_about_us).setOnClickListener(this);
		findViewById(R.id.setting_voice_recognize_xunfei).setOnClickListener(this);
		findViewById(R.id.setting_others_feedback).setOnClickListener(this);
		findViewById(R.id.setting_logout).setOnClickListener(this);
		genderTv = (TextView) findViewById(R.id.setting_basic_gender_val);
		// The stored voicer ID is used directly as an index into VoiceParam.genders, so it must
		// stay within that array; showGenderDialog only ever stores indices taken from the same
		// array.
		genderTv.setText(VoiceParam.genders[MyApp.getCurrentVoicerID()]);
		helloTv = (TextView) findViewById(R.id.setting_basic_hello_val);
		helloTv.setText(MyApp.getCurrentHello());
		

		// TextUtils.isEmpty treats null and "" alike, so after clearSharedPreferencesData empties
		// the token, a newly created screen leaves the logout row in its layout state.
		if (!TextUtils.isEmpty(MyApp.getXinshengToken())) {
			logoutLayout.setVisibility(View.VISIBLE);
		}
		 // 初始化语音合成对象
		mTts = new SpeechSynthesizer(this, mInitTtsListener);
		// The field is replaced by whatever setTtsParam returns, so all later getParameter calls
		// and destory go to that returned synthesizer.
		mTts = VoiceParam.setTtsParam(mTts);
	}

	/**
	 * 初始化监听。
	 */
	private InitListener mInitTtsListener = new InitListener() {

		@Override
		public void onInit(ISpeechModule arg0, int code) {
			// Only a result code of 0 copies the speaker list into MyApp; any other code leaves
			// MyApp.speakers as it was.
			if (code == 0) {
				MyApp.speakers = mTts.getParameter("local_speakers");
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_basic_voice_gender_lay:
			//先检查是否已经下载了发音人语音包
			MyApp.speakers = mTts.getParameter("local_speakers");
			if(VoiceParam.isSpeakerReady()){
				showGenderDialog();
			}else{
				// The isMIUI flag comes from shared preferences and defaults to false when absent;
				// when it is true, the dialog lists manual steps and opens the system
				// accessibility settings instead of the engine's speaker screen.
				if(MyApp.getSharedPrefs().getBoolean("isMIUI", false)){
					new AlertDialog.Builder(SettingActivity.this).setTitle("提示")
					.setMessage("需要先下载【晓燕(女)】和【晓峰(男)】的语音包。您使用的是MIUI系统，点击“前往”后操作：\n1. 找到选择“文字转语音输出”\n2. 选择“科大讯飞语音引擎3.0”\n3. 点击“右箭头小按钮”\n4. 点击“科大讯飞语音引擎3.0”的设置”\n然后选择下载发音人语音包。")
					.setPositiveButton(R.string.txt_forward,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
									startActivityForResult(intent,0);
								}
							}).setNegativeButton(R.string.txt_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
				}else{
					new AlertDialog.Builder(SettingActivity.this).setTitle("提示")
					.setMessage("需要先下载【晓燕(女)】和【晓峰(男)】的语音包，前往下载吗?")
					.setPositiveButton(R.string.txt_forward,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// This implicit action is resolved by the installed speech
									// engine, which opens its speaker-package download screen.
									Intent intent = new Intent("com.iflytek.speechcloud.activity.speaker.SpeakerSetting");
									startActivity(intent);
								}
							}).setNegativeButton(R.string.txt_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
				}
					
			}
			break;
		case R.id.setting_basic_default_hello_lay:
			showEditDialog();
			break;
		case R.id.setting_others_about_us:
			String aboutUrl = MyApp.getContext().getString(
					R.string.xinsheng_about_url);
			// All three info entries follow the same pattern: a custom VIEW action, a "title"
			// extra for the page header, the URL from string resources as data, and an analytics
			// event sent after launch.
			Intent aboutIntent = new Intent("xinsheng.intent.action.VIEW");
			aboutIntent.putExtra("title", getResources().getString(R.string.setting_others_about_us));
			aboutIntent.setData(Uri.parse(aboutUrl));
			startActivity(aboutIntent);
			MobclickAgent.onEvent(this,"readAboutUS");
			break;
		case R.id.setting_voice_recognize_xunfei:
			String xunfeiUrl = MyApp.getContext().getString(
					R.string.xinsheng_xunfei_url);
			Intent xunfeiIntent = new Intent("xinsheng.intent.action.VIEW");
			xunfeiIntent.putExtra("title", getResources().getString(R.string.setting_xunfei_text));
			xunfeiIntent.setData(Uri.parse(xunfeiUrl));
			startActivity(xunfeiIntent);
			MobclickAgent.onEvent(this,"readSupply");
			break;
		case R.id.setting_others_feedback:
			String feedback_url = MyApp.getContext().getString(
					R.string.xinsheng_feedback_url);
			Intent feedbackIntent = new Intent("xinsheng.intent.action.VIEW");
			feedbackIntent.putExtra("title", getResources().getString(R.string.setting_others_feedback));
			feedbackIntent.setData(Uri.parse(feedback_url));
			startActivity(feedbackIntent);
			MobclickAgent.onEvent(this,"supplyFeedback");
			break;
		case R.id.setting_logout:
			// The stored credentials are cleared before the message appears, so the logout has
			// already taken effect however the dialog is closed.
			clearSharedPreferencesData();
			alertLogout();
			break;
		}
	}

	/**
	 * Resets the session: empty token and ID, a favor count of 0, and both last-time values set to
	 * Date(0), the epoch.
	 */
	private void clearSharedPreferencesData() {
		MyApp.setmXinshengToken("");
		MyApp.setmXinShengId("");
		MyApp.setmFavorCount(0);
		MyApp.setmFeedLastTime(new Date(0));
		MyApp.setmFavorLastTime(new Date(0));
	}
	
	private void alertLogout(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("您已成功退出登录！");
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The row is hidden only through this button; closing the dialog any other
						// way leaves it visible until the screen is created again.
						logoutLayout.setVisibility(View.GONE);
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showGenderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The stored ID is preselected, and a tap saves the chosen index and updates the label at
		// once, with no confirm button.
		builder.setSingleChoiceItems(VoiceParam.genders,
				MyApp.getCurrentVoicerID(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MyApp.setmCurrentVoicerID(which);
						genderTv.setText(VoiceParam.genders[which]);
						dialog.dismiss();
					}
				});
		AlertDialog ad = builder.create();
		ad.setCanceledOnTouchOutside(true);
		ad.show();
	}

	private void showEditDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dialog_edit, null);
		final EditText edt = (EditText) view.findViewById(R.id.edit_txt);
		edt.setText(MyApp.getCurrentHello());
		// Places the cursor after the prefilled greeting, so typing adds to the end of it.
		edt.setSelection(MyApp.getCurrentHello().length());
		AlertDialog editDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.setting_basic_default_hello)
				.setView(view)
				.setPositiveButton(R.string.txt_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// The text is saved exactly as typed, including an empty string,
								// and the label is then reloaded from MyApp so it shows what was
								// stored.
								MyApp.setmCurrentHello(edt.getText().toString());
								helloTv.setText(MyApp.getCurrentHello());
							}
						})
				.setNegativeButton(R.string.txt_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {

							}
						}).create();
		editDialog.setCanceledOnTouchOutside(true);
		editDialog.show();
	}

	public void onDestroy() {
		super.onDestroy();
		// Releases the synthesizer created in onCreate.
		mTts.destory();
	}
}
