/*
 * Turns a single JSON object into a GenerateUserInfo through Gson and copies its xsId and xsToken
 * into a UserInfo. Empty input or a JSON null makes Gson return null, and convert would then throw
 * NullPointerException.
 */
package im.xinsheng.adapter.convert;

import com.google.gson.Gson;

import im.xinsheng.data.UserInfo;
import im.xinsheng.data.generate.GenerateUserInfo;

public class UserInfoConvertAdapter {

    public UserInfo convertJsonToUserInfo(String jsonString){
        GenerateUserInfo generateUserInfo = new Gson().fromJson(jsonString,GenerateUserInfo.class);
        return convert(generateUserInfo);
    }

    private UserInfo convert(GenerateUserInfo generateUserInfo){
        UserInfo userInfo = new UserInfo();
        userInfo.setXsId(generateUserInfo.getXsId());
        userInfo.setXsToken(generateUserInfo.getXsToken());
        return userInfo;
    }
}
