// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (Remote Config is not served; values are the defaults set by the app).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    long asLong();

    double asDouble();

    String asString();

    byte[] asByteArray();

    boolean asBoolean();

    int getSource();
}
