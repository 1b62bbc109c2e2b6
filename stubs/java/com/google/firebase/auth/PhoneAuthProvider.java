// Stand-in for Firebase Auth's phone verification: a number of the form + and 8 to 15 digits gets a fresh
// random 6-digit code, "sent" by writing it to the log (tag PhoneAuthProvider, "SMS code <code> to <number>
// for verification <id>"), then onCodeSent on the main thread; any other number gets onVerificationFailed.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    // verification id -> {code, phone number}
    static final Map<String, String[]> sentCodes = new ConcurrentHashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseException("Invalid phone number: " + phoneNumber));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, new String[]{code, phoneNumber});
        Log.i(TAG, "SMS code " + code + " to " + phoneNumber + " for verification " + verificationId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
