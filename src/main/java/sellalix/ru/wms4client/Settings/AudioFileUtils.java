/*
 * Copies an audio file picked through a content URI into the current profile's sounds folder under
 * the app's external files directory, and returns the new absolute path or null. Any previous
 * sound at oldPath is first moved to a temporary name. It is then deleted or put back, depending
 * on whether the new file exists at the end. getFileName, splitFileName and copy serve that copy.
 * renameDirIfExist renames a profile folder and rewrites both sound paths stored in AppData so
 * that they point into the renamed folder.
 */
package sellalix.ru.wms4client.Settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;

public class AudioFileUtils {

    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    public static String copyToFilesDir(Context context, Uri uri, String oldPath) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the source cannot be opened, null is returned before anything on disk is touched.
        if (inputStream == null) return null;
        String filename = new File(getFileName(context, uri)).getName();
        FileOutputStream fileOutputStream = null;

        File oldFile = null;
        File file = null;
        try {
            // The target folder is external files dir + profileDirectory + "/" + profile name +
            // "/sounds"; if it is missing and cannot be created, null is returned.
            File directory = new File(context.getExternalFilesDir(null).getAbsolutePath() + AppData.mResources.getString(R.string.profileDirectory) + "/" + AppData.profile_name + "/sounds");
            if (!directory.exists()) {
                boolean result = directory.mkdirs();
                if (result == false) {
                    return null;
                }
            }
            // An existing old file is renamed to "tmp1000001" in its own folder, so a new file can
            // take its name while the old one can still be restored; from here on, oldFile points
            // at that temporary file.
            oldFile = new File(oldPath);
            if (oldFile.exists()) {
                file = new File(oldFile.getParent(),"tmp1000001");
                oldFile.renameTo(file);
                oldFile = file;
            }
            file = new File(directory, filename);
            // A name already in use gets "(1)" before the extension, e.g. beep.wav becomes
            // beep(1).wav.
            if (file.exists()) {
                String[] nameParts = splitFileName(filename);
                file = new File(directory,nameParts[0] + "(1)" + nameParts[1]);
            }
            file.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (file.exists()) {
            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null && fileOutputStream != null) {
            try {
                copy(inputStream, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream!= null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The outcome depends only on whether the new file exists. createNewFile ran before the
        // copy, so an existing file returns its path and the temporary old file is deleted.
        // Otherwise the temporary file is renamed back to oldPath and null is returned.
        if (file.exists()) {
            if (oldFile.exists()) { oldFile.delete(); }
            return file.getAbsolutePath();
        } else {
            if (oldFile.exists()) { oldFile.renameTo(new File(oldPath)); }
            return null;
        }
    }

    /**
     * Prefers the DISPLAY_NAME column for content URIs. For other schemes, or when the query gives
     * nothing, it takes the URI path after its last separator, e.g. "/a/b/beep.wav" gives
     * "beep.wav".
     */
    private static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Splits at the last dot and keeps the dot with the extension: "a.b.wav" gives ["a.b",
     * ".wav"], and "beep" gives ["beep", ""].
     */
    private static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        int i = fileName.lastIndexOf(".");

        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }
        return new String[]{name, extension};
    }

    /**
     * Moves up to 4096 bytes per read until read returns -1; neither stream is closed here, the
     * caller closes both.
     */
    private static void copy(InputStream source, OutputStream target) throws IOException {
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        int n;
        while (EOF != (n = source.read(buf))) {
            target.write(buf, 0, n);
        }
    }

    /**
     * Проверяем наличе папки - если файл существует, то его переименовываем,
     * иначе - ничего не делаем и выходим из метода без сохранения в АппДата переменных
     */
    public void renameDirIfExist(Context context, String oldName, String newName) {
        // Both folder paths are built as in copyToFilesDir, with the profile name as the last
        // segment.
        File directory = new File(context.getExternalFilesDir(null).getAbsolutePath() + AppData.mResources.getString(R.string.profileDirectory) + "/" + oldName);
        if (directory.exists()) {
            File newDirectory = new File(context.getExternalFilesDir(null).getAbsolutePath() + AppData.mResources.getString(R.string.profileDirectory) + "/" + newName);
            directory.renameTo(newDirectory);

            // The third segment from the end is taken as the profile name.
            // "/x/old/sounds/beep.wav" splits into five parts, index 2 becomes newName, and
            // "/x/new/sounds/beep.wav" is stored and persisted. Paths of three parts or fewer stay
            // unchanged, and the enter sound path below follows the same rule.
            String[] soundPathParts = AppData.mPathSound.split("/");
            if (soundPathParts.length > 3) {
                soundPathParts[soundPathParts.length - 3] = newName;
                AppData.mPathSound = String.join("/", soundPathParts);
                AppData.editPref("mPathSound", AppData.mPathSound);
            }

            String[] soundEnterPathParts = AppData.mPathEnterSound.split("/");
            if (soundEnterPathParts.length > 3) {
                soundEnterPathParts[soundEnterPathParts.length - 3] = newName;
                AppData.mPathEnterSound = String.join("/", soundEnterPathParts);
                AppData.editPref("mPathEnterSound", AppData.mPathEnterSound);
            }
        }
    }
}
