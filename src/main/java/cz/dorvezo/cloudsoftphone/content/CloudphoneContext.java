package cz.dorvezo.cloudsoftphone.content;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The settings of the cloud softphone. The provisioning files live beside the provisioning that
 * makes the app provisioned (CloudphoneApplication.getProvisioningFile()).
 */
public class CloudphoneContext extends SoftphoneGuiContext {
    /**
     * SHA-256 of the secret that release builds carry. The release pipeline sets it; a build made
     * without it matches no secret and is a test build.
     */
    private static final byte[] RELEASE_SECRET_SHA256 = new byte[32];

    /** The code the provisioning was fetched with; one ending in "*" marks test provisioning. */
    public final Key<String> provCode = new Key<>("provCode", "");

    public static CloudphoneContext instance() {
        // Null before create() runs. Throws ClassCastException if the single GuiContext is not a
        // CloudphoneContext.
        return (CloudphoneContext) GuiContext.instance();
    }

    /** Called by the native core when the application creates its context. */
    @JNI
    private static CloudphoneContext create() {
        // The GuiContext constructor registers the new object, so instance() returns it from here
        // on.
        return new CloudphoneContext();
    }

    public static void setExternalProvisioning(Xml provisioning) {
        // Null provisioning deletes the provisioning file.
        store(CloudphoneApplication.instance().getProvisioningFile(), provisioning);
    }

    public static void setGlobalExternalProvisioning(Xml globalProvisioning) {
        // Stored beside the provisioning file; null deletes it.
        store(dataFile("global_provisioning.xml"), globalProvisioning);
    }

    /** Where the theme of the provisioning is downloaded to. */
    public static File getDownloadedThemeZip() {
        return dataFile("theme.zip");
    }

    /** Outgoing call handling back to its defaults. */
    public void resetOutgoingCallHandling() {
        // Setting null removes each stored value so the key reads its default. Subscribers are
        // told only for keys that actually change.
        catchNewNativeOutgoingCall.set(null);
        catchNewNativeOutgoingCallAction.set(null);
        outgoingCallBehavior.set(null);
    }

    public static boolean releaseSecretMatches(String secret) {
        // A missing secret never matches.
        if (secret == null) return false;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            // Compares the full 32-byte digests.
            return MessageDigest.isEqual(digest, RELEASE_SECRET_SHA256);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** @return the secret the build carries in its manifest meta-data "releaseSecret", or null */
    public static String getReleaseSecret() {
        return CloudphoneApplication.instance().getMetaData().getString("releaseSecret");
    }

    private static File dataFile(String name) {
        // Every data file shares the provisioning file's directory, for example
        // global_provisioning.xml and theme.zip.
        return new File(CloudphoneApplication.instance().getProvisioningFile().getParentFile(), name);
    }

    /** Writes the XML to the file; no XML removes the file. */
    private static void store(File file, Xml xml) {
        if (xml == null) {
            // The result is ignored; a missing file already counts as removed.
            file.delete();
            return;
        }
        // Creates the directory on first use. If that fails, opening the stream below throws
        // instead.
        file.getParentFile().mkdirs();
        // Truncates and overwrites any existing file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write failures are unchecked, so callers see them as IllegalStateException.
            throw new IllegalStateException("Cannot store " + file, e);
        }
    }
}
