/* Stand-in for Firebase Realtime Database's @NotNull annotation. */
package com.google.firebase.database.annotations;

public @interface NotNull {
}
