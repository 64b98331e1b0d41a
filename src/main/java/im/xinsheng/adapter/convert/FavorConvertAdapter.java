/*
 * Parses a JSON array of favor records with Gson and maps each element, in array order, to a
 * Favor. The numeric date becomes a Date, and the image field becomes the feed image URL.
 */
package im.xinsheng.adapter.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.xinsheng.data.Favor;
import im.xinsheng.data.generate.GenerateFavor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavorConvertAdapter {

    public List<Favor> convertJsonToFavors(String jsonString){
        // An empty string or a literal JSON null makes Gson return null, so the loop below would
        // throw NullPointerException. An empty array gives an empty list.
        List<GenerateFavor> generateFavors = new Gson().fromJson(jsonString,new TypeToken<List<GenerateFavor>>() {
        }.getType());
        List<Favor> favorList = new ArrayList<Favor>();
        for (GenerateFavor generateFavor : generateFavors){
            Favor favor = convert(generateFavor);
            favorList.add(favor);
        }
        return favorList;
    }

    private Favor convert(GenerateFavor generateFavor){
        Favor favor = new Favor();
        favor.setFeedId(generateFavor.getFeedId());
        favor.setAvatar(generateFavor.getAvatar());
        favor.setNickname(generateFavor.getNickname());
        favor.setDate(new Date(generateFavor.getDate()));
        favor.setFeedImageUrl(generateFavor.getImage());
        return favor;
    }
}
