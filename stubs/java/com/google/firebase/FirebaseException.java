// Stand-in for Firebase's base exception: the error the phone verification callbacks receive.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
