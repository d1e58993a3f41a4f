/*
 * One match between two teams, with date, minute and status text.
 */
package com.brabenia.mubasher.models

data class MatchModel(
    val team1: TeamModel,
    val team2: TeamModel,
    val date: String,
    val minute: Int,
    val status: String
)
