/*
 * Keeps blocked user ids as a JSONArray in one lazily created instance, loaded from
 * SharedPreference on first access and written back only by saveData. isBlocked compares ids
 * case-insensitively and first exempts any id listed in AppConfig's admin_ids, so an admin id is
 * reported as not blocked even when the array contains it. addToList and removeFromList both
 * decide through isBlocked.
 */
package app.chat.s2s.singleton;

import app.chat.s2s.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BlockUserList {
    private static BlockUserList instance;
    private JSONArray blockList;

    public static BlockUserList getInstance() {
        if (instance == null) {
            BlockUserList.instance = new BlockUserList();
            // When nothing is stored, the null is replaced by an empty array, so getBlockList is
            // non-null from then on.
            BlockUserList.instance.setBlockList(SharedPreference.block_list());
            if (instance.getBlockList() == null) {
                instance.setBlockList(new JSONArray());
            }
        }
        return instance;
    }

    public JSONArray getBlockList() {
        return blockList;
    }

    private void setBlockList(JSONArray blockList) {
        this.blockList = blockList;
    }

    public boolean isBlocked(String uid) {
        // Admins are never treated as blocked
        try {
            // Any exception while reading the config, such as a missing config, is ignored and the
            // check moves on to the block list.
            List<String> admin_ids = AppConfig.getInstance().getConfig().getApp_base().getAdmin_ids();
            if (admin_ids != null) {
                for (int i = 0; i < admin_ids.size(); i++) {
                    if (uid.equalsIgnoreCase(admin_ids.get(i))) {
                        return false;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (getBlockList() != null) {
                for (int i = 0; i < getBlockList().length(); i++) {
                    if (uid.equalsIgnoreCase(getBlockList().getString(i))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns true. An id that isBlocked already reports is not appended again.
     */
    public boolean addToList(String uid) {
        if (!isBlocked(uid)) {
            getBlockList().put(uid);
        }
        return true;
    }

    /**
     * Rebuilds the array from a list copy without the first case-insensitive match; for example
     * ["a","B"] with "b" becomes ["a"]. Returns true whether or not anything was removed.
     */
    public boolean removeFromList(String uid) {
        try {
            if (isBlocked(uid)) {
                List<String> newList = new ArrayList<>();
                for (int i = 0, j = getBlockList().length(); i < j; i++) {
                    newList.add(getBlockList().get(i).toString());
                }
                for (int i = 0, j = getBlockList().length(); i < j; i++) {
                    if (uid.equalsIgnoreCase(newList.get(i))) {
                        newList.remove(i);
                        break;
                    }
                }
                this.setBlockList(new JSONArray(newList));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Adds and removes change only memory until this runs.
     */
    public void saveData()  {
        SharedPreference.block_list(getBlockList());
    }

}
