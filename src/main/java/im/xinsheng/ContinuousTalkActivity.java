/*
 * Runs a voice chat screen. Typed text or a picked stock phrase is shown as the user's own message
 * and read aloud by the iFlytek synthesizer. A toggle keeps the iFlytek recognizer listening in a
 * loop and adds each recognized sentence as the other side's message. The engine callbacks do no
 * view work themselves; they post codes to mHandler, which updates the views. Speaking cancels
 * recognition, a new listening round is skipped while speech plays, and a finished speech or
 * recognition round restarts listening while the toggle stays on. Below API 21, audio is routed
 * through a Bluetooth headset.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;

import im.xinsheng.adapter.MsgAdapter;
import im.xinsheng.data.Msg;
import im.xinsheng.ui.view.MProgressDialog;
import im.xinsheng.utils.ApkInstaller;
import im.xinsheng.utils.IflytekJsonParser;
import im.xinsheng.utils.NetworkUtils;
import im.xinsheng.utils.Utils;
import im.xinsheng.utils.VoiceParam;

import java.util.ArrayList;

/**
 * 聊天界面
 */
public class ContinuousTalkActivity extends Activity {


    /**
     * Message codes for mHandler; the recognizer and synthesizer callbacks send these so that
     * every view change happens in handleMessage rather than inside the callbacks.
     */
    private static final int TASK_START_LISTENING_DELAY = 0;
    private static final int TASK_VOLUME_CHANGED = 1;
    private static final int TASK_APPEND_RECOGNIZE_RESULT = 2;
    private static final int TASK_TOGGLE_RECOGNIZE = 3;
    private static final int TASK_SPEAK_LOADING = 4;
    private static final int TASK_SPEAK_PROGRESS = 5;
    private static final int TASK_SPEAK_COMPLETE = 6;


