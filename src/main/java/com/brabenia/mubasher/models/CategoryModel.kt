/*
 * Serializable category with a poster image and its list of channels.
 */
package com.brabenia.mubasher.models

import java.io.Serializable

data class CategoryModel(
    val name: String,
    val poster: String,
    val channels: ArrayList<ChannelModel>
) : Serializable
