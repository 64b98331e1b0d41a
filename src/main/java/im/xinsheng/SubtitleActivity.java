/*
 * Shows live speech-to-text subtitles. A toggle starts an iFlytek SpeechRecognizer, and its
 * callbacks post messages to mHandler rather than touching views directly. mHandler appends
 * recognized text to msgs, which SubtitleAdapter displays, and moves the seek bar as a volume
 * meter. Each final result or error posts TASK_START_LISTENING_DELAY, so listening restarts in a
 * loop while the toggle stays checked. Below Android 5.0, audio goes over Bluetooth SCO when a
 * device is connected, and a receiver follows connection changes while the activity is resumed. If
 * the speech component is missing, a dialog offers to install a package bundled in assets.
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
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import im.xinsheng.adapter.SubtitleAdapter;
import im.xinsheng.data.Msg;
import im.xinsheng.utils.ApkInstaller;
import im.xinsheng.utils.IflytekJsonParser;
import im.xinsheng.utils.NetworkUtils;
import im.xinsheng.utils.Utils;
import im.xinsheng.utils.VoiceParam;

import java.util.ArrayList;
import java.util.Random;

public class SubtitleActivity extends Activity {

    private SpeechRecognizer mIat;

    /**
     * Message codes handled by mHandler: restart recognition, move the volume bar, and append a
     * recognized sentence.
     */
    private final static int TASK_START_LISTENING_DELAY = 0;
    private final static int TASK_VOLUME_CHANGED = 1;
    private final static int TASK_APPEND_RECOGNIZE_RESULT = 2;

    private Toast mToast;
    /**
     * Return code of the last startListening call; any nonzero value is shown to the user as an
     * error toast.
     */
    int ret = 0;

    private AudioManager audio;

    private ListView teachConversationListview;
    private ToggleButton teachToggleButton;

    /**
     * Lets onResume register the receiver once and lets onPause unregister it only when it was
     * registered.
     */
    private boolean isRegistBluetoothReceiver=false;

    private SeekBar seekBar;

    ArrayList<Msg> msgs;

    SubtitleAdapter subtitleAdapter;

    /**
     * 监听手机蓝牙广播,调整声音模式
     */
    BroadcastReceiver blueConnectStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int blueconState= intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,0);

            // A connected state routes audio through the headset's SCO link, and a disconnected
            // state returns to normal mode on the loudspeaker; other states leave audio as it is.
            switch(blueconState){
                case BluetoothAdapter.STATE_CONNECTED: {
                    audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audio.setBluetoothScoOn(true);
                    audio.startBluetoothSco();
                    audio.setSpeakerphoneOn(false);
                }
                break;
                case BluetoothAdapter.STATE_DISCONNECTED: {
                    audio.setMode(AudioManager.MODE_NORMAL);
                    audio.stopBluetoothSco();
                    audio.setBluetoothScoOn(false);
                    audio.setSpeakerphoneOn(true);
                }
                break;
            }
        }
    };

    private InitListener mInitIatListener = new InitListener() {

        @Override
        public void onInit(ISpeechModule iSpeechModule, int code) {
            // The toggle is enabled only when the recognizer reports init code 0; any other code
            // leaves it as the layout set it.
            if (code == 0) {
                teachToggleButton.setEnabled(true);
            }
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener.Stub() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onVolumeChanged(int volume) {

            Random random = new Random();
            int randomNumber = (int)(random.nextDouble() * 10);
            Message msg = mHandler.obtainMessage(TASK_VOLUME_CHANGED);
            // arg1 is the volume times 10 plus a random 0 to 9, so volume 12 gives a value from
            // 120 to 129 on the seek bar, whose max is 300; the bar moves even when the reported
            // volume repeats.
            msg.arg1 = volume*10+randomNumber;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = IflytekJsonParser.parseIatResult(results.getResultString());
            //去掉语音的结束符号
            text = text.replaceAll("！", "");
            text = text.replaceAll("。", "");
            text = text.replace("，", "");
            text = text.replace("？", "");

            // A result made only of the removed marks becomes empty and is not appended.
            if(!text.equals("")) {
                Message mg = mHandler.obtainMessage();
                mg.what = TASK_APPEND_RECOGNIZE_RESULT;
                mg.obj = text;
                Log.d("DEBUG recognizer text", text);
                mHandler.sendMessage(mg);
            }
            // The last result ends the recognizer session, so the handler restarts listening;
            // subtitles keep coming until the toggle is turned off.
            if (isLast) {
                mHandler.sendEmptyMessage(TASK_START_LISTENING_DELAY);
            }
            MobclickAgent.onEvent(SubtitleActivity.this, "recognizeSentenceInSubtitle");
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            // Errors also restart listening; startListeningWithDelay checks the network and the
            // speech component first, so a lost network or a missing component turns the toggle
            // off instead of retrying.
            mHandler.sendEmptyMessage(TASK_START_LISTENING_DELAY);
        }

    };

    /**
     * Created with the activity on the main thread, so the view updates posted from the recognizer
     * callbacks run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TASK_START_LISTENING_DELAY: {
                    startListeningWithDelay();
                    break;
                }
                case TASK_VOLUME_CHANGED: {
                    seekBar.setProgress(msg.arg1);
                    break;
                }
                case TASK_APPEND_RECOGNIZE_RESULT:{
                    appendMsg(String.valueOf(msg.obj), false);
                }
                default: {
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_subtitle);

        // Must run before the adapter and listener setup below, which use the views it assigns.
        findViews();

        msgs = new ArrayList<>();
        // The list starts with one default line marked as self (true); recognized text is appended
        // with false.
        msgs.add(new Msg(getResources().getString(R.string.text_default_subtitle), true));
        subtitleAdapter = new SubtitleAdapter(this, msgs);
        teachConversationListview.setAdapter(subtitleAdapter);

        teachToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking starts the delayed listen, and unchecking cancels the session and
                // zeroes the volume bar. startListeningWithDelay may toggle the button back off,
                // which calls this listener again with isChecked false.
                if(isChecked){
                    MobclickAgent.onEvent(SubtitleActivity.this, "SubtitleRecognizeStart");
                    startListeningWithDelay();
                }
                else{
                    stopListening();
                    seekBar.setProgress(0);
                }
            }
        });

        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //分配声音管理器
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds a new recognizer on every resume and releases the previous one; mInitIatListener
        // enables the toggle once init succeeds.
        initSpeech();

        // Only below API 21: audio switches to SCO when a Bluetooth device is already connected,
        // and the receiver registered next follows later changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Utils.isConnectedToDevice()) {
            // 已连接蓝牙设备时切换到SCO通道
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audio.setBluetoothScoOn(true);
            audio.startBluetoothSco();
            audio.setSpeakerphoneOn(false);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isRegistBluetoothReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(blueConnectStateBroadcastReceiver, intentFilter);
            isRegistBluetoothReceiver = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels recognition and unchecks the toggle, whose listener cancels again and zeroes the
        // bar. Normal speaker output is then restored whatever the API level.
        mIat.cancel(recognizerListener);
        teachToggleButton.setChecked(false);
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.stopBluetoothSco();
        audio.setBluetoothScoOn(false);
        audio.setSpeakerphoneOn(true);

        if(isRegistBluetoothReceiver) {
            unregisterReceiver(blueConnectStateBroadcastReceiver);
            isRegistBluetoothReceiver = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running session before the recognizer is released.
        mIat.cancel(recognizerListener);
        mIat.destory();
    }

    private void initSpeech(){
        // 释放上次建的连接
        if (mIat != null) {
            mIat.destory();
        }
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = new SpeechRecognizer(this, mInitIatListener);
    }

    private void findViews(){
        teachConversationListview = (ListView)findViewById(R.id.teach_conversation_list);
        teachToggleButton = (ToggleButton)findViewById(R.id.recognize_teach_toggle);

        // Loads the icon font bundled in assets and applies it to this button's text.
        Typeface macFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        Button iconMac = (Button)findViewById(R.id.mac_button);
        iconMac.setTypeface(macFont);

        seekBar = (SeekBar)findViewById(R.id.voice_seek_bar);
        // The bar only displays input volume and takes no touch; its max of 300 matches the
        // scaling in onVolumeChanged.
        seekBar.setEnabled(false);
        seekBar.setMax(300);
    }

    private void appendMsg(String text, boolean isSelf){
        msgs.add(new Msg(text, isSelf));
        subtitleAdapter.notifyDataSetChanged();

        // Scrolls to the newest line after each append.
        teachConversationListview.setSelection(subtitleAdapter.getCount()-1);
    }

    /**
     * With no network, or without the speech component, it shows a tip or the install dialog and
     * flips the toggle back off. Otherwise, after 100 ms, it checks the toggle is still checked,
     * cancels any session, applies the recognizer parameters and starts a new session. That check
     * skips the start if the user unchecked during the delay.
     */
    private void startListeningWithDelay(){
        if(!NetworkUtils.isNetworkConnected(SubtitleActivity.this)){
            showTip("网络连接好像有问题，请检查下");
            teachToggleButton.toggle();
        }
        else if(!VoiceParam.checkSpeechServiceInstall(SubtitleActivity.this)){
            xunfeiDialog();
            teachToggleButton.toggle();
        }
        else {
            // Bound to the calling thread; callers here run on the main thread, from mHandler or
            // the toggle listener.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (teachToggleButton.isChecked()) {
                        stopListening();
                        mIat = VoiceParam.setIatParam(mIat);
                        ret = mIat.startListening(recognizerListener);
                        if (ret != 0) {
                            showTip("听写失败,错误码：" + ret);
                        }
                    }
                }
            }, 100);
        }
    }

    private void stopListening(){
        mIat.cancel(recognizerListener);
    }

    /**
     * Reuses one Toast, so each new tip replaces the text of the last one; runOnUiThread lets this
     * be called from any thread.
     */
    private void showTip(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });
    }

    //Handle 讯飞组件的安装
    ProgressDialog installPd;

    /**
     * Confirm shows an empty progress dialog and sends message 0 to xunfeiDialogHandler to begin
     * the install; cancel does nothing, and the toggle stays off.
     */
    private void xunfeiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("检测到您尚未安装语音组件，是否现在安装？（无需下载，安装完成后返回即可）")
                .setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        installPd = new ProgressDialog(SubtitleActivity.this);
                        installPd.setMessage("");
                        installPd.show();
                        xunfeiDialogHandler.sendEmptyMessage(0);
                    }
                })
                .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Message 0 runs the install and message 1 dismisses the progress dialog.
     */
    Handler xunfeiDialogHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // 进入语音安装
                    String msphome_url = SpeechUtility.getUtility(SubtitleActivity.this)
                            .getComponentUrl();
                    String msphome_filename = "SpeechService.apk";

                    // Dismissal (message 1) is posted here when the install reports success, and by
                    // processInstall when it fails.
                    if (processInstall(SubtitleActivity.this, msphome_url,
                            msphome_filename)) {
                        Message message = new Message();
                        message.what = 1;
                        xunfeiDialogHandler.sendMessage(message);
                    }
                    break;
                }
                case 1: {
                    // 安装完成，关闭进度框
                    if(installPd!=null){
                        installPd.dismiss();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Returns true only when the packaged installer succeeds; otherwise it shows a failure toast
     * and closes the progress dialog.
     */
    private boolean processInstall(Context context, String url, String name) {
        boolean ret=false;

        /**
         * 语音组件没有下载的处理,现有逻辑为安装assets内置的离线安装包
         */
        boolean retVal = ApkInstaller.installFromAssets(context, name);
        // On success the caller posts the dismissal; on failure it is posted here, so the progress
        // dialog closes either way.
        if(retVal){
            ret=true;
        }else{
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
            xunfeiDialogHandler.sendEmptyMessage(1);
        }

        return ret;
    }
}
