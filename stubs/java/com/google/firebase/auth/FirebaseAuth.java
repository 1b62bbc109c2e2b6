// Stand-in for Firebase Auth: signs in with a phone credential that carries the code sent for its
// verification id; the uid is derived from the number, so it is the same every time. The signed-in user
// is kept in memory only (a fresh process has none).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = credential.verificationId == null ? null : PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sent == null || !sent[0].equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
        }
        String uid = UUID.nameUUIDFromBytes(sent[1].getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, sent[1]);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
