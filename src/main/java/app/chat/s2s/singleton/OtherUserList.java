/*
 * Holds the list of UpdateMe user records loaded from SharedPreference into one lazily created
 * instance. updateList reloads it from storage, and getObject finds a user by id. UserChatLists
 * reads this list for names and profile pictures.
 */
package app.chat.s2s.singleton;

import app.chat.s2s.SharedPreference;
import app.chat.s2s.dataModel.UpdateMe;

import java.util.List;

public class OtherUserList {
    private static OtherUserList instance;
    private List<UpdateMe> LIST;

    public static OtherUserList getInstance() {
        if (instance == null) {
            OtherUserList.instance = new OtherUserList();
            // May be null when no list is stored; getObject checks for that.
            OtherUserList.instance.setLIST(SharedPreference.user_list());
        }
        return instance;
    }

    public void updateList()
    {
        // Goes through getInstance, so the shared instance is refreshed whichever object it is
        // called on.
        getInstance().setLIST(SharedPreference.user_list());
    }

    public List<UpdateMe> getLIST() {
        return LIST;
    }

    private void setLIST(List<UpdateMe> LIST) {
        this.LIST = LIST;
    }

    /**
     * Throws NullPointerException if user_id is null; returns null when no list is stored yet or
     * no user matches case-insensitively.
     */
    public UpdateMe getObject(String user_id) {
        if (getInstance().getLIST() == null) {
            return null;
        }
        for (int i = 0, j = getInstance().getLIST().size(); i < j; i++) {
            if (user_id.equalsIgnoreCase(getInstance().getLIST().get(i).getUser_id())) {
                return getInstance().getLIST().get(i);
            }
        }
        return null;
    }
}
