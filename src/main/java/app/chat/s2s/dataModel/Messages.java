package app.chat.s2s.dataModel;

import java.util.List;

/**
 * Wraps one conversation's messages so SharedPreference.messages stores them as a JSON object.
 */
public class Messages {

    private List<Message> messages;

    public Messages(List<Message> messages) {
        this.messages = messages;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
