/*
 * Checks that IflytekJsonParser.parseIatResult joins the first candidate of every ws entry into
 * one string and returns an empty string when ws is empty.
 */
package im.xinsheng.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IflytekJsonParserTest {

    @Test
    public void joinsTheFirstCandidateOfEachWord() {
        // Only the first cw entry of a word counts, so 拟好 must be dropped, while the space in
        // "hello " stays.
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"你好\"},{\"w\":\"拟好\"}]},"
                + "{\"cw\":[{\"w\":\"hello \"}]},{\"cw\":[{\"w\":\"。\"}]}]}";
        assertEquals("你好hello 。", IflytekJsonParser.parseIatResult(json));
        assertEquals("", IflytekJsonParser.parseIatResult("{\"ws\":[]}"));
    }
}
