// Stand-in for Firebase Remote Config's Kotlin extension (firebase-config-ktx, not served here).
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The receiver is not used; this always returns FirebaseRemoteConfig.getInstance().
 */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
