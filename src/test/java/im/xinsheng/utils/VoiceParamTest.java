/*
 * Checks that VoiceParam.isSpeakerReady reads the static MyApp.speakers string and is true only
 * when both xiaoyan and xiaofeng are listed.
 */
package im.xinsheng.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import im.xinsheng.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceParamTest {

    @Test
    public void speakerIsReadyOnlyWithBothVoicePacks() {
        // This uses the same name:title;name:title form that the synthesizer's local_speakers
        // parameter returns.
        MyApp.speakers = "xiaoyan:晓燕;xiaofeng:晓峰";
        assertTrue(VoiceParam.isSpeakerReady());
        // Replacing one required pack with another voice must still give false.
        MyApp.speakers = "xiaoyan:晓燕;catherine:凯瑟琳";
        assertFalse(VoiceParam.isSpeakerReady());
        MyApp.speakers = "";
        assertFalse(VoiceParam.isSpeakerReady());
    }
}
