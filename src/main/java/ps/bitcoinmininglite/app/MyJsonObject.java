/*
 * Builds the list of bonus quests from quests.json in the app's internal files directory. The file
 * must hold a "quests" array. Each entry's locale field picks its audience: 1 is kept only when
 * the device language is "ru", and 0 is kept for every other language.
 */
package ps.bitcoinmininglite.app;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonObject {
    /**
     * Returns an empty list when the file cannot be read. On a JSON error it returns the entries
     * added before the error.
     */
    public ArrayList<BonusElement> load(Context context){
        ArrayList<BonusElement> bonusElements = new ArrayList<>();
        try {
            String json = loadJSONFromFile(context);
            // no quests.json yet: no bonuses
            if (json == null)
                return bonusElements;
            JSONObject jsonObject = new JSONObject(json);
            JSONArray quests = jsonObject.getJSONArray("quests");
            for(int j = 0; j < quests.length(); ++j){
                JSONObject obj  = quests.getJSONObject(j);
                int locale = obj.getInt("locale");
                String title = obj.getString("title");
                long number = obj.getLong("number");
                String text = obj.getString("text");
                String url = obj.getString("url");
                // The language comes from the system resources' configuration and is read again
                // for each entry.
                String device_locale = Resources.getSystem().getConfiguration().locale.getLanguage();
                if(("ru").equals(device_locale) && locale == 1)
                    bonusElements.add(new BonusElement(title, number, text, url));
                else if(!("ru").equals(device_locale) && locale == 0)
                    bonusElements.add(new BonusElement(title, number, text, url));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bonusElements;
    }
    /**
     * Reads the whole file at once, taking available() as the file's full size; any IOException,
     * including a missing file, yields null.
     */
    public String loadJSONFromFile(Context context) {
        String json = null;
        try {
            InputStream is = new FileInputStream(new File(context.getFilesDir(),"quests.json"));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
