package com.garnodex.mytailor.fragments

import com.garnodex.mytailor.common.BaseFragment
import io.reactivex.disposables.Disposable

// The Java-style accessors that the fragments call on BaseFragment's properties.

fun BaseFragment.getMContext() = mContext

fun BaseFragment.getUserId() = userId

fun BaseFragment.setDisposable(disposable: Disposable?) {
    this.disposable = disposable
}
