/*
 * Stands in for the remote signing backend (the REST endpoints of ESignApiService): a small
 * working server on 127.0.0.1 built on OkHttp's MockWebServer. It holds one signing session read
 * from JSON (SessionData's snake_case keys, plus an optional "redirect_url") and really checks the
 * token, OTPs, location, uploaded assets, drawn fields, auth modes, retries and eSign responses.
 */
package io.lorlavex.suresign.stubs

import com.google.gson.*
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.*
import okio.Buffer
import org.xml.sax.helpers.DefaultHandler

class StubBackend(sessionJson: String, val token: String) {
    constructor(sessionFile: File, token: String) : this(sessionFile.readText(), token)

    class StoredAsset(val fileName: String, val bytes: ByteArray)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val session: JsonObject = JsonParser.parseString(sessionJson).asJsonObject
    private val redirectUrl: String? = session.str("redirect_url")
    private val server = MockWebServer()
    /**
     * The OTPs, like every other change to the session, live only in this object. Each FlowTest
     * launch builds a new StubBackend, so each test starts with no OTP sent.
     */
    private var smsCode: String? = null
    private var emailCode: String? = null

    @Volatile var lastSmsOtp: String? = null; private set
    @Volatile var lastEmailOtp: String? = null; private set
    @Volatile var lastLatitude: Double? = null; private set
    @Volatile var lastLongitude: Double? = null; private set
    /** The last accepted draw-on-pdf body, as Gson parsed it: fieldId -> {type, value}. */
    @Volatile var drawnFields: Map<String, Any?>? = null; private set
    @Volatile var currentTxnRef: String? = null; private set
    /** Outcome recorded for [currentTxnRef] by nsdl-response: success, pending or failed. */
    @Volatile var lastOutcome: String? = null; private set
    val assets: MutableMap<String, StoredAsset> = ConcurrentHashMap()
    val retryCount: Int get() = synchronized(this) { session.int("retry_cnt") }
    val completed: Boolean get() = synchronized(this) { session.flag("completed") }
    val failed: Boolean get() = synchronized(this) { session.flag("failed") }
    /**
     * Every session is served this same generated one-page document, whatever the session JSON
     * holds. So the hash that start-esign puts in its XML is identical on each call.
     */
    val pdfBytes: ByteArray = minimalPdf()

