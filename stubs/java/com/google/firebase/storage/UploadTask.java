// Stand-in for Firebase Storage's upload: only the snapshot type that a finished putBytes task holds.
package com.google.firebase.storage;

public class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
