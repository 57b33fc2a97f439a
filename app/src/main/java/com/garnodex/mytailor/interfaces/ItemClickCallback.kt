package com.garnodex.mytailor.interfaces

//A callback to notify item click events
interface ItemClickCallback {
    /**
     * A single click event that carries only the item position.
     */
    fun onItemClick(position: Int)
}
