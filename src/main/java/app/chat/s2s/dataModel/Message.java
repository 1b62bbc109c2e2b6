package app.chat.s2s.dataModel;

/**
 * One chat message, read by Gson from a push's data or built by the chat screen. viewType: 1 text
 * sent, 2 text received, 3 other, 4 image sent, 5 image received (the message is then the
 * picture's URL). status of a sent message: 1 sent, 2 failed, 3 sending.
 */
public class Message {

    private String uid;
    private String name;
    private String message;
    // Time in ms as text, as the push carries it
    private String unix_time;
    private int viewType;
    private int status;

    public Message(String uid, String name, String message, String unix_time, int viewType, int status) {
        this.uid = uid;
        this.name = name;
        this.message = message;
        this.unix_time = unix_time;
        this.viewType = viewType;
        this.status = status;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
