/*
 * One chat-list row for another user, holding picture links, a name, a time string, the last
 * message text, the user id and a view type, all defaulting to empty strings or 0. Rows sort
 * newest first through compareTo, which reads the time string as a long.
 */
package app.chat.s2s.dataModel;

import android.support.annotation.NonNull;

import java.util.Date;

//All data store in the user chat_list using this class
public class ChatList implements Comparable<ChatList> {

    String profile_pic_main = "";
    String name = "";
    String unix_time = "";
    String message = "";
    String uid = "";
    String profile_pic_main_thumbnail = "";

    int viewType = 0;

    public ChatList() {
    }

    public ChatList(String profile_pic_main, String profile_pic_main_thumbnail, String name, String unix_time, String message, String uid, int viewType) {
        this.profile_pic_main = profile_pic_main;
        this.profile_pic_main_thumbnail = profile_pic_main_thumbnail;
        this.name = name;
        this.unix_time = unix_time;
        this.message = message;
        this.uid = uid;
        this.viewType = viewType;
    }

    public String getProfile_pic_main_thumbnail() {
        return profile_pic_main_thumbnail;
    }

    public void setProfile_pic_main_thumbnail(String profile_pic_main_thumbnail) {
        this.profile_pic_main_thumbnail = profile_pic_main_thumbnail;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getuid() {
        return uid;
    }

    public void setuid(String uid) {
        this.uid = uid;
    }

    public String getProfile_pic_main() {
        return profile_pic_main;
    }

    public void setProfile_pic_main(String profile_pic_main) {
        this.profile_pic_main = profile_pic_main;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(String unix_time) {
        this.unix_time = unix_time;
    }

    /**
     * Reads and writes the field named message, so this getter and setter are not named after the
     * field they use.
     */
    public String getLast_message() {
        return message;
    }

    public void setLast_message(String message) {
        this.message = message;
    }

    /**
     * Compares the other row's time to this row's, which reverses natural order so later times
     * sort first. With this row at 2000 and the other at 1000, the result is -1 and this row comes
     * first. Both unix_time values must parse as long, and the empty-string default throws
     * NumberFormatException.
     */
    @Override
    public int compareTo(@NonNull ChatList objectToCompare) {
        return new Date(Long.parseLong(objectToCompare.unix_time)).compareTo(new Date(Long.parseLong(this.unix_time)));
    }
}
