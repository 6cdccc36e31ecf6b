package cz.dorvezo.libsoftphone.internal.contacts.labels;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The labels of one kind of contact data (phone, email, ...): the persistable label names, the
 * platform type each stands for, and how to show them.
 */
public interface ContactLabelDataSource {
    /**
     * fromPersistableLabel walks this list in order and takes the first mapping whose label is
     * equal, so labels should not repeat.
     */
    @NonNull
    List<TypeMapping> getTypeMappings();

    /** The platform's own text for the type. */
    String localizeInAndroid(@NonNull Resources resources, int androidType);

    /** Prefix of the app's string resources that override the texts of this kind's labels. */
    @NonNull
    String getResourcePrefix();

    /** A persistable label name, its platform type and the name of the platform's string for it. */
    final class TypeMapping {
        /**
         * Matched case-sensitively against stored labels, but lower-cased in Locale.ROOT to name
         * the app's string resource.
         */
        public final String persistableLabel;
        public final int androidType;
        /**
         * May be null; localize then skips the platform string and asks localizeInAndroid.
         */
        public final String androidResourceName;

        /**
         * Nothing is checked: a field left unset in the builder stays null, or 0 for the type.
         */
        private TypeMapping(Builder builder) {
            persistableLabel = builder.mPersistableLabel;
            androidType = builder.mAndroidType;
            androidResourceName = builder.mAndroidResourceName;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String mPersistableLabel;
            private int mAndroidType;
            private String mAndroidResourceName;

            public Builder persistableLabel(String persistableLabel) {
                mPersistableLabel = persistableLabel;
                return this;
            }

            public Builder androidType(int androidType) {
                mAndroidType = androidType;
                return this;
            }

            /** Optional: without it the platform text comes from localizeInAndroid. */
            public Builder androidResourceName(String androidResourceName) {
                mAndroidResourceName = androidResourceName;
                return this;
            }

            public TypeMapping build() {
                return new TypeMapping(this);
            }
        }
    }
}
