/*
 * Applies user preferences from MyApp's shared preferences to a speech recognizer and a speech
 * synthesizer, writing each setting onto the passed instance and returning that same instance so
 * calls can be chained. Missing preferences fall back to the default strings given in each
 * getString call. The synthesizer's voice name comes from indexing the voicer array with
 * MyApp.getCurrentVoicerID. Two checks complete it: one scans installed packages for the speech
 * service package, the other parses MyApp.speakers to see whether both voice names are listed.
 */
package im.xinsheng.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechSynthesizer;

import im.xinsheng.MyApp;

import java.util.List;

public class VoiceParam{
	private static SpeechRecognizer mIat;
	private static SpeechSynthesizer mTts;
	public static String[] genders= {"男","女"};
    public static final String VOICE_MALE="xiaofeng";
    public static final String VOICE_FEMALE="xiaoyan";
    public static final int VOICE_MALE_ID=0;
    public static final int VOICE_FEMALE_ID=1;
    /**
     * Positions follow VOICE_MALE_ID and VOICE_FEMALE_ID, and the array length is the match count
     * isSpeakerReady requires.
     */
    public static String[] voicer = new String[]{VOICE_MALE,VOICE_FEMALE};
	public static SpeechRecognizer getIat(){
		return mIat;

	}
	public static SpeechSynthesizer getTts() {
		return mTts;
	}

	public static SpeechRecognizer setIatParam(SpeechRecognizer mIat) {

		String language =MyApp.getSharedPrefs().getString("iat_language_preference", "zh_cn");
		mIat.setParameter("language", language);
		mIat.setParameter("vad_bos", MyApp.getSharedPrefs().getString("iat_vadbos_preference", "4000"));
		mIat.setParameter("vad_eos", MyApp.getSharedPrefs().getString("iat_vadeos_preference", "1000"));
		// With the default "1", the params value becomes
		// "asr_ptt=1,asr_audio_path=/sdcard/iflytek/wavaudio.pcm".
		String param = "asr_ptt=" + MyApp.getSharedPrefs().getString("iat_punc_preference", "1");
		mIat.setParameter("params", param + ",asr_audio_path=/sdcard/iflytek/wavaudio.pcm");

		return mIat;
	}



	public static SpeechSynthesizer setTtsParam(SpeechSynthesizer mTts) {

		mTts.setParameter("engine_type", MyApp.getSharedPrefs().getString("engine_preference", "local"));
		
		// A current voicer ID other than 0 or 1 throws ArrayIndexOutOfBoundsException here.
		String voicer = VoiceParam.voicer[MyApp.getCurrentVoicerID()];
		Log.d("DEBUG", "Voicer: " + voicer);
		// 根据合成引擎设置相应参数
		if(MyApp.getSharedPrefs().getString("engine_preference", "local").equalsIgnoreCase("local")) {
			mTts.setParameter("voice_name", voicer);
		}else {
			mTts.setParameter("voice_name", voicer);
		} 
		//设置合成语速
		mTts.setParameter("speed", MyApp.getSharedPrefs().getString("speed_preference", "50"));
		//设置合成音调
		mTts.setParameter("pitch", MyApp.getSharedPrefs().getString("pitch_preference", "50"));
		//设置合成音量
		mTts.setParameter("volume", MyApp.getSharedPrefs().getString("volume_preference", "50"));

		return mTts;
	}

    /**
     * Returns true at the first exact package-name match, and false if none matches or the list is
     * empty.
     */
    public static boolean checkSpeechServiceInstall(Context context)
    {
        String pkgName = "com.iflytek.speechcloud";
        List<PackageInfo> pakageinfos  = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < pakageinfos.size(); i++) {
            PackageInfo pkg = pakageinfos.get(i);
            if (pkg.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }
    public static boolean isSpeakerReady(){
        boolean speakState=false;
        int num=0;
        String audioSpeakers;
        Log.d("VoiceParam",MyApp.speakers+"!!!!!!!!!!!!!!!");
        audioSpeakers=MyApp.speakers;
        // Entries are separated by semicolons, and only the text before each entry's first colon
        // is compared.
        String[] speakerList=audioSpeakers.split(";");
        for(int i=0;i<speakerList.length;i++){
            String[] speakerNames= speakerList[i].split(":");
            if(speakerNames[0].equals(VoiceParam.VOICE_MALE)){
                num++;
            }
            if(speakerNames[0].equals(VoiceParam.VOICE_FEMALE)){
                num++;
            }
        }
        // For example, "xiaofeng:a;xiaoyan:b" yields num 2, which equals voicer.length, so the
        // method returns true.
        if(num==voicer.length){
            speakState = true;
        }
        return speakState;
    }

}
