package cz.dorvezo.data;

/** A ringtone: a Uri, or the path of a sound file. */
public class RingtoneItem {
    /**
     * Either an android.net.Uri or a String path; callers must check which with instanceof.
     */
    private final Object mResource;

    public RingtoneItem(Object resource) {
        mResource = resource;
    }

    public Object getResource() {
        return mResource;
    }
}
