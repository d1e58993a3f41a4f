/*
 * On each Firebase instance-ID token refresh, sends the new token and a JSON description of the
 * device to a notification server as a form POST. The token is posted only when it differs from
 * the one already held in PushTokenStore. It is saved there only after the server answers with a
 * success status, so a failed upload is tried again on the next refresh.
 */
package com.brabenia.mubasher.notifications

import android.os.Build
import com.brabenia.mubasher.locale.PushTokenStore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    private lateinit var storage: PushTokenStore

    override fun onTokenRefresh() {
        // The store is created here, before registerToken reads it and before the async callback
        // writes to it.
        storage = PushTokenStore(applicationContext)
        registerToken(FirebaseInstanceId.getInstance().token)
    }

    private fun registerToken(token: String?) {
        token ?: return

        if (token == storage.getToken()) {
            return
        }

        val body = mapOf("token" to token, "device" to deviceInfo())
        val formBuilder = FormBody.Builder()
        body.forEach { key, value -> formBuilder.add(key, value) }
        val postBody = formBuilder.build()
        val request = Request.Builder()
            .url("https://live.example:8081/notifications/android/?platform=android")
            .post(postBody)
            .build()

        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // use closes the response whether or not the call succeeded.
                response.use { if (it.isSuccessful) storage.setToken(token) }
            }

            override fun onFailure(call: Call, ex: IOException) {
            }
        })

    }

    private fun deviceInfo(): String = JSONObject().apply {
        put("manufacturer", Build.MANUFACTURER)
        put("model", Build.MODEL)
        put("version", Build.VERSION.SDK_INT)
        put("versionRelease", Build.VERSION.RELEASE)
    }.toString()
}
