/*
 * Provides a screen where the user holds a button to have speech turned into text, and types or
 * taps a sentence to have it spoken aloud. The recognizer and synthesizer are rebuilt on every
 * resume. Their callbacks post TASK_* messages to mHandler, which updates the result text, the
 * volume tip and the playback progress dialog. Below API 21 audio is routed over a Bluetooth SCO
 * link while the screen is resumed, and normal speaker output is restored on pause. If the speech
 * service component is missing, a dialog offers to install it from the app's assets.
 */
package im.xinsheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;

import im.xinsheng.ui.view.MProgressDialog;
import im.xinsheng.ui.view.ReverseTip;
import im.xinsheng.ui.view.ReverseToast;
import im.xinsheng.utils.ApkInstaller;
import im.xinsheng.utils.IflytekJsonParser;
import im.xinsheng.utils.NetworkUtils;
import im.xinsheng.utils.Utils;
import im.xinsheng.utils.VoiceParam;

import java.util.Calendar;

public class BasicTalkActivity extends Activity {
	private ImageButton recognizeBtn;
	private TextView recognizeResultTv;
	private ImageView clearTextBtn;
	private Button speechOutBtn;
	private EditText inputEdt;
	private TextView myWordsTv;
	private Toast mToast;
	private AudioManager audio;
	/**
	 * Records whether blueConnectStateBroadcastReceiver is registered, so onResume registers it at
	 * most once and onPause unregisters it only when it was registered.
	 */
	private boolean isRegistBluetoothReceiver = false;
	private ReverseTip toastTipTv;
	private MProgressDialog loadingDailog;
	
	// 语音听写
	private SpeechRecognizer mIat;
	// 语音合成
	private SpeechSynthesizer mTts;
	
