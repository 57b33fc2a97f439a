// Stand-in for the MyTailor backend server (which can't be had): the app's endpoints, one method
// each, working on the in-memory Store and answering in the JSON shapes the app's models read.
package com.garnodex.mytailor.backend

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class Api(private val store: Store, private val filesDir: File, private val server: BackendServer) {

    companion object {
        const val PAGE_SIZE = 10
        const val PANT_SHIRT = "pant_shirt"
        private val ORDER_ENDPOINTS = mapOf(
            "add_customer" to PANT_SHIRT,
            "add_blouse" to "blouse",
            "add_dress_kurti" to "dress_kurti",
            "add_gown" to "gown",
            "add_chaniya_choli" to "chaniya_choli"
        )
        private val LIST_ENDPOINTS = setOf(
            "get_all_customer", "get_all_new_order", "order_summary",
            "get_customer_address", "update_customer_address", "get_invoice_address"
        )
        // Parts of an order request that belong to the customer or the call, not to the order.
        private val NON_ORDER_KEYS = setOf(
            "user_id", "order_id", "cust_id", "cust_name", "cust_address", "cust_email", "cust_mobile",
            "cust_city", "cust_profile", "order_type", "status", "created_date"
        )
        // Every key of the app's CustomerMeasurement; sent as "" when the order has none.
        private val MEASUREMENT_KEYS = ("amount advance_amount delivery_date cloth_type comment qty pant_qty shirt_qty " +
            "cut_belt long_belt side_pocket side_cross_pocket without_plit plit back_pocket watch_pocket out_seam " +
            "in_seam crotch_rise_inch leg_opening chest_front hips_front waistcoat_length shirt_length sleeve_length " +
            "sleeves_length sleeves_round shoulders shoulder shoulder_full_length front_neck_depth back_neck_depth " +
            "back_neak_depth blouse_length sleeve armhole arm_hole around_bust neak_to_shoulder upper_waist " +
            "around_armholes around_arms waist_to_ankle_length full_body_height dress_length neckline upper_bust " +
            "chest_bust hip hips stomach thigh knee calf ankle_hem gown_length upper_chest chest waist overarm neck " +
            "bicep wrist").split(" ")
        // The app writes some values under one name and reads them under the other.
        private val ALIASES = listOf(
            "shoulders" to "shoulder", "hips" to "hip", "sleeve_length" to "sleeves_length",
            "back_neck_depth" to "back_neak_depth", "armhole" to "arm_hole"
        )
        private val LANGUAGES = setOf("en", "hi", "gu")
    }

    fun handle(name: String, req: Request): Map<String, Any?>? {
        val answer = synchronized(store) {
            ORDER_ENDPOINTS[name]?.let { return@synchronized saveOrder(req, it) }
            when (name) {
                "user_login" -> login(req)
                "social_login" -> socialLogin(req)
                "register_add" -> register(req)
                "forgetPassword" -> forgotPassword(req)
                "edit_profile" -> editProfile(req)
                "ResetPasswsord" -> changePassword(req)
                "logout" -> logout(req)
                "change_language" -> changeLanguage(req)
                "set_push_notification" -> setPushNotification(req)
                "get_all_customer" -> customers(req)
                "delete_customer" -> deleteCustomer(req)
                "get_all_new_order" -> customerOrders(req)
                "all_new_order" -> allOrders(req)
                "order_summary" -> orderSummary(req)
                "get_new_order_details" -> orderDetails(req)
                "change_order_status" -> changeOrderStatus(req)
                "dashboard" -> dashboard(req)
                "get_customer_address" -> customerAddress(req)
                "update_customer_address" -> updateCustomerAddress(req)
                "get_invoice_address" -> invoiceAddresses(req)
                "add_invoice_address", "edit_invoice_address" -> saveInvoiceAddress(req, name == "edit_invoice_address")
                "delete_invoice_address" -> deleteInvoiceAddress(req)
                "get_invoice" -> invoice(req)
                "order_purchase" -> orderPurchase(req)
                "contact_us" -> contactUs(req)
                "get_cms_page" -> cmsPage(req)
                "get_version" -> linkedMapOf(
                    "status" to "success", "ResponseMessage" to "Version found",
                    "version" to server.appVersion, "force_update" to server.forceUpdate
                )
                else -> return null
            }
        }
        // A failure carries data of the type the app's model expects: a list or an object.
        val reply = LinkedHashMap(answer)
        if (reply.containsKey("data") && reply["data"] == null) {
            reply["data"] = if (name in LIST_ENDPOINTS) emptyList<Any>() else emptyMap<String, Any>()
        }
        return reply
    }

    // ---- envelopes and helpers

    private fun ok(message: String, data: Any? = null, totalPage: Int = 0): MutableMap<String, Any?> =
        linkedMapOf("status" to "success", "ResponseMessage" to message, "data" to data, "total_page" to totalPage)

    private fun fail(message: String): MutableMap<String, Any?> =
        linkedMapOf("status" to "fail", "ResponseMessage" to message, "data" to null, "total_page" to 0)

    private fun user(req: Request, key: String = "user_id"): User? = store.users[req[key]]

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun money(value: Double): String = String.format(Locale.US, "%.2f", value)

    private fun amount(text: String): Double = text.trim().toDoubleOrNull() ?: 0.0

    private fun totalPages(count: Int) = (count + PAGE_SIZE - 1) / PAGE_SIZE

    private fun <T> page(list: List<T>, req: Request): List<T> {
        val page = maxOf(1, req["page"].toIntOrNull() ?: 1)
        return list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
    }

    private fun matches(customer: Customer?, search: String): Boolean = search.isEmpty() || customer != null &&
        listOf(customer.name, customer.mobile, customer.email).any { it.contains(search, ignoreCase = true) }

    private fun saveUpload(upload: Upload): String {
        val ext = upload.fileName.substringAfterLast('.', "").lowercase()
            .takeIf { it in setOf("jpg", "jpeg", "png", "gif", "webp") } ?: "jpg"
        val dir = File(filesDir, "uploads").apply { mkdirs() }
        val name = "${UUID.randomUUID()}.$ext"
        File(dir, name).writeBytes(upload.bytes)
        return "uploads/$name"
    }

    private fun userJson(u: User, req: Request) = linkedMapOf(
        "id" to u.id, "first_name" to u.name, "email" to u.email, "phone" to u.phone, "city" to u.city,
        "profile_picture" to req.url(u.picture), "notification_status" to u.notificationStatus,
        "device_token" to u.deviceToken, "device_type" to u.deviceType, "language" to u.language
    )

    private fun customerJson(c: Customer, req: Request, orderData: List<Any> = emptyList()) = linkedMapOf(
        "cust_id" to c.id, "cust_name" to c.name, "cust_mobile" to c.mobile, "cust_email" to c.email,
        "cust_address" to c.address, "cust_city" to c.city, "cust_profile" to req.url(c.picture),
        "gender" to c.gender, "order_data" to orderData
    )

    private fun orderRow(o: Order, req: Request): Map<String, String> {
        val c = store.customers[o.custId]
        return linkedMapOf(
            "order_id" to o.id, "order_type" to o.type, "amount" to o.field("amount"),
            "advance_amount" to o.field("advance_amount"), "created_date" to o.createdDate, "status" to o.status,
            "cust_id" to o.custId, "cust_name" to (c?.name ?: ""), "cust_email" to (c?.email ?: ""),
            "cust_profile" to req.url(c?.picture ?: ""), "cust_mobile" to (c?.mobile ?: "")
        )
    }

    /** All of an order's values under the request keys, as the app's CustomerMeasurement reads them. */
    private fun measurementJson(o: Order): Map<String, String> {
        val m = LinkedHashMap<String, String>()
        MEASUREMENT_KEYS.forEach { m[it] = "" }
        m.putAll(o.fields)
        for ((a, b) in ALIASES) {
            if (m[a].isNullOrEmpty()) m[a] = m[b] ?: ""
            if (m[b].isNullOrEmpty()) m[b] = m[a] ?: ""
        }
        if (m["qty"].isNullOrEmpty()) m["qty"] = quantity(o)
        m["order_id"] = o.id
        m["order_type"] = o.type
        m["status"] = o.status
        m["cust_id"] = o.custId
        m["created_date"] = o.createdDate
        return m
    }

    fun quantity(o: Order): String {
        if (o.field("qty").isNotEmpty()) return o.field("qty")
        val total = amount(o.field("pant_qty")) + amount(o.field("shirt_qty"))
        return if (total == Math.floor(total)) total.toLong().toString() else total.toString()
    }

    // ---- account

    private fun rememberDevice(u: User, req: Request) {
        if (req.has("device_token")) u.deviceToken = req["device_token"]
        if (req.has("device_type")) u.deviceType = req["device_type"]
        if (req["language"] in LANGUAGES) u.language = req["language"]
    }

    private fun login(req: Request): Map<String, Any?> {
        val u = store.userByLogin(req["username"])
        if (u == null || req["password"].isEmpty() || u.password != req["password"]) {
            return fail("Invalid email/phone or password")
        }
        rememberDevice(u, req)
        return ok("Login successful", userJson(u, req))
    }

    private fun socialLogin(req: Request): Map<String, Any?> {
        val email = req["email"]
        val u = store.users.values.firstOrNull { email.isNotEmpty() && it.email.equals(email, true) }
            ?: return fail("No account found for this email, please register")
        rememberDevice(u, req)
        return ok("Login successful", userJson(u, req))
    }

    private fun register(req: Request): Map<String, Any?> {
        val email = req["email"]
        val phone = req["phone"]
        when {
            req["name"].isEmpty() -> return fail("Please enter your name")
            !email.contains("@") -> return fail("Please enter a valid email")
            req["password"].isEmpty() -> return fail("Please enter a password")
            store.emailTaken(email) -> return fail("This email is already registered")
            store.phoneTaken(phone) -> return fail("This phone number is already registered")
        }
        val u = User(store.newId("user"), req["name"], email, phone, req["city"], req["password"])
        rememberDevice(u, req)
        store.users[u.id] = u
        return ok("Registration successful", userJson(u, req))
    }

    private fun forgotPassword(req: Request): Map<String, Any?> {
        val email = req["email"]
        if (email.isEmpty() || store.users.values.none { it.email.equals(email, true) }) {
            return fail("No account found with this email")
        }
        return ok("Password reset instructions have been sent to $email")
    }

    private fun editProfile(req: Request): Map<String, Any?> {
        val u = user(req, "id") ?: return fail("User not found")
        val email = req["email"]
        if (req.has("email") && !email.contains("@")) return fail("Please enter a valid email")
        if (store.emailTaken(email, u.id)) return fail("This email is already used by another account")
        if (store.phoneTaken(req["phone"], u.id)) return fail("This phone number is already used by another account")
        if (req.has("name") && req["name"].isNotEmpty()) u.name = req["name"]
        if (req.has("email")) u.email = email
        if (req.has("phone")) u.phone = req["phone"]
        if (req.has("city")) u.city = req["city"]
        req.files["image"]?.let { u.picture = saveUpload(it) }
        return ok("Profile updated successfully", userJson(u, req))
    }

    private fun changePassword(req: Request): Map<String, Any?> {
        val u = user(req, "id") ?: return fail("User not found")
        if (u.password != req["current_pass"]) return fail("Current password is incorrect")
        if (req["new_pass"].isEmpty()) return fail("Please enter a new password")
        u.password = req["new_pass"]
        return ok("Password changed successfully")
    }

    private fun logout(req: Request): Map<String, Any?> {
        user(req)?.deviceToken = ""
        return ok("Logged out successfully")
    }

    private fun changeLanguage(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        if (req["language"] !in LANGUAGES) return fail("Unsupported language")
        u.language = req["language"]
        return ok("Language changed successfully")
    }

    private fun setPushNotification(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val flag = listOf("notification_status", "status", "notification").map { req[it] }.firstOrNull { it.isNotEmpty() }
        if (flag != "1" && flag != "0") return fail("notification_status must be 1 or 0")
        u.notificationStatus = flag
        return ok(if (flag == "1") "Notifications turned on" else "Notifications turned off", userJson(u, req))
    }

    // ---- customers and orders

    private fun customers(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val list = store.customersOf(u.id).filter { matches(it, req["search"]) }
        return ok(if (list.isEmpty()) "No customers found" else "Customers found",
            page(list, req).map { customerJson(it, req) }, totalPages(list.size))
    }

    private fun deleteCustomer(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val c = store.customerOf(u.id, req["cust_id"]) ?: return fail("Customer not found")
        store.deleteCustomer(c)
        return ok("Customer deleted successfully")
    }

    private fun saveOrder(req: Request, type: String): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val editing = req["order_id"].isNotEmpty()
        val order = if (editing) store.orderOf(u.id, req["order_id"]) ?: return fail("Order not found") else null
        var customer = when {
            req["cust_id"].isNotEmpty() -> store.customerOf(u.id, req["cust_id"]) ?: return fail("Customer not found")
            order != null -> store.customers[order.custId]
            else -> null
        }
        if (customer == null && req["cust_name"].isEmpty()) return fail("Please enter the customer name")
        for (key in listOf("amount", "advance_amount")) {
            if (req[key].isNotEmpty() && req[key].toDoubleOrNull() == null) return fail("$key must be a number")
        }
        if (amount(req["advance_amount"]) > amount(req["amount"])) return fail("Advance amount can't be more than the amount")
        val qtyKeys = if (type == PANT_SHIRT) listOf("pant_qty", "shirt_qty") else listOf("qty")
        if (qtyKeys.any { req.has(it) } && qtyKeys.sumOf { amount(req[it]) } <= 0) return fail("Please enter the quantity")

        if (customer == null) {
            customer = Customer(store.newId("customer"), u.id)
            store.customers[customer.id] = customer
        }
        if (req.has("cust_name") && req["cust_name"].isNotEmpty()) customer.name = req["cust_name"]
        if (req.has("cust_mobile")) customer.mobile = req["cust_mobile"]
        if (req.has("cust_email")) customer.email = req["cust_email"]
        if (req.has("cust_address")) customer.address = req["cust_address"]
        if (req.has("cust_city")) customer.city = req["cust_city"]
        customer.gender = if (type == PANT_SHIRT) "male" else "female"
        req.files["cust_profile"]?.let { customer.picture = saveUpload(it) }

        val o = order ?: Order(store.newId("order"), u.id, customer.id, type, now()).also { store.orders[it.id] = it }
        o.custId = customer.id
        o.type = type
        for ((key, value) in req.params) {
            if (key !in NON_ORDER_KEYS) o.fields[key] = value.trim()
        }
        return ok(if (editing) "Order updated successfully" else "Order saved successfully",
            linkedMapOf("order_id" to o.id, "cust_id" to customer.id, "order_type" to o.type))
    }

    private fun customerOrders(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val c = store.customerOf(u.id, req["cust_id"]) ?: return fail("Customer not found")
        val list = store.ordersOf(u.id).filter { it.custId == c.id }
        val pages = totalPages(list.size)
        val data = linkedMapOf(
            "cust_id" to c.id, "cust_name" to c.name, "cust_mobile" to c.mobile, "cust_profile" to req.url(c.picture),
            "cust_address" to c.address, "order_data" to page(list, req).map { orderRow(it, req) },
            "total_page" to pages, "total_order" to list.size, "order_type" to (list.firstOrNull()?.type ?: "")
        )
        return ok(if (list.isEmpty()) "No orders found" else "Orders found", listOf(data), pages)
    }

    private fun allOrders(req: Request): Map<String, Any?> {
        val u = user(req)
        val all = if (u == null) emptyList() else store.ordersOf(u.id)
        val list = all.filter { req["status"].isEmpty() || it.status == req["status"] }
            .filter { matches(store.customers[it.custId], req["search"]) }
        return linkedMapOf(
            "status" to if (u == null) "fail" else "success",
            "ResponseMessage" to when {
                u == null -> "User not found"
                list.isEmpty() -> "No orders found"
                else -> "Orders found"
            },
            "data" to page(list, req).map { orderRow(it, req) },
            "total_order" to list.size.toString(),
            "total_page" to totalPages(list.size).toString(),
            "panding_payment" to money(all.filter { it.status != "1" }.sumOf { amount(it.field("amount")) }),
            "rec_payment" to money(all.filter { it.status == "1" }.sumOf { amount(it.field("amount")) }),
            "cust_email" to "", "cust_profile" to "", "cust_mobile" to ""
        )
    }

    private fun orderSummary(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val c = store.customerOf(u.id, req["cust_id"]) ?: return fail("Customer not found")
        val orders = if (req["order_id"].isNotEmpty()) {
            val o = store.orderOf(u.id, req["order_id"])
            if (o == null || o.custId != c.id) return fail("Order not found")
            listOf(o)
        } else {
            // This customer's earlier orders of the type, oldest first, so the newest is last.
            store.ordersOf(u.id).reversed()
                .filter { it.custId == c.id && (req["order_type"].isEmpty() || it.type == req["order_type"]) }
        }
        return ok("Customer found", listOf(customerJson(c, req, orders.map { measurementJson(it) })))
    }

    private fun orderDetails(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val o = store.orderOf(u.id, req["order_id"]) ?: return fail("Order not found")
        return ok("Order found", measurementJson(o))
    }

    private fun changeOrderStatus(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val o = store.orderOf(u.id, req["order_id"]) ?: return fail("Order not found")
        val status = req["status"]
        if (status != "0" && status != "1") return fail("status must be 0 or 1")
        o.status = status
        return ok("Order status updated successfully", linkedMapOf("order_id" to o.id, "status" to o.status))
    }

    private fun dashboard(req: Request): Map<String, Any?> {
        val u = user(req)
        val orders = if (u == null) emptyList() else store.ordersOf(u.id)
        return linkedMapOf(
            "status" to if (u == null) "fail" else "success",
            "ResponseMessage" to if (u == null) "User not found" else "Dashboard found",
            "total_order" to orders.size.toString(),
            "total_customer" to (if (u == null) 0 else store.customersOf(u.id).size).toString(),
            "panding_payment" to money(orders.filter { it.status != "1" }.sumOf { amount(it.field("amount")) }),
            "rec_payment" to money(orders.filter { it.status == "1" }.sumOf { amount(it.field("amount")) })
        )
    }

    // ---- addresses and invoices

    /** The customer and (when order_id is sent) the order; user_id is checked only when sent. */
    private fun customerAndOrder(req: Request): Pair<Customer, Order?>? {
        val c = store.customers[req["cust_id"]] ?: return null
        if (req["user_id"].isNotEmpty() && c.userId != req["user_id"]) return null
        if (req["order_id"].isEmpty()) return c to null
        val o = store.orders[req["order_id"]]?.takeIf { it.custId == c.id } ?: return null
        return c to o
    }

    private fun defaultAddress(c: Customer) = listOf(c.address, c.city).filter { it.isNotBlank() }.joinToString(", ")

    fun billingAddress(c: Customer, o: Order?): String =
        o?.billingAddress.orEmpty().ifEmpty { c.billingAddress }.ifEmpty { defaultAddress(c) }

    private fun addressJson(c: Customer, address: String, city: String) =
        listOf(linkedMapOf("cust_address" to address, "cust_city" to city, "cust_id" to c.id))

    private fun customerAddress(req: Request): Map<String, Any?> {
        val (c, o) = customerAndOrder(req) ?: return fail("Customer or order not found")
        return ok("Address found", addressJson(c, billingAddress(c, o), c.city))
    }

    private fun updateCustomerAddress(req: Request): Map<String, Any?> {
        val (c, o) = customerAndOrder(req) ?: return fail("Customer or order not found")
        val parts = listOf("house_number", "street_name", "city", "state", "zipcode", "notes").map { req[it] }
        if (parts.all { it.isEmpty() }) return fail("Please enter the address")
        val address = parts.joinToString(", ")
        o?.billingAddress = address
        c.billingAddress = address
        return ok("Address updated successfully", addressJson(c, address, req["city"]))
    }

    private fun invoiceAddressJson(a: InvoiceAddress) = linkedMapOf(
        "id" to a.id, "shop_name" to a.shopName, "street_name" to a.streetName, "landmart" to a.landmark,
        "city" to a.city, "state" to a.state, "pincode" to a.pincode, "cust_id" to "", "isSelected" to false
    )

    private fun invoiceAddresses(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val list = store.invoiceAddresses.values.filter { it.userId == u.id }
        return ok(if (list.isEmpty()) "No addresses found" else "Addresses found", list.map { invoiceAddressJson(it) })
    }

    private fun saveInvoiceAddress(req: Request, edit: Boolean): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val existing = if (edit) store.addressOf(u.id, req["address_id"]) ?: return fail("Address not found") else null
        if (req["shop_name"].isEmpty() && (!edit || req.has("shop_name"))) return fail("Please enter the shop name")
        val a = existing ?: InvoiceAddress(store.newId("address"), u.id)
        if (req.has("shop_name")) a.shopName = req["shop_name"]
        if (req.has("street_name")) a.streetName = req["street_name"]
        if (req.has("landmart")) a.landmark = req["landmart"]
        if (req.has("city")) a.city = req["city"]
        if (req.has("state")) a.state = req["state"]
        if (req.has("pincode")) a.pincode = req["pincode"]
        store.invoiceAddresses[a.id] = a
        return ok(if (edit) "Address updated successfully" else "Address added successfully", invoiceAddressJson(a))
    }

    private fun deleteInvoiceAddress(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        val a = store.addressOf(u.id, req["address_id"]) ?: return fail("Address not found")
        store.invoiceAddresses.remove(a.id)
        return ok("Address deleted successfully")
    }

    private fun invoice(req: Request): Map<String, Any?> {
        fun failure(message: String) = linkedMapOf<String, Any?>("status" to "fail", "ResponseMessage" to message, "pdf_url" to "")
        val u = user(req) ?: return failure("User not found")
        val o = store.orderOf(u.id, req["order_id"]) ?: return failure("Order not found")
        if (req["cust_id"].isNotEmpty() && req["cust_id"] != o.custId) return failure("Customer not found")
        val c = store.customers[o.custId] ?: return failure("Customer not found")
        val shop = store.addressOf(u.id, req["address_id"]) ?: return failure("Invoice address not found")
        val name = "invoice_${o.id}.pdf"
        val file = File(File(filesDir, "invoices").apply { mkdirs() }, name)
        InvoicePdf.write(file, shop, c, billingAddress(c, o), o, quantity(o))
        return linkedMapOf("status" to "success", "ResponseMessage" to "Invoice generated", "pdf_url" to req.url("invoices/$name"))
    }

    // ---- other

    private fun orderPurchase(req: Request): Map<String, Any?> {
        val u = user(req) ?: return fail("User not found")
        store.purchases.add(linkedMapOf(
            "user_id" to u.id, "order_id" to req["order_id"], "purchase_token_id" to req["purchase_token_id"],
            "purchase_time" to req["purchase_time"]
        ))
        return ok("Purchase saved")
    }

    private fun contactUs(req: Request): Map<String, Any?> {
        if (req["description"].isEmpty() && req["subject"].isEmpty()) return fail("Please enter your message")
        if (req["email"].isNotEmpty() && !req["email"].contains("@")) return fail("Please enter a valid email")
        store.contactMessages.add(listOf("user_id", "name", "email", "subject", "description").associateWith { req[it] })
        return ok("Thank you for contacting us, we will get back to you soon")
    }

    private fun cmsPage(req: Request): Map<String, Any?> {
        val page = server.cmsPage(req["slug"]) ?: return fail("Page not found")
        return ok("Page found", linkedMapOf(
            "ID" to (page["ID"] ?: ""), "name" to (page["name"] ?: ""),
            "slug" to (page["slug"] ?: ""), "content" to (page["content"] ?: "")
        ))
    }
}
