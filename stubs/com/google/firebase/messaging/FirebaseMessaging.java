// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase is not to be had here):
// the messaging entry point with the Firebase app (a) whose data-collection setting the files read.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public final p3.f_2 a;

    public FirebaseMessaging(p3.f_2 app) {
        this.a = app;
    }
}
