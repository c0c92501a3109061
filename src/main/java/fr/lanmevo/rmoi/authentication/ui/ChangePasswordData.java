/*
 * Immutable holder for a session token, a new password and a reset token, passed between screens
 * as a Parcelable.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ChangePasswordData implements Parcelable {
   public final String token;
   public final String password;
   public final String tokenReinit;

   public ChangePasswordData(String token, String password, String tokenReinit) {
      this.token = token;
      this.password = password;
      this.tokenReinit = tokenReinit;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof ChangePasswordData)) {
         return false;
      }
      ChangePasswordData other = (ChangePasswordData) obj;
      // Equality uses token and password only, the same two fields hashCode combines. Either may
      // be null.
      return (Objects.equals(token, other.token) && Objects.equals(password, other.password));
   }

   @Override
   public int hashCode() {
      // Combines the same two fields as equals; with both null the hash is 0.
      return Objects.hashCode(token) * 31 + Objects.hashCode(password);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Write order must match the private Parcel constructor, which reads the three strings back
      // in the same order; swapping either side would mix up the fields.
      dest.writeString(this.token);
      dest.writeString(this.password);
      dest.writeString(this.tokenReinit);
   }

   private ChangePasswordData(Parcel in) {
      this.token = in.readString();
      this.password = in.readString();
      this.tokenReinit = in.readString();
   }

   /**
    * Parcelable creator the platform uses to rebuild instances from a Parcel.
    */
   public static final Parcelable.Creator<ChangePasswordData> CREATOR = new Parcelable.Creator<ChangePasswordData>() {
      @Override
      public ChangePasswordData createFromParcel(Parcel source) {
         return new ChangePasswordData(source);
      }

      @Override
      public ChangePasswordData[] newArray(int size) {
         return new ChangePasswordData[size];
      }
   };
}
