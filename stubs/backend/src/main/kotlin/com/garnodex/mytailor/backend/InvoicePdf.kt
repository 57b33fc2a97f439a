// Stand-in for the MyTailor backend server (which can't be had): renders an order's invoice as a
// one-page PDF with Apache PDFBox and its standard 14 fonts.
package com.garnodex.mytailor.backend

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

object InvoicePdf {

    private const val LEFT = 50f
    private const val RIGHT = 545f

    private val TYPE_NAMES = mapOf(
        "pant_shirt" to "Pant / Shirt", "blouse" to "Blouse", "dress_kurti" to "Dress / Kurti",
        "gown" to "Gown", "chaniya_choli" to "Chaniya Choli"
    )

    fun write(file: File, shop: InvoiceAddress, customer: Customer, billingAddress: String, order: Order, qty: String) {
        PDDocument().use { doc ->
            val regular = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            val bold = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
            val page = PDPage(PDRectangle.A4)
            doc.addPage(page)
            doc.documentInformation.title = "Invoice ${order.id}"
            val amount = order.field("amount").toDoubleOrNull() ?: 0.0
            val advance = order.field("advance_amount").toDoubleOrNull() ?: 0.0
            PDPageContentStream(doc, page).use { cs ->
                val out = Writer(cs)
                out.text(LEFT, 790f, bold, 24f, "INVOICE")
                out.right(RIGHT, 796f, bold, 11f, "Invoice No: ${order.id}")
                out.right(RIGHT, 780f, regular, 11f, "Date: ${orderDate(order.createdDate)}")

                var y = 745f
                y = out.line(y, bold, 14f, shop.shopName)
                for (text in listOf(shop.streetName, shop.landmark,
                    listOf(shop.city, shop.state).filter { it.isNotBlank() }.joinToString(", ") +
                        (if (shop.pincode.isNotBlank()) " - ${shop.pincode}" else ""))) {
                    if (text.isNotBlank()) y = out.line(y, regular, 11f, text)
                }
                y -= 8f
                out.rule(y)
                y -= 22f

                y = out.line(y, bold, 12f, "Bill To")
                y = out.line(y, regular, 11f, customer.name)
                if (customer.mobile.isNotBlank()) y = out.line(y, regular, 11f, "Mobile: ${customer.mobile}")
                for (text in wrap(regular, 11f, billingAddress, RIGHT - LEFT)) y = out.line(y, regular, 11f, text)
                y -= 10f

                y = out.line(y, regular, 11f, "Order type: ${TYPE_NAMES[order.type] ?: order.type}")
                y = out.line(y, regular, 11f, "Delivery date: ${order.field("delivery_date")}")
                y = out.line(y, regular, 11f, "Status: ${if (order.status == "1") "Paid" else "Pending"}")
                y -= 14f

                out.rule(y + 12f)
                out.text(LEFT, y, bold, 11f, "Description")
                out.right(400f, y, bold, 11f, "Quantity")
                out.right(RIGHT, y, bold, 11f, "Amount")
                out.rule(y - 6f)
                y -= 22f
                val description = (TYPE_NAMES[order.type] ?: order.type) +
                    (if (order.field("cloth_type").isNotBlank()) " (${order.field("cloth_type")})" else "")
                out.text(LEFT, y, regular, 11f, description)
                out.right(400f, y, regular, 11f, qty)
                out.right(RIGHT, y, regular, 11f, money(amount))
                out.rule(y - 8f)
                y -= 28f

                for ((label, value) in listOf("Amount" to amount, "Advance" to advance, "Balance" to amount - advance)) {
                    out.right(440f, y, bold, 11f, "$label:")
                    out.right(RIGHT, y, if (label == "Balance") bold else regular, 11f, money(value))
                    y -= 16f
                }
                out.text(LEFT, 60f, regular, 10f, "Thank you for your business.")
            }
            doc.save(file)
        }
    }

    private fun money(value: Double) = "Rs. " + String.format(Locale.US, "%.2f", value)

    private fun orderDate(created: String): String = try {
        SimpleDateFormat("dd MMM yyyy", Locale.US).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created)!!)
    } catch (e: Exception) {
        created
    }

    /** Keeps only characters the standard font can encode (WinAnsi); others become '?'. */
    private fun clean(font: PDFont, text: String): String = buildString {
        for (ch in text) {
            val c = if (ch.isWhitespace()) ' ' else ch
            append(if (try { font.encode(c.toString()); true } catch (e: Exception) { false }) c else '?')
        }
    }

    private fun wrap(font: PDFont, size: Float, text: String, width: Float): List<String> {
        val lines = ArrayList<String>()
        var current = ""
        for (word in clean(font, text).split(' ').filter { it.isNotEmpty() }) {
            val candidate = if (current.isEmpty()) word else "$current $word"
            if (current.isNotEmpty() && font.getStringWidth(candidate) / 1000 * size > width) {
                lines.add(current)
                current = word
            } else {
                current = candidate
            }
        }
        if (current.isNotEmpty()) lines.add(current)
        return lines
    }

    private class Writer(private val cs: PDPageContentStream) {

        fun text(x: Float, y: Float, font: PDFont, size: Float, text: String) {
            cs.beginText()
            cs.setFont(font, size)
            cs.newLineAtOffset(x, y)
            cs.showText(clean(font, text))
            cs.endText()
        }

        /** Text ending at x. */
        fun right(x: Float, y: Float, font: PDFont, size: Float, text: String) {
            val width = font.getStringWidth(clean(font, text)) / 1000 * size
            text(x - width, y, font, size, text)
        }

        /** A line of text at the left margin; returns the y of the next line. */
        fun line(y: Float, font: PDFont, size: Float, text: String): Float {
            text(LEFT, y, font, size, text)
            return y - size - 5f
        }

        fun rule(y: Float) {
            cs.moveTo(LEFT, y)
            cs.lineTo(RIGHT, y)
            cs.stroke()
        }
    }
}