	/**
	 * What codes that the listener callbacks post to mHandler, which moves their work onto the
	 * thread that owns the views.
	 */
	private static final int TASK_APPEND_TEXT = 0;
	private static final int TASK_TOAST_RECOGNIZE_RESULT = 1;
	private static final int TASK_VOLUME_CHANGED = 2;
	private static final int TASK_ERROR = 3;
	private static final int TASK_SPEAK_LOADING = 4;
	private static final int TASK_SPEAK_PROGRESS = 5;
	private static final int TASK_SPEAK_COMPLETE = 6;
	private static final int TASK_RECOGNIZE_SPEECH_END = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_basic_talk);
		findViews();

		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audio = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recreates both speech objects on each resume; initSpeech destroys the previous pair
		// first.
		initSpeech();
		//输入框为空时，将说话内容框内容设置为当前Hello使用的内容
		if(inputEdt.getText().toString().equals("")){
			myWordsTv.setText(MyApp.getCurrentHello());
		}
		MobclickAgent.onPageStart("BasicTalkPage");
		// Below API 21, when Utils reports a connected device, switches to communication mode and
		// starts SCO, so recording and playback use the Bluetooth headset instead of the
		// speakerphone.
		if (Build.VERSION.SDK_INT < 21 && Utils.isConnectedToDevice()) {
			audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audio.setBluetoothScoOn(true);
			audio.startBluetoothSco();
			audio.setSpeakerphoneOn(false);
		}
		// The receiver then follows later Bluetooth connect and disconnect events; the flag stops
		// repeated resumes from registering it twice.
		if (Build.VERSION.SDK_INT < 21 && !isRegistBluetoothReceiver) {
    		IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    		registerReceiver(blueConnectStateBroadcastReceiver,intentFilter);
    		isRegistBluetoothReceiver = true;
    	}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BasicTalkPage");
		// Undoes the SCO routing on every API level, so leaving the screen restores normal mode
		// and the speakerphone.
		audio.setMode(AudioManager.MODE_NORMAL);
		audio.stopBluetoothSco(); // 停止使用蓝牙麦克风录音
		audio.setBluetoothScoOn(false);
		audio.setSpeakerphoneOn(true);
		if(isRegistBluetoothReceiver){
			unregisterReceiver(blueConnectStateBroadcastReceiver);
			isRegistBluetoothReceiver = false;
		}
	}
	private void findViews(){
		recognizeBtn = (ImageButton) findViewById(R.id.btn_press_recognize);
		recognizeResultTv = (TextView) findViewById(R.id.tv_recognize_result);
		clearTextBtn = (ImageView) findViewById(R.id.btn_clear_text);
		speechOutBtn = (Button) findViewById(R.id.btn_my_words_speech_out);
		inputEdt = (EditText) findViewById(R.id.edit_my_words);
		myWordsTv = (TextView) findViewById(R.id.tv_my_words);
		toastTipTv = (ReverseTip) findViewById(R.id.tv_toast_tip);
		
		// The clear button and the speak button share mListener, which tells them apart by view
		// id.
		clearTextBtn.setOnClickListener(mListener);
		
		recognizeBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press: a 30 ms vibration, then network and speech-service checks; if either
				// check fails, a tip or the install dialog is shown and recording is never armed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下
					Vibrator vibrator = (Vibrator) MyApp.getContext().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(30);
		     
					if (!NetworkUtils.isNetworkConnected(BasicTalkActivity.this)) {
						showReverseTip("网络连接好像有问题，请检查下");
						return false;
					}
					if (!VoiceParam.checkSpeechServiceInstall(BasicTalkActivity.this)) {
						xunfeiDialog();
						return false;
					}
					MobclickAgent.onEvent(BasicTalkActivity.this,"recognizeSentenceByPressing");
					// Stores the press time and arms toRecord. The delayed runnable starts
					// listening only if ACTION_UP has not cleared toRecord within 400 ms, so quick
					// taps never open a session.
					mPressedTime = Calendar.getInstance().getTimeInMillis();
					toRecord = true;
					recognizeResultTv.setText(null);
					handler.postDelayed(new Runnable() {//延时0.4秒发送语音识别请求，松开过快则不发送
						@Override
						public void run() {
							if(toRecord){
								// 设置参数
								mIat = VoiceParam.setIatParam(mIat);
								// 开始听写
								mIat.startListening(recognizerListener);
							}
						}
					},400);					
				}
				// On release: disarms any pending start and judges the press length. Example:
				// released at 300 ms gives "too short" whatever the text; at 800 ms with no text
				// yet also gives "too short"; at 1200 ms no tip appears. stopListening then runs
				// in every case, and any final result arrives through recognizerListener.
				if (event.getAction()==MotionEvent.ACTION_UP) {	
					toRecord=false;
					long timeInterval = Calendar.getInstance().getTimeInMillis()-mPressedTime;
					if(timeInterval<=400||(timeInterval<=1000&&recognizeResultTv.getText().toString().equals(""))){
						toastTipTv.dismiss();
						showReverseTip("按住时间太短");
					}
			     	mIat.stopListening(recognizerListener);
				}
				return false;
			}
		});
		//点击说话内容时隐藏软键盘并朗读
		myWordsTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				//隐藏软键盘
				imm.hideSoftInputFromWindow(inputEdt.getWindowToken(), 0);
				MobclickAgent.onEvent(BasicTalkActivity.this,"HideKeyboardWhenOneByOne");
				speakText();
			}
		});
		speechOutBtn.setOnClickListener(mListener);
		// Mirrors each edit of inputEdt into myWordsTv, so speakText speaks whatever was last
		// typed, or the hello text that onResume set.
		inputEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				myWordsTv.setText(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
	}
	
	/**
	 * Creates a fresh recognizer and synthesizer; each init listener enables its button only once
	 * initialisation reports 0. mToast is recreated here, so showTip always has a toast to reuse.
	 */
	private void initSpeech(){
		mToast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
		// 释放上次建的连接
		if (mIat != null) {
			mIat.destory();
			mTts.destory();
		}
		// 初始化识别对象
		mIat = new SpeechRecognizer(this, mInitIatListener);
		// 初始化合成对象
		mTts = new SpeechSynthesizer(this, mInitTtsListener);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_clear_text:
				MobclickAgent.onEvent(BasicTalkActivity.this,"clearButtonPressed");
				recognizeResultTv.setText("");
				break;
			case R.id.btn_my_words_speech_out:
				speakText();
				break;
			default:
				break;
			}
		}
	};
	
	//语音识别监听器
	private RecognizerListener recognizerListener = new RecognizerListener.Stub() {
		// Any error hides the volume tip; only code 10118 also queues a message, which mHandler
		// shows as a reverse tip.
		@Override
		public void onError(int errorCode) throws RemoteException {
			dismissStayTip();
			if(errorCode==10118){
				Message msg = mHandler.obtainMessage();
				msg.what = TASK_ERROR;
				msg.obj = "你好像没有说话哦";
				mHandler.sendMessage(msg);
			}
		}
		@Override
		public void onBeginOfSpeech() {
		}
		@Override
		public void onEndOfSpeech() {
			mHandler.sendEmptyMessage(TASK_RECOGNIZE_SPEECH_END);
		}
		@Override
		public void onResult(RecognizerResult results, boolean isLast)
				throws RemoteException {
			// Each partial result is parsed from its JSON string and queued for appending. When
			// isLast is set, the queued TASK_TOAST_RECOGNIZE_RESULT runs after the appends, so the
			// tip shows the whole accumulated text.
			if (null != results) {
				String text = IflytekJsonParser.parseIatResult(results.getResultString());
				Message msg = mHandler.obtainMessage();
				msg.what = TASK_APPEND_TEXT;
				msg.obj = text;
				mHandler.sendMessage(msg);
			} else {
				showTip("无识别结果");
			}
			MobclickAgent.onEvent(BasicTalkActivity.this, "gotResultByPressing");
			if (isLast) {
				mHandler.sendEmptyMessage(TASK_TOAST_RECOGNIZE_RESULT);
			}
		}
		@Override
		public void onVolumeChanged(int volume) {
			// Passes the level in arg1; mHandler turns it into a dash tip.
			Message volumemsg = mHandler.obtainMessage();
			volumemsg.what = TASK_VOLUME_CHANGED;
			volumemsg.arg1 = volume;
			mHandler.sendMessage(volumemsg);
		}
		
	};
	//语音合成监听器
	private SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {
		@Override
		public void onSpeakBegin() {
		}
		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}
		
		private int mPercentForBuffering = 0;
		private int mPercentForPlaying = 0;

		@Override
		public void onBufferProgress(int percent) throws RemoteException {
		}
		@Override
		public void onCompleted(int code) throws RemoteException {
			// Closes the progress dialog through mHandler once playback ends.
			mHandler.sendEmptyMessage(TASK_SPEAK_COMPLETE);
		}
		@Override
		public void onSpeakProgress(int progress) throws RemoteException {
			// Passes the playback percentage in arg1 to drive the progress dialog.
			Message msg = mHandler.obtainMessage();
			msg.what = TASK_SPEAK_PROGRESS;
			msg.arg1 = progress;
			mHandler.sendMessage(msg);
		}
	};

	private InitListener mInitIatListener = new InitListener() {
		@Override
		public void onInit(ISpeechModule module, int code) {
			// The hold-to-talk button stays as it was unless init reports 0.
			if (code == 0) {
				recognizeBtn.setEnabled(true);
			}
		}
	};
	
	private InitListener mInitTtsListener = new InitListener() {
		@Override
		public void onInit(ISpeechModule module, int code) {
			if (code == 0) {
				speechOutBtn.setEnabled(true);
				// Copies the synthesizer's local_speakers parameter into the app-wide
				// MyApp.speakers.
				MyApp.speakers = mTts.getParameter("local_speakers");
			}
		}
	};
	
	/**
	 * Created during field initialisation, so it is bound to the activity's main thread; every
	 * view change requested by the speech callbacks runs here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TASK_APPEND_TEXT:
				recognizeResultTv.append("" + msg.obj);
				break;
			case TASK_TOAST_RECOGNIZE_RESULT:
				toastTipTv.dismiss();
				showReverseTip(recognizeResultTv.getText().toString());
				break;
			case TASK_VOLUME_CHANGED:
				String tip = "";
				// Maps the volume to a dash count. Example: 3 gives "- -", 7 gives "- - -", and 12
				// gives "- - - -".
				if(msg.arg1<5){
					tip = "- -";
				}else if(msg.arg1<10){
					tip ="- - -";
				}else{
					tip = "- - - -";
				}
				toastTipTv.update(tip);
				toastTipTv.show();
				break;
			case TASK_ERROR:
				showReverseTip(msg.obj+"");
				break;
			case TASK_SPEAK_PROGRESS:
				int progress = msg.arg1;
				// Progress 0 opens a new dialog unless one is already showing.
				if(progress==0){
					if(loadingDailog == null || !loadingDailog.isShowing()){
						loadingDailog = new MProgressDialog(BasicTalkActivity.this);
						loadingDailog.setCanceledOnTouchOutside(false);
						loadingDailog.show();
					}
				}
				// Scales the percentage by 4 for the dialog, so 50 sets 200. From 99 upward the
				// bar is set to 396 (99 × 4) and the dialog is dismissed.
				if(progress>0&&progress<99){
					loadingDailog.setProgress(progress*4);
				}
				if(progress>=99){
					loadingDailog.setProgress(396);
					loadingDailog.dismiss();
				}
				break;
			case TASK_SPEAK_COMPLETE:
				// Closes the dialog if it is still showing when speaking ends.
				if(loadingDailog != null && loadingDailog.isShowing())
					loadingDailog.cancel();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Speaks the text in myWordsTv; empty text does nothing. If the service is missing, the
	 * install dialog appears. Otherwise the synthesizer parameters are applied, speaking starts
	 * with mTtsListener, and a start code other than 0 is reported in a toast.
	 */
	private void speakText(){
		String text = myWordsTv.getText().toString();
		if(!text.equals("")){
			if(!VoiceParam.checkSpeechServiceInstall(BasicTalkActivity.this)){
				xunfeiDialog();
			}else{
				mTts = VoiceParam.setTtsParam(mTts);
				int code = mTts.startSpeaking(text, mTtsListener);
				if (code != 0) {
					showTip("语音合成失败,错误码: " + code);
				}
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEdt.getWindowToken(), 0);

				// Clearing inputEdt fires onTextChanged, which empties myWordsTv; the next line
				// writes the spoken text back so it stays on screen.
				inputEdt.setText("");
				myWordsTv.setText(text);
				MobclickAgent.onEvent(BasicTalkActivity.this,"readSentenceWhenOneByOne");
			}
		}
	}
	
	private void showReverseTip(String text){
		ReverseToast.makeToast(this,text).show();
	}
	
	/**
	 * Uses runOnUiThread because listener callbacks call it, as showTip's callers do too.
	 */
	private void dismissStayTip() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toastTipTv.dismiss();
			}
		});
	}
	
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();	
			}
		});
	}
	
	
	
	/**
	 * Shared by the touch listener and its delayed runnable: the press time in milliseconds, and
	 * whether the press still counts as held.
	 */
	private long mPressedTime = 0;
	private boolean toRecord = false;
	final Handler handler = new Handler();
	
	/**
	 * Cancels any recognition and stops speech before destroying both speech objects.
	 */
	@Override
	public void onDestroy() {
		mIat.cancel(recognizerListener);
		
		// 退出时释放连接
		mIat.destory();
		mTts.stopSpeaking(mTtsListener);
		// 退出时释放连接
		mTts.destory();
		super.onDestroy();
	}
	
	/**
	 * Asks whether to install the speech component. Confirming shows an empty progress dialog and
	 * posts message 0 to xunfeiDialogHandler, which does the install outside the click callback.
	 */
	private void xunfeiDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("检测到您尚未安装语音组件，是否现在安装？（无需下载，安装完成后返回即可）").setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				installPd = new ProgressDialog(BasicTalkActivity.this);
				installPd.setMessage("");
				installPd.show();
				xunfeiDialogHandler.sendEmptyMessage(0);
			}
		}).setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();
	}
	
	BroadcastReceiver blueConnectStateBroadcastReceiver = new BroadcastReceiver() {  
		public void onReceive(Context context, Intent intent) {
			// Reads EXTRA_CONNECTION_STATE with 0 as the default. A connection switches to SCO
			// routing, and a disconnection restores normal mode and the speakerphone.
			int blueconState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
			
		  	switch(blueconState){
		  	// Other states leave routing as it is.
		  	case BluetoothAdapter.STATE_CONNECTED:
		  		audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audio.setBluetoothScoOn(true);
				audio.startBluetoothSco();
				audio.setSpeakerphoneOn(false);
		  		break;
		  	case BluetoothAdapter.STATE_DISCONNECTED:
		  		audio.setMode(AudioManager.MODE_NORMAL);
				audio.stopBluetoothSco(); // 停止使用蓝牙麦克风录音
				audio.setBluetoothScoOn(false);
				audio.setSpeakerphoneOn(true);
		  		break;
		  	default:
		  		break;
		  	}
		  	
		 }  
	};
	
	Handler xunfeiDialogHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Fetches the component URL, then installs the SpeechService.apk bundled in
				// assets.
				String url = SpeechUtility.getUtility(BasicTalkActivity.this).getComponentUrl();
				String assetsApk = "SpeechService.apk";
				boolean installSuccess = processInstall(BasicTalkActivity.this, url, assetsApk);
				// installPd is dismissed after a successful install here, and by processInstall
				// when it fails.
				if(installSuccess){
					Message message = new Message();
					message.what = 1;
					xunfeiDialogHandler.sendMessage(message);
				}
				break;
			case 1:
				if(installPd != null)
				installPd.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	ProgressDialog installPd;
	/**
	 * Returns whether ApkInstaller reports a successful install from assets. On failure it shows a
	 * toast and posts message 1 itself, so the caller handles only success.
	 */
	private boolean processInstall(Context context, String url,
			String assetsApk) {
		// 从Assets中安装语音服务组件
		boolean installed = ApkInstaller
				.installFromAssets(context,	assetsApk);
		if (!installed) {
			Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
			xunfeiDialogHandler.sendEmptyMessage(1);
			return false;
		}else{
			return true;
		}
	}

}
