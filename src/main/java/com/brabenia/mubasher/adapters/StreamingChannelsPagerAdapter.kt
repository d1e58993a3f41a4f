/*
 * Gives a view pager one page per category. Each page is titled with the category's name and shows
 * a StreamingChannelsFragment built from that category's channels.
 */
package com.brabenia.mubasher.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.brabenia.mubasher.fragments.StreamingChannelsFragment
import com.brabenia.mubasher.models.CategoryModel

class StreamingChannelsPagerAdapter : FragmentPagerAdapter {
    private var categories: Array<CategoryModel>

    /**
     * With this behavior only the visible page is resumed; neighbouring pages kept by the pager
     * stay merely started.
     */
    constructor(fm: FragmentManager, categories: Array<CategoryModel>) : super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        this.categories = categories
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }

    /**
     * The FragmentManager calls this only when it has no fragment for the position yet, so a new
     * instance each time is expected.
     */
    override fun getItem(position: Int): Fragment {
        return StreamingChannelsFragment.newInstance(categories[position].channels)
    }
}
