/*
 * Shows the streaming fragment inside the activity's frame container, after switching that
 * container to software rendering.
 */
package com.brabenia.mubasher

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import com.brabenia.mubasher.fragments.StreamingFragment

class MainActivity : BaseActivity() {

    /**
     * Runs after setContentView, because the container has to be inflated before findViewById can
     * find it; the software layer makes the container draw without hardware acceleration.
     */
    private fun setFrameLayerType() {
        ViewCompat.setLayerType(findViewById<FrameLayout>(ViewIds.frame_container), View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setFrameLayerType()

        supportFragmentManager.beginTransaction().apply {
            add(R.id.frame_container, StreamingFragment.newInstance())
            commit()
        }
    }
}
