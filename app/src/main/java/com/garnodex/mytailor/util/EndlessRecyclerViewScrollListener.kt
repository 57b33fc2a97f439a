package com.garnodex.mytailor.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore once the list is scrolled near its end, and again only after the list has grown
 * since, or has shrunk because a failed load took its loading row out: then the next scroll asks
 * again. Setting previousTotalItemCount to the list size after the last page keeps it from asking
 * for more; resetState starts over from the first page.
 */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private val visibleThreshold = 5
    private var currentPage = 1
    private var loading = true
    var previousTotalItemCount = 0

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        if (loading && totalItemCount < previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
            return
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            currentPage++
            loading = true
            onLoadMore(currentPage, totalItemCount, view)
        }
    }

    fun resetState() {
        currentPage = 1
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
