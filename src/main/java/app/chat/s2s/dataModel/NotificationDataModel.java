package app.chat.s2s.dataModel;

/**
 * A push's data as Gson reads it: type 1 and 2 are chat messages, anything else a plain
 * notification; viewType as in Message.
 */
public class NotificationDataModel {

    private String uid;
    private String name;
    private String message;
    // Time in ms as text
    private String unix_time;
    private int viewType;
    private int type;
    private String country;

    public String getuid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getUnix_time() {
        return unix_time;
    }

    public int getViewType() {
        return viewType;
    }

    public int getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }
}