    /** Starts the server and returns its base URL, with a trailing slash. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@StubBackend) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return url("")
    }

    fun shutdown() = server.shutdown()

    private fun url(path: String) = "http://127.0.0.1:${server.port}/$path"

    private fun handle(req: RecordedRequest): MockResponse {
        val path = req.requestUrl?.encodedPath ?: ""
        if (req.method == "GET" && path == "/files/document.pdf") { // like a pre-signed link: no token
            return MockResponse().setHeader("Content-Type", "application/pdf").setBody(Buffer().write(pdfBytes))
        }
        if (req.getHeader("Authorization") != "Bearer $token") return fail(401, "Invalid or expired session token.")
        return when ("${req.method} ${path.removePrefix("/api/v1/flow/")}") {
            "GET check-session" -> ok(session)
            "POST send-sms-otp" -> sent(newCode().also { smsCode = it; lastSmsOtp = it },
                "SMS", "+${session.str("country_code")} ${session.str("mobile")}")
            "POST send-email-otp" -> sent(newCode().also { emailCode = it; lastEmailOtp = it }, "Email", session.str("email"))
            "POST submit-sms-otp" -> checkOtp(req, smsCode) { smsCode = null }
            "POST submit-email-otp" -> checkOtp(req, emailCode) { emailCode = null }
            "POST verify-location" -> verifyLocation(json(req))
            "GET download-pdf" -> ok(mapOf("url" to url("files/document.pdf")))
            "POST upload-asset" -> upload(req)
            "POST draw-on-pdf" -> draw(json(req))
            "POST suresign-consent" -> if (drawnFields == null) {
                refuse("Fill in and submit the document fields first.")
            } else {
                session.addProperty("completed", true)
                ok(mapOf("success" to true))
            }
            "POST start-esign" -> startESign(json(req))
            "POST nsdl-response" -> nsdlResponse(req.body.readUtf8())
            "GET check-status" -> ok(mapOf(
                "client_id" to session.str("client_id"),
                "status" to (lastOutcome ?: "in_progress"),
                "redirect_url" to redirectUrl,
            ))
            else -> fail(404, "Not found: ${req.method} $path")
        }
    }

    private fun sent(code: String, kind: String, to: String?): MockResponse {
        // The code is only printed here and kept in lastSmsOtp or lastEmailOtp. No SMS or email
        // goes out, so a test reads the code from those fields instead.
        println("[stub-backend] $kind OTP for $to: $code")
        return ok(mapOf("otp_sent" to true))
    }

    private fun checkOtp(req: RecordedRequest, expected: String?, consume: () -> Unit): MockResponse {
        val problem = when {
            expected == null -> "No OTP was sent. Please request a new one."
            json(req)?.str("otp") != expected -> "Incorrect OTP. Please try again."
            else -> null
        }
        if (problem == null) consume()
        return ok(mapOf("otp_verified" to (problem == null)), problem)
    }

    private fun verifyLocation(body: JsonObject?): MockResponse {
        lastLatitude = body?.prim("latitude")?.asDouble
        lastLongitude = body?.prim("longitude")?.asDouble
        val byDevice = session.str("location_source")?.trim()?.lowercase() != "ip"
        if (byDevice && (lastLatitude == null || lastLongitude == null)) {
            return refuse("Device location is required. Please enable location and try again.")
        }
        return ok(mapOf("success" to true))
    }

    private fun upload(req: RecordedRequest): MockResponse {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
            ?: return fail(400, "Expected a multipart upload.")
        MultipartReader(req.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                if (!disposition.contains("name=\"file\"")) continue
                val bytes = part.body.readByteArray()
                if (bytes.isEmpty()) return fail(400, "The uploaded file is empty.")
                val name = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "upload"
                val id = "asset_" + UUID.randomUUID().toString().replace("-", "").take(12)
                assets[id] = StoredAsset(name, bytes)
                return ok(mapOf("asset_id" to id))
            }
        }
        return fail(400, "Missing multipart part \"file\".")
    }

    private fun draw(body: JsonObject?): MockResponse {
        val elements = session["elements"].asJsonArray.map { it.asJsonObject }.associateBy { it.str("field_id") }
        val problem = if (body == null) "The body must be a JSON object of fields." else
            body.keySet().firstOrNull { it !in elements }?.let { "Unknown field: $it." }
                ?: elements.values.filter { it.needsInput() }.map { it.str("field_id") }
                    .firstOrNull { !body.has(it) }?.let { "Missing value for field $it." }
                ?: body.entrySet().firstNotNullOfOrNull { (id, f) -> fieldProblem(id, f, elements.getValue(id)) }
        if (problem != null) return refuse(problem)
        @Suppress("UNCHECKED_CAST")
        drawnFields = gson.fromJson(body, Map::class.java) as Map<String, Any?>
        return ok(mapOf("success" to true))
    }

    private fun fieldProblem(id: String, field: JsonElement, element: JsonObject): String? {
        val f = field.takeIf { it.isJsonObject }?.asJsonObject ?: return "Field $id must be {type, value}."
        val type = f.str("type") ?: return "Field $id has no type."
        val value = f.str("value")
        if (value.isNullOrBlank()) return "Field $id has no value."
        // An image or signature must be an uploaded asset (or the value the session already holds).
        val assetType = type == "signature" || type == "image"
        return if (assetType && value !in assets && value != element.str("value")) "Field $id must refer to an uploaded asset." else null
    }

    private fun startESign(body: JsonObject?): MockResponse {
        val mode = body?.prim("auth_mode")?.asInt
        val retries = session.int("retry_cnt")
        when {
            mode == null || mode !in session["allowed_auth_mode"].asJsonArray.map { it.asInt } ->
                return fail(400, "Auth mode $mode is not allowed for this session.")
            session.flag("completed") || session.flag("failed") -> return fail(400, "The session is already closed.")
            retries >= session.int("max_retry") -> return fail(400, "Maximum retry attempts reached.")
        }
        session.addProperty("retry_cnt", retries + 1)
        val txn = "TXN-" + UUID.randomUUID().toString().uppercase()
        currentTxnRef = txn
        lastOutcome = null
        val hash = MessageDigest.getInstance("SHA-256").digest(pdfBytes).joinToString("") { "%02x".format(it) }
        val xml = "<Esign ver=\"2.1\" txn=\"$txn\" aspId=\"${session.str("esign_client_id")}\" AuthMode=\"$mode\">" +
            "<Docs><InputHash id=\"1\" hashAlgorithm=\"SHA256\">$hash</InputHash></Docs></Esign>"
        return ok(mapOf("xml" to xml, "backend" to "emudhra", "hash" to hash,
            "redirect_url" to url("esign/return"), "txn_ref" to txn, "cust_ui" to null))
    }

    private fun nsdlResponse(form: String): MockResponse {
        val msg = form.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "msg" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
            ?: return fail(400, "Missing msg.")
        // Only the root tag and its txn and status attributes are read from the parsed XML. The
        // DocSignature content inside EsignResp is never checked, so any well-formed EsignResp for
        // the current txn is accepted.
        val root = runCatching {
            val factory = DocumentBuilderFactory.newInstance()
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            val builder = factory.newDocumentBuilder().apply { setErrorHandler(DefaultHandler()) }
            builder.parse(msg.byteInputStream()).documentElement
        }.getOrNull()
        if (root?.tagName != "EsignResp") return fail(400, "msg is not an EsignResp XML.")
        if (currentTxnRef == null || root.getAttribute("txn") != currentTxnRef) return fail(400, "Unknown transaction.")
        // The first answer for a transaction is not final. A second nsdl-response for the same txn
        // overwrites lastOutcome, because currentTxnRef changes only in start-esign.
        lastOutcome = when (root.getAttribute("status")) {
            "1" -> "success".also { session.addProperty("completed", true) }
            "2" -> "pending"
            else -> "failed".also { session.addProperty("failed", true) }
        }
        return ok(mapOf("accepted" to true))
    }

    private fun ok(data: Any?, problem: String? = null) = reply(200, data, problem)
    private fun refuse(problem: String) = reply(200, mapOf("success" to false), problem)
    private fun fail(code: Int, problem: String) = reply(code, null, problem)

    /** The ApiResponse envelope; a non-null problem makes success false. */
    private fun reply(code: Int, data: Any?, problem: String?): MockResponse {
        val body = mapOf("data" to data, "status_code" to code, "message" to problem,
            "message_code" to if (problem == null) "ok" else "error", "success" to (problem == null),
            "errors" to problem?.let { listOf(it) })
        return MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    }

    private fun json(req: RecordedRequest) = runCatching { JsonParser.parseString(req.body.readUtf8()).asJsonObject }.getOrNull()
    private fun newCode() = "%06d".format(SecureRandom().nextInt(1_000_000))
    private fun JsonObject.prim(key: String) = get(key)?.takeIf { it.isJsonPrimitive }
    private fun JsonObject.str(key: String) = prim(key)?.asString
    private fun JsonObject.int(key: String) = prim(key)?.asInt ?: 0
    private fun JsonObject.flag(key: String) = prim(key)?.asBoolean == true

    /** Element.requiresRuntimeInput, on the session's JSON. */
    private fun JsonObject.needsInput() = str("value") == null && (str("type") != "signature" || flag("allow_wet_signature"))

    /** A one-page PDF with correct xref offsets (ASCII only, so characters are bytes). */
    private fun minimalPdf(): ByteArray {
        val text = "BT /F1 24 Tf 72 760 Td (Demo agreement) Tj 0 -36 Td /F1 12 Tf (Please review and sign.) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.US_ASCII)
    }
}