    /**
     * The adapter shows msgs directly, so appendMsg only has to add to that list and call
     * notifyDataSetChanged.
     */
    MsgAdapter chatMsgAdapter;
    private ListView mListV;
    private CheckBox expressionBtn;
    private ListView expressionList;
    private Toast mToast;
    private ToggleButton recognizeToggle;
    private Button speechOutBtn;
    private EditText myWordsEdt;
    ArrayList<Msg> msgs;
    private SpeechRecognizer mIat;
    /**
     * Holds the code from the last startListening call; any value other than 0 is shown to the
     * user as a dictation failure.
     */
    int ret = 0;// 函数调用返回值
    /**
     * Created when synthesis progress reports 0 and closed at 99 or when synthesis completes.
     */
    private MProgressDialog loadingDailog;
    private SpeechSynthesizer mTts;
    private TextView mStateTv;
    /**
     * Kept in a field so that message 1 of xunfeiDialogHandler can close the dialog shown when the
     * install is confirmed.
     */
    ProgressDialog installPd;
    private AudioManager audio;
    /**
     * Set when the Bluetooth receiver is registered in onResume and cleared in onPause, so it is
     * registered at most once and never unregistered twice.
     */
    private boolean isRegistBluetoothReceiver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_continuous_talk);
        findViews();
        // The conversation starts with a default greeting marked as the user's own message.
        msgs = new ArrayList<Msg>();
        //添加默认对话
        Msg item = new Msg(getResources().getString(R.string.txt_default_continue_talk), true);
        msgs.add(item);
        chatMsgAdapter = new MsgAdapter(this, msgs);
        mListV.setAdapter(chatMsgAdapter);
        // Turning the toggle on starts the listening loop and turning it off cancels recognition.
        // Programmatic toggle() calls also pass through here, so undoing a failed start also
        // cancels recognition.
        recognizeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startListeningwithDelay();
                } else {
                    stopListening();
                }
            }
        });
        // The click listener fires only for taps, not for toggle() or setChecked calls, so these
        // analytics events record real presses; by then the button has already flipped, so
        // isChecked gives the new state.
        recognizeToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (recognizeToggle.isChecked()) {
                    MobclickAgent.onEvent(ContinuousTalkActivity.this, "recognizeSentenceByLooping");
                } else {
                    MobclickAgent.onEvent(ContinuousTalkActivity.this, "ClickDoneWhenLooping");
                }

            }
        });
        // One Toast is reused by showTip, so a new tip replaces the text of the one on screen
        // instead of queueing behind it.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initSpeech destroys the previous recognizer and synthesizer before creating new ones, so
        // each resume leaves exactly one pair alive.
        initSpeech();
        MobclickAgent.onPageStart("LoopTalkPage"); //页面开始
        // Below API 21, if a device is reported connected, audio switches to communication mode
        // over Bluetooth SCO with the speakerphone off; the receiver registered next keeps this
        // routing in step with later connect and disconnect broadcasts.
        if (android.os.Build.VERSION.SDK_INT < 21 && Utils.isConnectedToDevice()) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audio.setBluetoothScoOn(true);
            audio.startBluetoothSco();
            audio.setSpeakerphoneOn(false);
        }
        if (android.os.Build.VERSION.SDK_INT < 21 && !isRegistBluetoothReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(blueConnectStateBroadcastReceiver, intentFilter);
            isRegistBluetoothReceiver = true;
        }
    }

    @Override
    public void onPause() {
        // Cancelling recognition and unchecking the toggle end the loop, because the delayed start
        // in startListeningwithDelay runs only while the toggle is checked.
        mIat.cancel(recognizerListener);
        recognizeToggle.setChecked(false);
        mStateTv.setText("");
        super.onPause();
        MobclickAgent.onPageEnd("LoopTalkPage");
        // Restores normal mode with the speakerphone on at every API level, undoing any SCO
        // routing set in onResume or by the receiver.
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.stopBluetoothSco();
        audio.setBluetoothScoOn(false);
        audio.setSpeakerphoneOn(true);
        if (isRegistBluetoothReceiver) {
            unregisterReceiver(blueConnectStateBroadcastReceiver);
            isRegistBluetoothReceiver = false;
        }
    }

    /**
     * Both engines are always created together, so a non-null mIat means mTts exists too. The
     * recognizer's init listener enables the toggle only when initialization returns 0.
     */
    private void initSpeech() {
        // 释放上次建的连接
        if (mIat != null) {
            mIat.destory();
            mTts.destory();
        }
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = new SpeechRecognizer(this, mInitIatListener);
        //使用SpeechSynthesizer 合成对象.
        mTts = new SpeechSynthesizer(this, mInitTtsListener);
    }

    private void findViews() {
        //聊天界面视图
        mListV = (ListView) findViewById(R.id.conversation_list);
        //循环识别切换button
        recognizeToggle = (ToggleButton) findViewById(R.id.list_recognize_toggle);
        //语音合成button
        speechOutBtn = (Button) findViewById(R.id.btn_my_words_speech_out);
        myWordsEdt = (EditText) findViewById(R.id.edit_my_words);
        // about state display
        mStateTv = (TextView) findViewById(R.id.tv_continuous_recognize_state);
        // The field text is read before setText("") clears it. Clearing fires afterTextChanged,
        // which disables this button until new text is typed.
        speechOutBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                appendMsg(myWordsEdt.getText().toString(), true);
                startSpeaking(myWordsEdt.getText().toString());
                myWordsEdt.setText("");
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(myWordsEdt.getWindowToken(), 0);
            }
        });
        // Stock phrases come from a string array resource; checking expressionBtn shows their list
        // and unchecking hides it.
        expressionList =(ListView)findViewById(R.id.common_list_view);
        expressionBtn = (CheckBox) findViewById(R.id.btn_add_common_sentences);
        expressionBtn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    expressionList.setVisibility(View.VISIBLE);
                } else {
                    expressionList.setVisibility(View.GONE);
                }
            }
        });

        String[] expressions = getResources().getStringArray(R.array.common_expressions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.single_row ,R.id.single_row_text, expressions);
        expressionList.setAdapter(adapter);

        // A picked phrase is handled like typed text: it is shown as the user's message, spoken
        // aloud, and then the phrase panel is closed.
        expressionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                appendMsg(parent.getAdapter().getItem(position).toString(), true);
                startSpeaking(parent.getAdapter().getItem(position).toString());
                expressionBtn.setChecked(false);
            }
        });
        // Tapping the text field, or touching or clicking the conversation list, unchecks
        // expressionBtn and so hides the phrase panel.
        myWordsEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expressionBtn.setChecked(false);
            }
        });
        myWordsEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field disables the speak button and any text enables it, so empty text
                // is never sent to the synthesizer from this button.
                if (!editable.toString().equals("")) {
                    speechOutBtn.setEnabled(true);
                } else {
                    speechOutBtn.setEnabled(false);
                }
            }
        });
        mListV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                expressionBtn.setChecked(false);
                // Returning false leaves the touch unconsumed, so the conversation list still
                // scrolls and delivers item clicks.
                return false;
            }
        });
        mListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expressionBtn.setChecked(false);
            }
        });

    }
    /**
     * 将字符串显示在对话框上
     *
     * @param text
     */
    private void appendMsg(String text, boolean isMe) {
        // 创建Msg对象

        Msg info = new Msg(text, isMe);
        // 将Msg对象存放到列表中
        msgs.add(info);
        // 当列表发生改变时，刷新ListView
        chatMsgAdapter.notifyDataSetChanged();
        //下滑到底部
        mListV.setSelection(chatMsgAdapter.getCount() - 1);

    }

    //开始识别
    private void startListeningwithDelay() {
        // When the network or the speech service is missing, the toggle is flipped back, which
        // also cancels recognition through the checked listener; a missing service first shows the
        // install prompt.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showTip("网络连接好像有问题，请检查下");
            recognizeToggle.toggle();
            return;
        }
        if (!VoiceParam.checkSpeechServiceInstall(this)) {
            xunfeiDialog();
            recognizeToggle.toggle();
            return;
        }
        mStateTv.setText("");
        // The handler binds to the calling thread; callers are the toggle listener and mHandler,
        // both on the main thread, so the runnable runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the 100 ms delay, a round starts only if the toggle is still on and
                // nothing is being spoken, so a restart posted during playback is dropped;
                // onCompleted posts a fresh restart when playback ends. Any earlier session is
                // cancelled before the parameters are applied.
                if (recognizeToggle.isChecked() && !mTts.isSpeaking()) {
                    // 取消之前的语音识别
                    stopListening();
                    mIat = VoiceParam.setIatParam(mIat);
                    ret = mIat.startListening(recognizerListener);
                    // A failed start shows the code and leaves the toggle checked.
                    if (ret != 0) {
                        showTip("听写失败,错误码：" + ret);
                    }
                }
            }
        }, 100);
    }


    /**
     * Also clears the volume dashes so that no stale level stays on screen after recognition
     * stops.
     */
    private void stopListening() {
        mStateTv.setText("");
        mIat.cancel(recognizerListener);
    }

    /**
     * If the speech service is missing, the install prompt is shown and nothing is spoken.
     * Otherwise recognition is cancelled first so the microphone does not pick up the spoken
     * output, and the analytics event is sent even when startSpeaking returns an error code.
     */
    private void startSpeaking(String result) {

        // 检测语音合成组件
        if (!VoiceParam.checkSpeechServiceInstall(this)) {
            xunfeiDialog();
            return;

        }
        // 取消识别操作，防止串音
        stopListening();
        mTts = VoiceParam.setTtsParam(mTts);
        int code = mTts.startSpeaking(result, mTtsListener);
        if (code != 0) {
            showTip("语音合成失败,错误码: " + code);
        }

        MobclickAgent.onEvent(this, "readSentenceWhenLooping");
    }

    /**
     * Posting through runOnUiThread lets engine callbacks call this as well as UI code.
     */
    private void showTip(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(message);
                mToast.show();
            }
        });
    }

    /**
     * 听写监听器
     */
    private RecognizerListener recognizerListener = new RecognizerListener.Stub() {

        @Override
        public void onBeginOfSpeech() {
            Log.d("DEBUG", "--- begin ---");
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入

        }

        // Each result is posted as its own message; only the last one also posts
        // TASK_START_LISTENING_DELAY to begin the next round.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            String text = IflytekJsonParser.parseIatResult(results.getResultString());

            //去除标点符
            String newText = text.replaceAll("！", "").replaceAll("。", "").replace("，", "").replace("？", "");
            // Full-width ！ 。 ， and ？ are stripped, so "好的，谢谢。" becomes "好的谢谢"; a result made only
            // of punctuation becomes empty and adds no message.
            if (!newText.equals("")) {
                //添加内容到聊天界面
                Message mg = mHandler.obtainMessage();
                mg.what = TASK_APPEND_RECOGNIZE_RESULT;
                mg.obj = newText;
                mHandler.sendMessage(mg);
            }
            // 是否循环识别
            if (isLast) {
                // 得到最终结果后重新开始识别
                mHandler.sendEmptyMessage(TASK_START_LISTENING_DELAY);
            }
        }

        // An error posts the same restart as a final result, so the loop keeps going after
        // failures while the toggle stays on and the delayed checks pass.
        @Override
        public void onError(int errorCode) throws RemoteException {
            // 出错时重新开始识别
            mHandler.sendEmptyMessage(TASK_START_LISTENING_DELAY);
        }

        // The level travels in arg1 and drives the dash indicator in handleMessage.
        @Override
        public void onVolumeChanged(int volume) {
            Message msg = mHandler.obtainMessage();
            msg.what = TASK_VOLUME_CHANGED;
            msg.arg1 = volume;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created during activity construction without a looper argument, so it runs on the main
     * thread; this is the only place the engine callbacks' results reach the views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TASK_START_LISTENING_DELAY: {
                    startListeningwithDelay();
                    break;
                }
                case TASK_VOLUME_CHANGED: {
                    // A volume under 5 shows two dashes, 5 to 9 shows three, and 10 or more shows
                    // four; for example, a volume of 7 shows "- - -".
                    mStateTv.setText(
                            msg.arg1 < 5 ?
                                    "- -"
                                    :
                                    msg.arg1 < 10 ?
                                            "- - -"
                                            :
                                            "- - - -"
                    );
                    break;
                }
                case TASK_APPEND_RECOGNIZE_RESULT: {
                    // Recognized text is added with isMe false, so it appears as the other side of
                    // the conversation.
                    appendMsg(String.valueOf(msg.obj), false);
                    MobclickAgent.onEvent(ContinuousTalkActivity.this, "gotResultByLooping");
                    break;
                }
                case TASK_TOGGLE_RECOGNIZE: {
                    recognizeToggle.toggle();
                    break;
                }

                // Progress 0 opens a new dialog unless one is already showing. Values 1 to 98 are
                // multiplied by 4, so 25 gives 100 and 98 gives 392. A value of 99 or more sets
                // 396, dismisses the dialog and resets it to 0.
                case TASK_SPEAK_PROGRESS:
                    int progress = msg.arg1;
                    if (progress == 0 && (loadingDailog == null || !loadingDailog.isShowing())) {
                        loadingDailog = new MProgressDialog(ContinuousTalkActivity.this);
                        loadingDailog.setCanceledOnTouchOutside(false);
                        loadingDailog.show();
                    }
                    if (progress > 0 && progress < 99) {
                        loadingDailog.setProgress(progress * 4);
                    }
                    if (progress >= 99) {
                        loadingDailog.setProgress(396);
                        loadingDailog.dismiss();
                        loadingDailog.setProgress(0);
                    }
                    break;

                case TASK_SPEAK_COMPLETE:
                    // Covers runs where progress did not reach 99, so the dialog does not stay
                    // open after synthesis ends.
                    if (loadingDailog != null && loadingDailog.isShowing()) {
                        loadingDailog.cancel();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化监听。
     */
    private InitListener mInitIatListener = new InitListener() {

        // Any code other than 0 leaves the toggle in whatever enabled state it already had.
        @Override
        public void onInit(ISpeechModule module, int code) {
            // 识别初始化成功后才允许开启循环识别
            if (code == 0){
                recognizeToggle.setEnabled(true);
            }

        }
    };

    /**
     * 合成初始化监听。
     */
    private InitListener mInitTtsListener = new InitListener() {

        @Override
        public void onInit(ISpeechModule module, int code) {
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {

        @Override
        public void onSpeakBegin() {
        }

        // Each progress value is forwarded in arg1 to drive the loading dialog in mHandler.
        @Override
        public void onSpeakProgress(int progress) throws RemoteException {
            Message msg = mHandler.obtainMessage();
            msg.what = TASK_SPEAK_PROGRESS;
            msg.arg1 = progress;
            mHandler.sendMessage(msg);

        }

        private int mPercentForBuffering = 0;
        private int mPercentForPlaying = 0;

        @Override
        public void onBufferProgress(int percent) throws RemoteException {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }


        // A successful playback restarts listening if the toggle is on, closing the
        // speak-then-listen loop; an error shows its code and does not restart.
        // TASK_SPEAK_COMPLETE is sent in both cases so that the loading dialog closes.
        @Override
        public void onCompleted(int error) throws RemoteException {
            if (error == 0) {
                // 播放完毕后如果需要重新聆听则通过自定义的handler
                if (recognizeToggle.isChecked()) {
                    mHandler.sendEmptyMessage(TASK_START_LISTENING_DELAY);
                }
            } else {
                String errorMsg = "Error: " + error;
                showTip(errorMsg);

            }
            mHandler.sendEmptyMessage(TASK_SPEAK_COMPLETE);
        }

    };

    @Override
    public void onDestroy() {
        // Cancels and destroys the recognizer, then stops and destroys the synthesizer, releasing
        // the pair that the last initSpeech created.
        super.onDestroy();
        // 退出时释放连接
        mIat.cancel(recognizerListener);
        mIat.destory();
        mTts.stopSpeaking(mTtsListener);
        // 退出时释放连接
        mTts.destory();
    }

    // 科大讯飞语音合成组件处理
    Handler xunfeiDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 installs the bundled SpeechService.apk from assets. Message 1, sent when
            // that install succeeds or by processInstall when it fails, closes the progress dialog.
            switch (msg.what) {
                case 0:
                    String url = SpeechUtility.getUtility(ContinuousTalkActivity.this).getComponentUrl();
                    String assetsApk = "SpeechService.apk";
                    if (processInstall(ContinuousTalkActivity.this, url, assetsApk)) {
                        Message message = new Message();
                        message.what = 1;
                        xunfeiDialogHandler.sendMessage(message);
                    }
                    break;
                case 1:
                    if (installPd != null)
                        installPd.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Confirming shows a progress dialog stored in installPd and sends message 0 to run the
     * install from assets; cancelling does nothing more. Callers have already turned the toggle
     * back off or skipped speaking by this point.
     */
    private void xunfeiDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("检测到您尚未安装语音组件，是否现在安装？（无需下载，安装完成后返回即可）")
                .setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installPd = new ProgressDialog(ContinuousTalkActivity.this);
                        installPd.setMessage("");
                        installPd.show();
                        xunfeiDialogHandler.sendEmptyMessage(0);
                    }
                })
                .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    private boolean processInstall(Context context, String url, String assetsApk) {

        // Returns false, shows a toast and closes the progress dialog when installing from assets
        // fails.
        boolean install = true;
        //从assets目录中安装apk
        if (!ApkInstaller.installFromAssets(context, assetsApk)) {
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
            xunfeiDialogHandler.sendEmptyMessage(1);
            install = false;
        }
        return install;
    }

    /**
     * Only STATE_CONNECTED and STATE_DISCONNECTED change routing: connecting switches to
     * communication mode over SCO with the speakerphone off, and disconnecting restores normal
     * mode with the speakerphone on.
     */
    BroadcastReceiver blueConnectStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of 0 equals BluetoothAdapter.STATE_DISCONNECTED, so a broadcast without
            // EXTRA_CONNECTION_STATE takes the disconnect branch.
            int blueconState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);

            switch (blueconState) {
                case BluetoothAdapter.STATE_CONNECTED:
                    audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audio.setBluetoothScoOn(true);
                    audio.startBluetoothSco();
                    audio.setSpeakerphoneOn(false);
                    break;
                case BluetoothAdapter.STATE_CONNECTING:
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    audio.setMode(AudioManager.MODE_NORMAL);
                    audio.stopBluetoothSco();
                    audio.setBluetoothScoOn(false);
                    audio.setSpeakerphoneOn(true);
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    break;
                default:
                    break;
            }
        }

    };
}
