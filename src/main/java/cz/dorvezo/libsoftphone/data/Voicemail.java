package cz.dorvezo.libsoftphone.data;

/** Voicemail as the server reports it for an account. */
public final class Voicemail {
    /**
     * Not instantiable; holds only the nested record type.
     */
    private Voicemail() {
    }

    /** The message counts of one voicemail box. */
    public static final class Record {
        public final int newMessages;

        public Record(int newMessages) {
            this.newMessages = newMessages;
        }
    }
}
