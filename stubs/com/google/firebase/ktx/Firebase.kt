// Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx), which is not served here.
// The analytics and remote-config stand-ins hang their `Firebase.analytics` / `Firebase.remoteConfig` extensions on it.
package com.google.firebase.ktx

object Firebase
