/*
 * Reads one JSON object into a GenerateReminder with Gson and keeps only its favored count in a
 * new Reminder. No other field is carried over.
 */
package im.xinsheng.adapter.convert;

import com.google.gson.Gson;

import im.xinsheng.data.Reminder;
import im.xinsheng.data.generate.GenerateReminder;

public class ReminderConvertAdapter {

    public Reminder convertJsonToReminder(String jsonString){
        GenerateReminder generateReminder = new Gson().fromJson(jsonString,GenerateReminder.class);
        return convert(generateReminder);
    }

    private Reminder convert(GenerateReminder generateReminder){
        Reminder reminder = new Reminder();
        reminder.setFavoredCount(generateReminder.getFavoredCount());
        return reminder;
    }
}
