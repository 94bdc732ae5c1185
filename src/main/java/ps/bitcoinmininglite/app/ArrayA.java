/*
 * Keeps one process-wide list of bonus entries, loaded through MyJsonObject when the instance is
 * first created and filtered at that point. Filtering runs only in the constructor. It drops every
 * entry whose title is in the "set" string set, or equals the fixed test title. All callers of
 * getInstance get the same list object, so removals they make on it are shared.
 */
package ps.bitcoinmininglite.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ArrayA {

    public static final String SET="set";
    private static ArrayA instance;
    private MyJsonObject myJsonObject;
    private ArrayList<BonusElement> bonusElements;

    private ArrayA(Context context){
        this.myJsonObject = new MyJsonObject();
        bonusElements = myJsonObject.load(context);
        check(context);
    }

    /**
     * Creates the instance on the first call only. Later calls ignore their context and return the
     * already filtered list.
     */
    public static ArrayA getInstance(Context context){
        if(instance == null){
            instance = new ArrayA(context);
        }
        return instance;
    }

    public ArrayList<BonusElement> getBonusElements(){
        return bonusElements;
    }

    /**
     * Titles are matched by exact equality. Matching entries are collected first and removed after
     * both loops, because removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    private void check(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (SET,context.MODE_PRIVATE);
        HashSet<String> set = (HashSet<String>) sharedPreferences.getStringSet(SET,
                new HashSet<String>());
        // The fixed test title is added here too, so an entry with that title is dropped even when
        // the preference is still empty.
        set.add("Это тестовый квест");

        Iterator<String> ite = set.iterator();
        String name = "";
        ArrayList<BonusElement> toRemove  = new ArrayList<>();
        while(ite.hasNext()){
            name = ite.hasNext() ? ite.next() : "";
            for(BonusElement bonusElement : bonusElements){
                if(bonusElement.title.equals(name)){
                    toRemove.add(bonusElement);
                }
            }
        }
        bonusElements.removeAll(toRemove);
    }
}
