/*
 * Fetches all channel categories from a streaming server, then shows them as tabs over a pager of
 * channel grids, with a background poster for the selected tab. The screen switches between four
 * states (loading, content, empty and no-internet) by toggling view visibility. loadChannels shows
 * loading first, and the network callback picks the final state on the UI thread. Both retry
 * buttons rerun the same load. categoriesData is filled by the response callback and must be set
 * before setupCategoryTabs runs.
 */
package com.brabenia.mubasher.fragments

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.core.view.ViewCompat
import com.brabenia.mubasher.R
import com.brabenia.mubasher.adapters.StreamingChannelsPagerAdapter
import com.brabenia.mubasher.models.CategoryModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class StreamingFragment : Fragment() {

    /**
     * Assigned only by the response callback; reading it earlier throws, so tab setup happens only
     * after a successful parse.
     */
    lateinit var categoriesData: Array<CategoryModel>

    companion object {
        fun newInstance(): StreamingFragment {
            return StreamingFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_streaming, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request is asynchronous, and its results are posted back to the UI thread, so
        // configureChildViews below still runs before any result is shown.
        loadChannels()
        view.findViewById<Button>(R.id.empty_view_recheck)?.setOnClickListener {
            loadChannels()
        }
        view.findViewById<Button>(R.id.no_internet_view_reconnect)?.setOnClickListener {
            loadChannels()
        }
        configureChildViews()
    }

    private fun setupCategoryTabs() {

        // One page per category; childFragmentManager nests the page fragments inside this
        // fragment.
        view?.findViewById<ViewPager>(R.id.channels_view_pager)?.adapter =
            StreamingChannelsPagerAdapter(childFragmentManager, categoriesData)

        // Linking the tab layout to the pager builds the tabs from the adapter's pages, so tab
        // positions match category indices.
        view?.findViewById<TabLayout>(R.id.categories_tab_layout)
            ?.setupWithViewPager(view?.findViewById<ViewPager>(R.id.channels_view_pager))

        // The first tab starts selected and the listener below fires only on later changes, so the
        // first poster is loaded here; first() would throw on an empty array, which onResponse
        // never passes on.
        val category = categoriesData.first()
        Picasso.with(context).load(category.poster)
                .into(view?.findViewById<ImageView>(R.id.channelBackgroundImage))

        view?.findViewById<TabLayout>(R.id.categories_tab_layout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // tab.position indexes categoriesData directly, relying on one tab per category in
                // the same order; any exception is caught and the previous background stays.
                try {
                    val category = categoriesData[tab.position]
                    Picasso.with(context).load(category.poster)
                            .into(view?.findViewById<ImageView>(R.id.channelBackgroundImage))
                } catch (exception: Exception) {
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    private fun loadChannels() {
        // Every other state is hidden and the spinner shown before enqueueing, so the screen stays
        // in loading until a callback replaces it.
        val request =
            Request.Builder().url("https://live.streaming.example:8081/channel/all/?platform=android").build()
        val client = OkHttpClient()
        hideEmptyView()
        hideNoInternetView()
        hideContent()
        showLoading()
        // OkHttp runs these callbacks on a background thread, so every view change is posted with
        // runOnUiThread; when the fragment is detached, activity is null and the update is
        // skipped.
        client.newCall(request).enqueue(object : Callback {
            // Transport failures such as no connection or a timeout lead to the no-internet view
            // with its reconnect button.
            override fun onFailure(call: Call?, e: IOException?) {
                //error
                activity?.runOnUiThread {
                    hideEmptyView()
                    hideContent()
                    hideLoading()
                    showNoInternetView()
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                try {
                    // The body is parsed whatever the HTTP status; a null response or body gives
                    // null json, which Gson turns into null, so a later step throws and the catch
                    // below runs.
                    val json = response?.body()?.string()
                    val gson = GsonBuilder().create()
                    categoriesData =
                        gson.fromJson(json, Array<CategoryModel>::class.java)
                    // An empty array is a valid reply with nothing to show, so the empty view with
                    // its recheck button appears and setupCategoryTabs is never reached.
                    if (categoriesData.isEmpty()) {
                        activity?.runOnUiThread {
                            hideNoInternetView()
                            hideContent()
                            hideLoading()
                            showEmptyView()
                        }
                        return
                    }
                    activity?.runOnUiThread {
                        hideNoInternetView()
                        hideLoading()
                        hideEmptyView()
                        showContent()
                        setupCategoryTabs()
                    }
                } catch (error: Throwable) {
                    activity?.runOnUiThread {
                        hideContent()
                        hideLoading()
                        hideNoInternetView()
                        showEmptyView()
                        val alertDialog: AlertDialog =
                            AlertDialog.Builder(context).create()
                        alertDialog.setTitle(getString(R.string.connection_status))
                        alertDialog.setMessage(getString(R.string.connection_issue_backend))
                        alertDialog.setButton(
                            AlertDialog.BUTTON_NEGATIVE,
                            getString(R.string.close),
                            AlertDismissListener(alertDialog)
                        )
                        alertDialog.show()
                    }
                }
            }
        })
    }

    /**
     * The hide helpers use INVISIBLE, so hidden views keep their place in the layout; each is
     * null-safe and does nothing once the view is destroyed.
     */
    private fun hideContent() {
        view?.findViewById<TabLayout>(R.id.categories_tab_layout)?.visibility = View.INVISIBLE
        view?.findViewById<ViewPager>(R.id.channels_view_pager)?.visibility = View.INVISIBLE
    }

    private fun hideEmptyView() {
        view?.findViewById<RelativeLayout>(R.id.empty_view)?.visibility = View.INVISIBLE
    }

    private fun hideLoading() {
        view?.findViewById<ProgressBar>(R.id.loading_view)?.visibility = View.INVISIBLE
    }

    private fun hideNoInternetView() {
        view?.findViewById<RelativeLayout>(R.id.no_internet_view)?.visibility = View.INVISIBLE
    }

    private fun configureChildViews() {
        // Called from onViewCreated, when view is set, so both lookups find their targets.
        ViewCompat.setLayerType(view?.findViewById<ViewPager>(R.id.channels_view_pager), View.LAYER_TYPE_SOFTWARE, null)
        ViewCompat.setLayerType(view?.findViewById<TabLayout>(R.id.categories_tab_layout), View.LAYER_TYPE_SOFTWARE, null)
    }

    private fun showContent() {
        view?.findViewById<TabLayout>(R.id.categories_tab_layout)?.visibility = View.VISIBLE
        view?.findViewById<ViewPager>(R.id.channels_view_pager)?.visibility = View.VISIBLE
    }

    private fun showEmptyView() {
        view?.findViewById<RelativeLayout>(R.id.empty_view)?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        val progressBar = view?.findViewById<ProgressBar>(R.id.loading_view)
        progressBar?.visibility = View.VISIBLE
        progressBar?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
    }

    private fun showNoInternetView() {
        view?.findViewById<RelativeLayout>(R.id.no_internet_view)?.visibility = View.VISIBLE
    }
}
