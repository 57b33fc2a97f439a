// Stand-in for the MyTailor backend server (which can't be had): an HTTP server on the JDK's
// HttpServer that takes the app's form and multipart POSTs, answers them through Api, and serves
// uploaded photos and invoice PDFs back by GET.
package com.garnodex.mytailor.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.commons.fileupload.FileUpload
import org.apache.commons.fileupload.UploadContext
import org.apache.commons.fileupload.util.Streams
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Upload(val fileName: String, val bytes: ByteArray)

class Request(val params: Map<String, String>, val files: Map<String, Upload>, private val host: String) {

    /** The trimmed value of a field, "" when absent. */
    operator fun get(key: String): String = params[key]?.trim() ?: ""

    fun has(key: String) = params.containsKey(key)

    /** Absolute URL of a stored file ("uploads/x.jpg"), on the host the client used; "" for none. */
    fun url(relativePath: String): String =
        if (relativePath.isEmpty()) "" else "http://$host${BackendServer.FILES_PATH}$relativePath"
}

class BackendServer @JvmOverloads constructor(settingsFile: File? = null) {

    companion object {
        const val API_PATH = "/my_tailors/MytailorsApi/"
        const val FILES_PATH = "/my_tailors/files/"
        private val FILE_NAME = Regex("[A-Za-z0-9_.-]+")

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toIntOrNull()
                ?: System.getProperty("backend.port")?.toIntOrNull() ?: 8080
            val host = System.getProperty("backend.host") ?: "127.0.0.1"
            val settings = System.getProperty("backend.settings")?.let { File(it) }
            val server = BackendServer(settings).start(port, host)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("MyTailor backend stand-in listening at ${server.baseUrl}")
            Thread.currentThread().join()
        }
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val filesDir: File = Files.createTempDirectory("mytailor-backend").toFile()
    private val settings: JsonObject = (settingsFile?.inputStream()
        ?: javaClass.getResourceAsStream("/settings.json")
        ?: throw IllegalStateException("settings.json missing")).use {
        JsonParser().parse(InputStreamReader(it, Charsets.UTF_8)).asJsonObject
    }

    /** Answer of get_version; read from the settings file, changeable with [setAppVersion]. */
    var appVersion: String = settings.get("version")?.asString ?: "13"
        private set
    var forceUpdate: Int = settings.get("force_update")?.asInt ?: 0
        private set

    private val cmsPages: Map<String, Map<String, String>> = settings.getAsJsonArray("cms_pages")
        ?.map { page -> page.asJsonObject.entrySet().associate { it.key to it.value.asString } }
        ?.associateBy { it["slug"] ?: "" } ?: emptyMap()

    val store = Store()
    private val api = Api(store, filesDir, this)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int
        get() = server?.address?.port ?: throw IllegalStateException("server not started")

    /** e.g. "http://127.0.0.1:PORT/my_tailors/MytailorsApi/" */
    val baseUrl: String
        get() = "http://127.0.0.1:$port$API_PATH"

    fun setAppVersion(version: String, forceUpdate: Int) {
        appVersion = version
        this.forceUpdate = forceUpdate
    }

    fun cmsPage(slug: String): Map<String, String>? = cmsPages[slug]

    /** Binds [host] (default loopback) on [port]; 0 picks a free port. */
    @JvmOverloads
    fun start(port: Int = 0, host: String = "127.0.0.1"): BackendServer {
        val http = HttpServer.create(InetSocketAddress(host, port), 0)
        http.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                reply(exchange, 500, "application/json", gson.toJson(
                    mapOf("status" to "fail", "ResponseMessage" to "Server error: ${e.message}")
                ).toByteArray())
            } finally {
                exchange.close()
            }
        }
        executor = Executors.newFixedThreadPool(4)
        http.executor = executor
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        filesDir.deleteRecursively()
        server = null
        executor = null
    }

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        if (path.startsWith(API_PATH) && method == "POST") {
            val request = readRequest(exchange)
            val answer = api.handle(path.removePrefix(API_PATH), request)
            if (answer == null) {
                reply(exchange, 404, "application/json", gson.toJson(
                    mapOf("status" to "fail", "ResponseMessage" to "Unknown endpoint")
                ).toByteArray())
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
            }
        } else if (path.startsWith(FILES_PATH) && (method == "GET" || method == "HEAD")) {
            val parts = path.removePrefix(FILES_PATH).split("/")
            val file = if (parts.size == 2 && parts[0] in listOf("uploads", "invoices") && FILE_NAME.matches(parts[1])
                && parts[1] != "." && parts[1] != ".."
            ) File(File(filesDir, parts[0]), parts[1]) else null
            if (file == null || !file.isFile) {
                reply(exchange, 404, "text/plain", "Not found".toByteArray())
            } else {
                reply(exchange, 200, contentType(file.name), file.readBytes(), method == "HEAD")
            }
        } else {
            reply(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun readRequest(exchange: HttpExchange): Request {
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val body = exchange.requestBody.readBytes()
        val params = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Upload>()
        exchange.requestURI.rawQuery?.let { parseForm(it, params) }
        if (contentType.startsWith("multipart/", true)) {
            val context = object : UploadContext {
                override fun getCharacterEncoding() = "UTF-8"
                override fun getContentType() = contentType
                @Deprecated("contentLength() is used instead")
                override fun getContentLength() = body.size
                override fun contentLength() = body.size.toLong()
                override fun getInputStream(): InputStream = ByteArrayInputStream(body)
            }
            val items = FileUpload().getItemIterator(context)
            while (items.hasNext()) {
                val item = items.next()
                item.openStream().use { stream ->
                    // A part without a filename is a text field, whatever its Content-Type.
                    if (item.isFormField) {
                        params[item.fieldName] = Streams.asString(stream, "UTF-8")
                    } else {
                        val bytes = stream.readBytes()
                        if (bytes.isNotEmpty()) files[item.fieldName] = Upload(item.name ?: "", bytes)
                    }
                }
            }
        } else {
            parseForm(String(body, Charsets.UTF_8), params)
        }
        return Request(params, files, host)
    }

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        for (pair in text.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            into[key] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "pdf" -> "application/pdf"
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "jpg", "jpeg" -> "image/jpeg"
        else -> "application/octet-stream"
    }

    private fun reply(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray, headOnly: Boolean = false) {
        exchange.responseHeaders.set("Content-Type", type)
        if (headOnly) {
            exchange.responseHeaders.set("Content-Length", bytes.size.toString())
            exchange.sendResponseHeaders(code, -1)
        } else {
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }
}
