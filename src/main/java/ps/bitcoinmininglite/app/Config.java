/*
 * Holds the ad unit identifiers and three integer timing values, read once from test.json in the
 * app's private files directory. getInstance caches a single instance per process: it creates a
 * placeholder and at once replaces it with the result of load. If the file is missing, unreadable
 * or lacks any of the six keys, getInstance returns null and the next call retries the load.
 * Box.onStop compares its interstitial counter with getTimePerFullScreenBlock, and
 * CongratzActivity checks for null before it reads the banner id.
 */
package ps.bitcoinmininglite.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * Stays null until a load succeeds.
     */
    private static Config instance;
    private String adMobAppId;
    private String adMobBanner;
    private String adMobFullScreenBlock;
    private int baseDellayMillis;
    private int baseUnnactivity;
    private int timePerFullScreenBlock;

    private Config(){

    }

    public static Config getInstance(Context context) {
        if (instance == null) {
            instance = new Config();
            instance = instance.load(context);
        }
        return instance;
    }

    /**
     * Public, so a Config can be built directly; an object made this way is not stored as the
     * cached instance.
     */
    public Config(String adMobAppId, String adMobBanner, String adMobFullScreenBlock, int baseDellayMillis, int baseUnnactivity, int timePerFullScreenBlock) {
        this.adMobAppId = adMobAppId;
        this.adMobBanner = adMobBanner;
        this.adMobFullScreenBlock = adMobFullScreenBlock;
        this.baseDellayMillis = baseDellayMillis;
        this.baseUnnactivity = baseUnnactivity;
        this.timePerFullScreenBlock = timePerFullScreenBlock;
    }

    public String getAdMobAppId() {
        return adMobAppId;
    }

    public void setAdMobAppId(String adMobAppId) {
        this.adMobAppId = adMobAppId;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobFullScreenBlock() {
        return adMobFullScreenBlock;
    }

    public void setAdMobFullScreenBlock(String adMobFullScreenBlock) {
        this.adMobFullScreenBlock = adMobFullScreenBlock;
    }

    public int getBaseDellayMillis() {
        return baseDellayMillis;
    }

    public void setBaseDellayMillis(int baseDellayMillis) {
        this.baseDellayMillis = baseDellayMillis;
    }

    public int getBaseUnnactivity() {
        return baseUnnactivity;
    }

    public void setBaseUnnactivity(int baseUnnactivity) {
        this.baseUnnactivity = baseUnnactivity;
    }

    /**
     * Number of onStop calls that Box counts before it tries to show an interstitial. With 3, the
     * counter goes 1, 2, 3, and the third stop resets it to 0 and attempts the ad.
     */
    public int getTimePerFullScreenBlock() {
        return timePerFullScreenBlock;
    }

    public void setTimePerFullScreenBlock(int timePerFullScreenBlock) {
        this.timePerFullScreenBlock = timePerFullScreenBlock;
    }

    private String loadJSONFromFile(Context context) {
        String json = null;
        try {
            File file = new File(context.getFilesDir(), "test.json");
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // A null return here makes parsing in load fail, and load then returns null.
            return null;
        }
        return json;
    }
    private Config load(Context context){
        JSONObject obj;
        String adMobAppId;
        String adMobBanner;
        String adMobFullScreenBlock;
        int baseDellayMillis;
        int baseUnnactivity;
        int timePerFullScreenBlock;
        try {
            obj  = new JSONObject(loadJSONFromFile(context));
            adMobAppId = obj.getString("adMobAppId");
            adMobBanner = obj.getString("adMobBanner");
            adMobFullScreenBlock = obj.getString("adMobFullScreenBlock");
            baseDellayMillis = obj.getInt("baseDellayMillis");
            baseUnnactivity = obj.getInt("baseUnnactivity");
            timePerFullScreenBlock = obj.getInt("timePerFullScreenBlock");
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        } catch (Throwable throwable){
            return null;
        }
        return new Config(adMobAppId, adMobBanner, adMobFullScreenBlock, baseDellayMillis, baseUnnactivity, timePerFullScreenBlock);
    }
}
