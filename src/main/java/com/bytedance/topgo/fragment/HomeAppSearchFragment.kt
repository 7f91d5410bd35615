/*
 * Shows a search screen for lab apps. Typing in the search box asks the shared view model to
 * search, and an empty box falls back to a cached history list. When the view is created, the
 * fragment sets up the title bar, the text and editor-action listeners and the search-result
 * observer. It then loads the history from AppConfig on the IO dispatcher and shows or hides the
 * history views depending on whether the list came back non-empty. updateSearchState handles text
 * changes, showSearchResult new results; updateSearchState reads searchResults, null until the cache load
 * finishes.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.adapter.HomeAppSearchAdapter
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.viewmodel.HomeAppsViewModel
import com.google.gson.reflect.TypeToken
import com.volcengine.corplink.R
import com.volcengine.corplink.databinding.FragmentAppSearchBinding
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseFragment
import unnamed.StatusBarHelper
import unnamed.SdkUtils
import unnamed.AppConfig
import unnamed.HashUtils

/**
 * Lab app 搜索
 */
class HomeAppSearchFragment : BaseFragment() {
    private val logTag: String
    init {
        logTag = "HomeAppSearchFragment"
    }


    private lateinit var mBinding: FragmentAppSearchBinding
    /**
     * Scoped to the host activity through activityViewModels, so other fragments of the same
     * activity share this instance and its searchResult data.
     */
    val viewModel: HomeAppsViewModel by activityViewModels()
    private var searchAdapter: HomeAppSearchAdapter? = null
    /**
     * Backs the history list rvHistory. It is created eagerly so the cached list can be submitted
     * whenever the view exists.
     */
    private val resultAdapter = HomeAppSearchAdapter()
    /**
     * Cached history. It stays null until the cache load completes, so an empty search box before
     * then shows no history.
     */
    var searchResults: ArrayList<LabInfoBean>? = null


    /**
     * Plain key. onViewCreated hashes it into the key actually used with AppConfig.
     */
    val cacheKey = "app_list_search_cache"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent and without attaching; the fragment container attaches the
        // returned root.
        mBinding = FragmentAppSearchBinding.inflate(LayoutInflater.from(activity), null, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new search result is shown by showSearchResult.
        viewModel.searchResult.observe(viewLifecycleOwner) {
            showSearchResult(it)
        }
        val titleRoot = mBinding.layoutTitlebar.root
        val lp = titleRoot.layoutParams as ConstraintLayout.LayoutParams
        // Adds the status bar height as a top margin so the title bar starts below the status bar.
        lp.topMargin = StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)
        StatusBarHelper.setDarkStatusBar(this@HomeAppSearchFragment.requireActivity())
        mBinding.layoutTitlebar.title.text = getString(R.string.apps_search_title)
        mBinding.layoutTitlebar.ivBack.setOnClickListener {
            this@HomeAppSearchFragment.activity?.finish()
        }

        mBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateSearchState()
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
        })
        // Returning true marks every editor action as handled, whatever actionId is.
        mBinding.etSearch.setOnEditorActionListener { v, actionId, event ->
            viewModel.searchApp(mBinding.etSearch.text.toString())
            true
        }


        mBinding.rvHistory.adapter = resultAdapter

        // The hashed key is lowercased with Locale.ROOT so it stays the same under any device
        // locale.
        val md5CacheKey = HashUtils.getStringMd5(cacheKey).lowercase(Locale.ROOT)
        // Runs in the view lifecycle's scope on its main dispatcher. Only the cache read moves to
        // Dispatchers.IO, and the view updates below resume on the main dispatcher.
        viewLifecycleOwner.lifecycleScope.launch {

            searchResults = withContext(Dispatchers.IO) {
                AppConfig.getInstance().getObject<ArrayList<LabInfoBean>>(
                    md5CacheKey,
                    object : TypeToken<ArrayList<LabInfoBean>>() {}.type
                )
            }
            searchResults.toString()
            SdkUtils.bracketTag(logTag)
            // A non-empty history with an empty search box shows the history views and hides the
            // result views. Otherwise only the history views are hidden.
            if (!searchResults.isNullOrEmpty() && mBinding.etSearch.text.isEmpty()) {
                mBinding.tvHistoryLabel.visibility = View.VISIBLE
                mBinding.rvHistory.visibility = View.VISIBLE
                resultAdapter.submitList(searchResults!!)
                mBinding.rvSearchResult.visibility = View.GONE
                mBinding.layoutEmpty.root.visibility = View.GONE
                mBinding.tvResultLabel.visibility = View.GONE
            } else {
                mBinding.tvHistoryLabel.visibility = View.GONE
                mBinding.rvHistory.visibility = View.GONE
            }
        }
    }

    private fun updateSearchState() {
        // Non-empty text starts a search. Empty text hides every result view and restores the
        // history if one was loaded.
        if (mBinding.etSearch.text.isNotEmpty()) {
            //请求接口，获取搜索数据
            viewModel.searchApp(mBinding.etSearch.text.toString())
        } else {
            mBinding.rvSearchResult.visibility = View.GONE
            mBinding.layoutEmpty.root.visibility = View.GONE
            mBinding.tvResultLabel.visibility = View.GONE
            if (!searchResults.isNullOrEmpty()) {
                mBinding.tvHistoryLabel.visibility = View.VISIBLE
                mBinding.rvHistory.visibility = View.VISIBLE
                resultAdapter.submitList(searchResults!!)
            }
        }
    }

    /** Shows the answer to the search in the box; the recently opened list gives way to it. */
    private fun showSearchResult(result: List<LabInfoBean>?) {
        if (mBinding.etSearch.text.isEmpty()) {
            return
        }
        mBinding.tvHistoryLabel.visibility = View.GONE
        mBinding.rvHistory.visibility = View.GONE
        mBinding.tvResultLabel.visibility = View.VISIBLE
        if (result.isNullOrEmpty()) {
            mBinding.rvSearchResult.visibility = View.GONE
            mBinding.layoutEmpty.root.visibility = View.VISIBLE
            return
        }
        mBinding.layoutEmpty.root.visibility = View.GONE
        mBinding.rvSearchResult.visibility = View.VISIBLE
        val adapter = searchAdapter ?: HomeAppSearchAdapter().also {
            searchAdapter = it
        }
        if (mBinding.rvSearchResult.adapter !== adapter) {
            mBinding.rvSearchResult.adapter = adapter
        }
        adapter.submitList(result)
    }
}
