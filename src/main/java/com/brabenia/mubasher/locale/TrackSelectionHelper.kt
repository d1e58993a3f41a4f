/*
 * Builds a single-choice dialog from one renderer's track groups and turns the pick into a
 * selection override on a shared DefaultTrackSelector. The groups are flattened into a list of
 * labels and a parallel list of (group, track) pairs. The click handler maps the picked position
 * back through that pair list. The selector's parameters are the only state: they are read to mark
 * the current choice and replaced on each pick. describe turns one Format into its label.
 */
package com.brabenia.mubasher.locale

import android.app.Activity
import android.app.AlertDialog
import com.brabenia.mubasher.R
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import java.util.Locale

/**
 * Lets the user pick one track of a renderer, or the automatic choice, and applies it to the shared
 * selector. The automatic choice adapts through adaptiveTrackSelectionFactory, which the selector was
 * built with, so a chosen track needs no factory of its own.
 */
class TrackSelectionHelper(
        private val selector: DefaultTrackSelector,
        adaptiveTrackSelectionFactory: AdaptiveTrackSelection.Factory
) {

    /**
     * Item 0 is the automatic choice; then every track of every group of the renderer, in order.
     * The renderer's current override shows as checked.
     */
    fun showSelectionDialog(activity: Activity, title: CharSequence, mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, rendererIndex: Int) {
        // The groups are read once and captured by the click handler, so the override is keyed to
        // the groups as they were when the dialog opened.
        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
        val labels = arrayListOf<String>(activity.getString(R.string.track_selection_auto))
        // Parallel to labels but without the automatic item: labels[i + 1] describes tracks[i].
        // For example, two tracks in one group give labels [auto, a, b] and tracks [(0,0), (0,1)].
        val tracks = arrayListOf<Pair<Int, Int>>()
        for (group in 0 until trackGroups.length) {
            for (track in 0 until trackGroups.get(group).length) {
                labels.add(describe(trackGroups.get(group).getFormat(track)))
                tracks.add(Pair(group, track))
            }
        }

        val override = selector.parameters.getSelectionOverride(rendererIndex, trackGroups)
        // Only the override's first track is looked up, and adding one skips the automatic item.
        // An override whose first track isn't listed gives -1 + 1 = 0, which checks the automatic
        // item.
        val checked = if (override == null) 0 else tracks.indexOf(Pair(override.groupIndex, override.tracks[0])) + 1

        AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels.toTypedArray(), checked) { dialog, which ->
                    val parameters = selector.buildUponParameters()
                    if (which == 0) {
                        // Dropping every override of this renderer leaves its choice to the
                        // selector.
                        parameters.clearSelectionOverrides(rendererIndex)
                    } else {
                        // Subtracting one undoes the offset of the automatic item, so position 2
                        // picks tracks[1].
                        val (group, track) = tracks[which - 1]
                        parameters.setSelectionOverride(rendererIndex, trackGroups,
                                DefaultTrackSelector.SelectionOverride(group, track))
                    }
                    // Only setting the built parameters makes the player select again; editing the
                    // builder alone changes nothing.
                    selector.setParameters(parameters)
                    dialog.dismiss()
                }
                .show()
    }

    /** Resolution for video; language and channels for audio; the bitrate where it is known. */
    private fun describe(format: Format): String {
        val parts = arrayListOf<String>()
        // Both sizes must be known, so a format with no width or height, such as an audio track,
        // gets no resolution.
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            parts.add("${format.width}×${format.height}")
        }
        // The language is shown by name in the default locale, so the same track reads differently
        // under another locale.
        format.language?.let { parts.add(Locale.forLanguageTag(it).displayLanguage) }
        if (format.channelCount != Format.NO_VALUE) {
            parts.add("${format.channelCount}ch")
        }
        if (format.bitrate != Format.NO_VALUE) {
            // Integer division truncates: 2499999 bits per second shows as 2499 kbps.
            parts.add("${format.bitrate / 1000} kbps")
        }
        // Parts keep a fixed order, giving for example "1280×720, 2500 kbps". With nothing known,
        // the label falls back to the format's id.
        return if (parts.isEmpty()) format.id.toString() else parts.joinToString(", ")
    }
}
