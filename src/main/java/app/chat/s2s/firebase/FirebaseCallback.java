/*
 * Reports an asynchronous outcome: a key string on success or an error text on failure.
 */
package app.chat.s2s.firebase;

public interface FirebaseCallback {
    void onSuccess(String key);

    void onFailure(String error);
}
