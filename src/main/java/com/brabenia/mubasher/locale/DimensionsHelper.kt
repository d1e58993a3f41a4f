/*
 * Works out how many columns of a given width in dp fit across the screen width.
 */
package com.brabenia.mubasher.locale

import android.content.Context

class DimensionsHelper {
    companion object {
        fun getColumnCount(context: Context?, columnWidth: Float): Int {
            // Returned unchanged when no context is given.
            var columns: Int = 4

            if (context != null){
                val displayMetrics = context.resources.displayMetrics
                val dpWidth = displayMetrics.widthPixels / displayMetrics.density
                // Adding 0.5 before truncating rounds to the nearest count: a 960 dp screen with
                // 200 dp columns gives 4.8 + 0.5 = 5.3, so 5 columns.
                columns = (dpWidth / columnWidth + 0.5).toInt()
            }

            return columns
        }
    }
}
