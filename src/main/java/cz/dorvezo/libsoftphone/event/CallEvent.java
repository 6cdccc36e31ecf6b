package cz.dorvezo.libsoftphone.event;

import java.util.List;
import java.util.Map;

/** A call on one of the accounts: its stream and the remote users taking part. */
public class CallEvent {
    private final String mAccountId;
    private final Stream mStream;
    private final List<RemoteUser> mRemoteUsers;

    public CallEvent(String accountId, Map<String, String> streamAttributes, List<RemoteUser> remoteUsers) {
        mAccountId = accountId;
        // Stream keeps the given map itself, not a copy, so later changes to the map show through.
        mStream = new Stream(streamAttributes);
        mRemoteUsers = remoteUsers;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public Stream getStream() {
        return mStream;
    }

    /** @return the first remote user, or null when there is none */
    public RemoteUser getRemoteUser() {
        // Only the first party is returned; getRemoteUserCount() tells whether there are more.
        return mRemoteUsers.isEmpty() ? null : mRemoteUsers.get(0);
    }

    public int getRemoteUserCount() {
        return mRemoteUsers.size();
    }

    /** The media stream of the call and the attributes the engine gave it. */
    public static final class Stream {
        private final Map<String, String> mAttributes;

        private Stream(Map<String, String> attributes) {
            mAttributes = attributes;
        }

        /** @return the attribute's value, or null when it is not set */
        public String getAttribute(String name) {
            return mAttributes.get(name);
        }
    }
}
