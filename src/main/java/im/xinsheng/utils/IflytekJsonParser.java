/*
 * Static helpers that turn speech recognition result JSON into text, printing parse errors instead
 * of throwing them.
 */
package im.xinsheng.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞识别结果解析
 */
public class IflytekJsonParser {

    /**
     * 听写结果: 每个词(ws)取第一个候选(cw)的文字(w), 依次拼接
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
