/*
 * Walks a folder tree depth-first and passes each file that is not a folder to a callback. It also
 * shares one file through a FileProvider, with a MIME type looked up from the file's extension.
 */
package com.solravo.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 功能：文件遍历与分享
 */
public class FileOperator {

    public interface IFileCallback {
        void onFile(File file);
    }

    /**
     * 遍历文件夹（含子文件夹）中的每个文件
     */
    public static void foreachFolder(File folder, IFileCallback callback) {
        // A null folder, a plain file and an unlistable folder all yield null children and end the
        // walk without calling back.
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                foreachFolder(child, callback);
            } else {
                callback.onFile(child);
            }
        }
    }

    /**
     * 通过 FileProvider（authority 为 applicationId + ".fileprovider"）分享文件
     */
    public static void shareFile(Activity activity, File file, String applicationId) {
        // FileProvider throws IllegalArgumentException if the file lies outside the paths declared
        // for that authority.
        Uri uri = FileProvider.getUriForFile(activity, applicationId + ".fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type == null ? "*/*" : type);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission of its
        // own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, file.getName()));
    }
}
