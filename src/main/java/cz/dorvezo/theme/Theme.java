package cz.dorvezo.theme;

import cz.dorvezo.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** The theme the provisioning brought: files in the application's theme folder. */
public final class Theme {
    private static Theme sInstance;

    private File mPath;

    private Theme() {
        // The constructor reads the folder, so instance() hands out a ready theme.
        reload();
    }

    /**
     * Synchronized, so threads racing here create only one theme.
     */
    public static synchronized Theme instance() {
        if (sInstance == null) sInstance = new Theme();
        return sInstance;
    }

    /**
     * @param folder a folder of the theme, or null for its top
     * @return the theme's file folder/name.ext, or null when the theme has none
     */
    public InputStream open(String folder, String name, String ext) {
        // With no theme folder every open gives null.
        if (mPath == null) return null;
        File dir = folder == null ? mPath : new File(mPath, folder);
        try {
            // The caller closes the stream.
            return new FileInputStream(new File(dir, name + "." + ext));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Takes up the theme folder again, e.g. after a new theme was unpacked into it. */
    public void reload() {
        File path = Application.instance().getThemePath();
        // A missing path, or one that is a plain file, counts as no theme.
        mPath = path != null && path.isDirectory() ? path : null;
    }
}
