// Stand-in for the MyTailor backend server (which can't be had): the in-memory records it keeps
// (tailors, customers, orders with measurements, addresses, messages, receipts).
package com.garnodex.mytailor.backend

class User(
    val id: String,
    var name: String,
    var email: String,
    var phone: String,
    var city: String,
    var password: String
) {
    var picture = ""
    var deviceToken = ""
    var deviceType = ""
    var language = "en"
    var notificationStatus = "1"
}

class Customer(val id: String, val userId: String) {
    var name = ""
    var mobile = ""
    var email = ""
    var address = ""
    var city = ""
    var picture = ""
    var gender = ""
    var billingAddress = ""
}

class Order(val id: String, val userId: String, var custId: String, var type: String, val createdDate: String) {
    var status = "0"
    var billingAddress = ""
    // Every part the app sent for this order (amount, advance_amount, delivery_date, measurements...).
    val fields = LinkedHashMap<String, String>()

    fun field(key: String) = fields[key] ?: ""
}

class InvoiceAddress(val id: String, val userId: String) {
    var shopName = ""
    var streetName = ""
    var landmark = ""
    var city = ""
    var state = ""
    var pincode = ""
}

class Store {
    private val counters = HashMap<String, Int>()

    val users = LinkedHashMap<String, User>()
    val customers = LinkedHashMap<String, Customer>()
    val orders = LinkedHashMap<String, Order>()
    val invoiceAddresses = LinkedHashMap<String, InvoiceAddress>()
    val contactMessages = ArrayList<Map<String, String>>()
    val purchases = ArrayList<Map<String, String>>()

    /** Ids are numeric strings, counted separately for each kind of record. */
    fun newId(kind: String): String {
        val id = (counters[kind] ?: 0) + 1
        counters[kind] = id
        return id.toString()
    }

    fun userByLogin(login: String): User? {
        val key = login.trim()
        if (key.isEmpty()) return null
        return users.values.firstOrNull { it.email.equals(key, true) || it.phone == key }
    }

    fun emailTaken(email: String, exceptId: String = "") =
        email.isNotBlank() && users.values.any { it.id != exceptId && it.email.equals(email.trim(), true) }

    fun phoneTaken(phone: String, exceptId: String = "") =
        phone.isNotBlank() && users.values.any { it.id != exceptId && it.phone == phone.trim() }

    fun customerOf(userId: String, custId: String?): Customer? =
        customers[custId ?: ""]?.takeIf { it.userId == userId }

    fun orderOf(userId: String, orderId: String?): Order? =
        orders[orderId ?: ""]?.takeIf { it.userId == userId }

    fun addressOf(userId: String, addressId: String?): InvoiceAddress? =
        invoiceAddresses[addressId ?: ""]?.takeIf { it.userId == userId }

    // Newest first, as the app's lists show them.
    fun customersOf(userId: String) = customers.values.filter { it.userId == userId }.reversed()

    fun ordersOf(userId: String) = orders.values.filter { it.userId == userId }.reversed()

    fun deleteCustomer(customer: Customer) {
        customers.remove(customer.id)
        orders.values.removeIf { it.custId == customer.id }
    }
}
