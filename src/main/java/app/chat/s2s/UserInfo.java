/*
 * Holds eight JSON arrays of strings in four pairs (ppm/ppmt, pp1/pp1t, pp2/pp2t, pp3/pp3t) and
 * keeps one shared instance. getInstance() creates that instance lazily, first trying the copy
 * saved by SharedPreference.userInfo() and falling back to an empty object; saveData() writes the
 * shared instance back. The add methods append to an array and the matching get…Image methods
 * return its last element, so the most recently added value is the current one.
 */
package app.chat.s2s;

import org.json.JSONArray;
import org.json.JSONException;

public class UserInfo {

    private JSONArray ppm = new JSONArray();
    private JSONArray ppmt = new JSONArray();

    private JSONArray pp1 = new JSONArray();
    private JSONArray pp1t = new JSONArray();

    private JSONArray pp2 = new JSONArray();
    private JSONArray pp2t = new JSONArray();

    private JSONArray pp3 = new JSONArray();
    private JSONArray pp3t = new JSONArray();
    /**
     * Null until getInstance() first runs; after that every getInstance() call returns the same
     * object unless setInstance() replaces it.
     */
    public static UserInfo instance;

    public static UserInfo getInstance() {
        if(instance == null){
            // Loading from preferences first restores data saved in an earlier run; the empty
            // fallback covers the case where nothing was saved.
            instance = SharedPreference.userInfo();
            if(instance==null){
                instance = new UserInfo();
            }
        }
        return instance;
    }

    /**
     * Replaces the shared instance without saving it; call saveData() afterwards to persist the
     * change.
     */
    public static void setInstance(UserInfo instance) {
        UserInfo.instance = instance;
    }

    /**
     * Persists getInstance(), not this, so calling it on a different UserInfo object stores the
     * shared instance's data.
     */
    public void saveData(){
        SharedPreference.userInfo(getInstance());
    }

    /**
     * Setters replace the whole array and drop any entries the add methods had appended.
     */
    void setPpm(JSONArray ppm) {
        this.ppm = ppm;

    }

    void setPpmt(JSONArray ppmt) {
        this.ppmt = ppmt;

    }

    void setPp1(JSONArray pp1) {
        this.pp1 = pp1;

    }

    void setPp1t(JSONArray pp1t) {
        this.pp1t = pp1t;

    }

    void setPp2(JSONArray pp2) {
        this.pp2 = pp2;

    }

    void setPp2t(JSONArray pp2t) {
        this.pp2t = pp2t;

    }

    void setPp3(JSONArray pp3) {
        this.pp3 = pp3;

    }

    void setPp3t(JSONArray pp3t) {
        this.pp3t = pp3t;

    }


    JSONArray getPpm() {
        return ppm;
    }

    JSONArray getPpmt() {
        return ppmt;
    }

    JSONArray getPp1() {
        return pp1;
    }

    JSONArray getPp1t() {
        return pp1t;
    }

    JSONArray getPp2() {
        return pp2;
    }

    JSONArray getPp2t() {
        return pp2t;
    }

    JSONArray getPp3() {
        return pp3;
    }

    JSONArray getPp3t() {
        return pp3t;
    }


    /**
     * Returns the last entry: for ppm ["a","b"] the length is 2, so index 1 gives "b". An empty
     * array makes the index -1, getString throws JSONException, and "" is returned.
     */
    public String getPpmImage() {
        try {
            return ppm.getString(ppm.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Same last-entry rule as getPpmImage(), applied to each remaining array below.
     */
    public String getPpmtImage() {
        try {
            return ppmt.getString(ppmt.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPp1Image() {
        try {
            return pp1.getString(pp1.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPp1tImage() {
        try {
            return pp1t.getString(pp1t.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPp2Image() {
        try {
            return pp2.getString(pp2.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPp2tImage() {
        try {
            return pp2t.getString(pp2t.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPp3Image() {
        try {
            return pp3.getString(pp3.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPp3tImage() {
        try {
            return pp3t.getString(pp3t.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Appends to the end of the array, so this value becomes what getPpmImage() returns; nothing
     * is saved until saveData() is called.
     */
    void addPpm(String ppm) {
        try {
            this.ppm.put(ppm);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each add method below follows the same rule for its own array: append now, persist only on
     * saveData().
     */
    void addPpmt(String ppmt) {
        try {
            this.ppmt.put(ppmt);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void addPp1(String pp1) {
        try {
            this.pp1.put(pp1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void addPp1t(String pp1t) {
        try {
            this.pp1t.put(pp1t);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void addPp2(String pp2) {
        try {
            this.pp2.put(pp2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void addPp2t(String pp2t) {
        try {
            this.pp2t.put(pp2t);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void addPp3(String pp3) {
        try {
            this.pp3.put(pp3);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void addPp3t(String pp3t) {
        try {
            this.pp3t.put(pp3t);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
