/*
 * Wraps a list of chat-list rows, set by the only constructor, next to a list of UpdateMe objects
 * that stays null until setLIST is called.
 */
package app.chat.s2s.dataModel;

import java.util.List;

public class ChatListGet {

    List<UpdateMe> LIST;
    List<ChatList> chatListList;
    public ChatListGet(List<ChatList> chatListList) {
        this.chatListList = chatListList;
    }

    public List<UpdateMe> getLIST() {
        return LIST;
    }

    public void setLIST(List<UpdateMe> LIST) {
        this.LIST = LIST;
    }

    public List<ChatList> getChatListList() {
        return chatListList;
    }

    public void setChatListList(List<ChatList> chatListList) {
        this.chatListList = chatListList;
    }

}
