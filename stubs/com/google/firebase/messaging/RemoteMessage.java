/* Stand-in for Firebase Cloud Messaging's message (Google's service is not here): the data map a push carries. */
package com.google.firebase.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage implements Parcelable {
    public final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Returns the constructor's map itself; the Firebase class builds its map from the message's
     * bundle.
     */
    public Map<String, String> getData() {
        return data;
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            Map<String, String> data = new HashMap<>();
            in.readMap(data, String.class.getClassLoader());
            return new RemoteMessage(data);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(data);
    }
}
