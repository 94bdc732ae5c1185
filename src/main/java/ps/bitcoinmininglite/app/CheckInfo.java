/*
 * Loads a text, a button label and an availability flag from info.json in the app's private files
 * directory, and keeps them in one lazily created instance for the process. getInstance builds a
 * placeholder and then replaces it with whatever load returns. Any read or parse failure therefore
 * leaves the cached instance null, and the next call tries the file again.
 */
package ps.bitcoinmininglite.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInfo {
    private String text;
    private boolean isActive;
    private String button;
    /**
     * Null until a load succeeds; every caller of getInstance in the process shares it.
     */
    private static CheckInfo instance;

    private CheckInfo(String text, boolean isActive, String button) {
        this.text = text;
        this.isActive = isActive;
        this.button = button;
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    private String loadJSONFromFile(Context context) {
        String json = null;
        try {
            File file = new File(context.getFilesDir(), "info.json");
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private CheckInfo(){}

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public static CheckInfo getInstance(Context context){
        if (instance == null){
            instance = new CheckInfo();
            instance = instance.load(context);
        }
        return instance;
    }

    private CheckInfo load(Context context){
        JSONObject obj;
        String text;
        String button;
        boolean isAviable;
        try {
            obj  = new JSONObject(loadJSONFromFile(context));
            text = obj.getString("text");
            button = obj.getString("button");
            // The JSON key is spelled isAviable; a file that spells it any other way fails here,
            // and load returns null.
            isAviable =obj.getBoolean("isAviable");
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        } catch (Throwable throwable){
            return null;
        }
        return new CheckInfo(text, isAviable,button);
    }
}
