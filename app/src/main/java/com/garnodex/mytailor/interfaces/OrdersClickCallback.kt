/*
 * Routes five per-order actions, such as marking delivered or generating a bill, by list position.
 */
package com.garnodex.mytailor.interfaces

//A callback to orders Interface
interface OrdersClickCallback {
    fun onItemClick(position: Int)
    fun onEditClick(position: Int)
    fun onDeliveredClick(position: Int)
    fun onGenerateBillClick(position: Int)
    fun onAmountInformationCLick(position: Int)
}
