/*
 * Parcelable holder for an IntentSender with an optional fill-in Intent and a flag mask/value
 * pair. It is made directly through the constructor or through IntentSenderRequestBuilder, which
 * starts from only the sender. writeToParcel and the Parcel constructor must read and write the
 * fields in the same order: sender, fill-in intent, flag values, flag mask. CREATOR rebuilds
 * instances from a parcel through that constructor.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentSenderRequest implements Parcelable {
    public final IntentSender mIntentSender;
    public final Intent mFillInIntent;
    public final int mFlagsValues;
    public final int mFlagsMask;

    /**
     * Required by Parcelable so the platform can recreate instances and typed arrays of this class
     * from a Parcel.
     */
    public static final Creator<IntentSenderRequest> CREATOR = new Creator<IntentSenderRequest>() {
        @Override
        public IntentSenderRequest createFromParcel(Parcel source) {
            return new IntentSenderRequest(source);
        }

        @Override
        public IntentSenderRequest[] newArray(int size) {
            return new IntentSenderRequest[size];
        }
    };

    public IntentSenderRequest(IntentSender intentSender, Intent fillInIntent,
                        int flagsValues, int flagsMask) {
        mIntentSender = intentSender;
        mFillInIntent = fillInIntent;
        mFlagsValues = flagsValues;
        mFlagsMask = flagsMask;
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping the two int reads would silently
     * exchange values and mask.
     */
    public IntentSenderRequest(Parcel in) {
        mIntentSender = (IntentSender) in.readParcelable(IntentSender.class.getClassLoader());
        mFillInIntent = (Intent) in.readParcelable(Intent.class.getClassLoader());
        mFlagsValues = in.readInt();
        mFlagsMask = in.readInt();
    }

    public Intent getFillInIntent() {
        return mFillInIntent;
    }

    public int getFlagsValues() {
        return mFlagsValues;
    }

    public int getFlagsMask() {
        return mFlagsMask;
    }

    public IntentSender getIntentSender() {
        return mIntentSender;
    }

    /**
     * Returns 0 because no file descriptors are written directly by this class.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mIntentSender, flags);
        dest.writeParcelable(mFillInIntent, flags);
        dest.writeInt(mFlagsValues);
        dest.writeInt(mFlagsMask);
    }

    /**
     * Builder used to construct a new {@link IntentSenderRequest}.
     */
    public static final class IntentSenderRequestBuilder {
        public IntentSender mIntentSender;
        public Intent mFillInIntent;
        public int mFlagsValues;
        public int mFlagsMask;

        /**
         * Only the sender is required; until the setters are called, the fill-in intent stays null
         * and both flag fields stay 0.
         */
        public IntentSenderRequestBuilder(IntentSender intentSender) {
            mIntentSender = intentSender;
        }

        /**
         * Builds {@link IntentSenderRequest} from the values set on this builder.
         *
         * @return a newly constructed IntentSenderRequest.
         */
        public IntentSenderRequest build() {
            return new IntentSenderRequest(mIntentSender, mFillInIntent, mFlagsValues, mFlagsMask);
        }

        public IntentSenderRequestBuilder setIntent(Intent fillInIntent) {
            mFillInIntent = fillInIntent;
            return this;
        }

        /**
         * Takes the mask first and the value second, the reverse of the constructor's parameter
         * order.
         */
        public IntentSenderRequestBuilder setFlags(int mask, int value) {
            mFlagsMask = mask;
            mFlagsValues = value;
            return this;
        }
    }
}
