package com.garnodex.mytailor.interfaces

//A callback to customers Interface
interface CustomersClickCallback {
    /**
     * Both events carry the same position argument and differ only by method.
     */
    fun onItemClick(position: Int)
    fun onDeleteClick(position: Int)
}
