// Stand-in for Firebase Instance ID: no Firebase backend here, so the id request fails.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface InstanceIdResult {
    val id: String
    val token: String
}

class FirebaseInstanceId private constructor() {
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forException(java.io.IOException("SERVICE_NOT_AVAILABLE"))

    companion object {
        private val instance = FirebaseInstanceId()
        @JvmStatic fun getInstance() = instance
    }
}
