/*
 * Team as it appears in a match, with its current score.
 */
package com.brabenia.mubasher.models

data class TeamModel(
    val name: String,
    val logo: String,
    val score: Int
)
