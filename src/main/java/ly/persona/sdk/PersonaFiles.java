/*
 * Manages the SDK's files under the app's external cache directory: popup offer, web, video and
 * native subdirectories that the getters create on demand, line writing, text reading, file URLs
 * for stored content, and recursive deletion used to clear them. The directory getters need
 * Sdk.getContext() to be set, and each call may create its directory as a side effect.
 */
package ly.persona.sdk;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public final class PersonaFiles {

    public static File getPopupOffersDir() {
        // mkdirs also creates the shared persona parent directory on first use.
        File res = new File(Sdk.getContext().getExternalCacheDir(),"/persona/popup_offers/");
        if (!res.exists()) res.mkdirs();

        return res;
    }

    public static String getFileUrl(File file) {
        // Prefixes the file scheme and two slashes to the absolute path, which itself starts with
        // a slash; a missing file gives null.
        return file.exists() ? ("file://"+ Uri.fromFile(file).getPath()) : null;
    }

    public static String getFileName(String url){
        // Keeps the text from the last slash on, slash included: a/b/c.zip gives /c.zip; with no
        // slash lastIndexOf returns -1 and substring throws.
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    public static boolean writeFreshLine(String line, File dir, String fileName)
    {
        // Overwrite is true, so any existing file is replaced by this single line.
        return writeLineToDir(line, dir, fileName, true);
    }

    public static boolean writeLineToDir(String line, File dir, String fileName, boolean overwrite)
    {
        final File file = new File(dir, fileName);
        if(!dir.exists()) dir.mkdirs();
        return appendLine(line, file, overwrite);
    }

    public static boolean appendLine(String line, File file, boolean overwrite)
    {
        if(file == null)
        {
            return false;
        }

        boolean exists = true;

        // With overwrite, the old file is deleted first so the append below starts from an empty
        // file.
        if(file.exists() && overwrite) file.delete();

        if(!file.exists()) {
            try {
                exists = file.createNewFile();
            } catch (Throwable t) {
                t.printStackTrace();
                exists = false;
            }
        }

        try {
            // The writer always opens in append mode; overwriting works only through the delete
            // above.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            try {
                writer.append(line);
                writer.newLine();
            } finally {
                writer.close();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            exists = false;
        }
        // False when creating or writing the file failed, true otherwise.
        return exists;
    }

    public static File getWebDir()
    {
        File res = new File(Sdk.getContext().getExternalCacheDir(),"/persona/web/");
        if (!res.exists()) res.mkdirs();
        return res;
    }

    public static File getVideoFile(String key) {
        final File res = new File(getVideosDir()+File.separator + key, key);
        if(!res.exists());
        return res;
    }

    public static String getIndexUrl(File dir) {
        File res = getIndexFile(dir);
        // Returns an empty string rather than null when index.html is absent.
        return res.exists() ? getFileUrl(res) : "";
    }

    public static Uri getVideoUri(String key) {
        final File file = getVideoFile(key);
        return Uri.fromFile(file);
    }

    public static File getVideosDir() {
        File res = new File(Sdk.getContext().getExternalCacheDir(),"/persona/videos/");
        if (!res.exists()) res.mkdirs();
        return res;
    }

    public static File getIndexFile(File dir)
    {
        return new File(dir, "index.html");
    }

    public static File getNativeDir() {
        File res = new File(Sdk.getContext().getExternalCacheDir(),"/persona/native/");
        if (!res.exists()) res.mkdirs();
        return res;
    }

    public static String readFileText(File file) {
        String res = "";
        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with newline characters and the result trimmed, so
                    // leading and trailing whitespace, including the final newline, is dropped.
                    res += line + "\n";
                }
            } finally {
                reader.close();
            }
            return res.trim();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // After a read failure this returns what was gathered so far, untrimmed, or the empty
        // string if the file could not be opened.
        return  res;
    }

    public static void clearCaches()
    {
        // Only the web and video directories are cleared here; popup offers and native files have
        // their own clear methods.
        deleteRecursive(getWebDir());
        deleteRecursive(getVideosDir());
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their directory, since a directory must be empty for delete
        // to succeed.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    public static void clearPopupOffers() {
        deleteRecursive(getPopupOffersDir());
    }

    public static void clearNativeFiles() {
        deleteRecursive(getNativeDir());
    }
}
