/*
 * Serializable channel record holding an id, name, icon and stream reference.
 */
package com.brabenia.mubasher.models

import java.io.Serializable

data class ChannelModel(
    val id: String,
    val name: String,
    val icon: String,
    val stream: String
) : Serializable
