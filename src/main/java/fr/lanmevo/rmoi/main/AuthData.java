/*
 * Parcelable value holding a login token and a tracker id, with the platform always set to
 * "android" by the public constructor. Equality and hash code cover all three fields. The parcel
 * is written and read in the same field order: token, trackerId, platform. CREATOR rebuilds
 * instances through the private parcel constructor.
 */
package fr.lanmevo.rmoi.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AuthData implements Parcelable {

    public final String token;
    public final String trackerId;
    public final String platform;

    public AuthData(String token, String trackerId) {
        this.token = token;
        this.trackerId = trackerId;
        // Fixed here rather than taken as a parameter, so every instance built in code reports the
        // same platform.
        this.platform = "android";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AuthData)) return false;
        AuthData auth = (AuthData) obj;
        // Null token or trackerId on this instance throws here, because equals is called on them
        // directly.
        return token.equals(auth.token) && trackerId.equals(auth.trackerId) && platform.equals(auth.platform);
    }

    @Override
    public int hashCode() {
        return Objects.hash(token, trackerId, platform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the private parcel constructor below, or fields come back swapped.
        dest.writeString(token);
        dest.writeString(trackerId);
        dest.writeString(platform);
    }

    /**
     * Only reached through CREATOR, which lets a platform read from the parcel replace the fixed
     * value.
     */
    private AuthData(Parcel source) {
        this.token = source.readString();
        this.trackerId = source.readString();
        this.platform = source.readString();
    }

    public static final Creator<AuthData> CREATOR = new Creator<AuthData>() {
        @Override
        public AuthData createFromParcel(Parcel source) {
            return new AuthData(source);
        }

        @Override
        public AuthData[] newArray(int size) {
            return new AuthData[size];
        }
    };
}
