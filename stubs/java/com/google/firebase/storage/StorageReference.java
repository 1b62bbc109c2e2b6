// Stand-in for Firebase Storage's reference: putBytes writes the bytes to <app files dir>/storage/<path>,
// getDownloadUrl gives that file's file: URI (a failed task when nothing was uploaded there).
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    private File getFile() {
        return new File(new File(ActivityThread.currentApplication().getFilesDir(), "storage"), path);
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        File file = getFile();
        file.getParentFile().mkdirs();
        // Writes synchronously and returns an already finished Task, unlike Firebase, whose
        // putBytes returns an UploadTask that uploads in the background.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    public Task<Uri> getDownloadUrl() {
        File file = getFile();
        if (!file.isFile())
            return Tasks.forException(new FileNotFoundException("Nothing uploaded at " + path));
        return Tasks.forResult(Uri.fromFile(file));
    }
}
