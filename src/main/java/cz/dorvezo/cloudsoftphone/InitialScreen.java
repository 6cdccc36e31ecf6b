package cz.dorvezo.cloudsoftphone;

import cz.dorvezo.ali.Xml;

/** What the app shows and checks before it is provisioned, from assets/initialScreen.xml. */
public class InitialScreen {
    /** Whether the device's integrity is checked before the app runs. */
    public final boolean detectJailbreak;

    public InitialScreen(Xml xml) {
        String detect = xml.getString("detectJailbreak");
        // Accepts "1" or "true" in any case. A missing element or any other text means false.
        detectJailbreak = "1".equals(detect) || "true".equalsIgnoreCase(detect);
    }
}
