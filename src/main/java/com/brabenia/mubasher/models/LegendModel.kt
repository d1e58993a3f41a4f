/*
 * League entry grouping a name and logo with its matches.
 */
package com.brabenia.mubasher.models

data class LegendModel(
    val name: String,
    val logo: String,
    val matches: ArrayList<MatchModel>
)
