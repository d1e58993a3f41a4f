/*
 * Saves and reads one push notification token in a private shared-preferences file. A single
 * editor is created in the constructor and reused by every setToken call.
 */
package com.brabenia.mubasher.locale

import android.content.Context
import android.content.SharedPreferences

class PushTokenStore {
    private val prefsName: String = "com.brabenia.mubasher"
    private val tokenKey: String = "PUSH_NOTIFICATION_TOKEN"
    private var preferences: SharedPreferences
    private var editor : SharedPreferences.Editor
    private var storageMode:Int = Context.MODE_PRIVATE

    constructor(context: Context){
        this.preferences = context.getSharedPreferences(prefsName, this.storageMode)
        this.editor = this.preferences.edit()
    }

    fun getToken():String{
        // Returns an empty string when no token has been saved yet.
        return this.preferences.getString(this.tokenKey, "")
    }

    fun setToken(token: String){
        this.editor.putString(this.tokenKey, token)
        // commit writes synchronously, blocking the calling thread until the token is stored.
        this.editor.commit()
    }
}
