/*
 * The rules the jobs rest on, one branch each: how the repository turns failures into the errors
 * the host sees, which eMudhra responses count, how a redirect status becomes one outcome, the
 * session's retry and location rules, how entered values are stored, the contract's fallbacks and
 * the size cap on a picked image.
 */
package io.lorlavex.suresign

import android.app.Activity
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.data.repository.ESignRepository
import io.lorlavex.suresign.data.repository.ESignRepositoryException
import io.lorlavex.suresign.ui.compose.handleRedirectResult
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel
import io.lorlavex.suresign.ui.viewmodels.decodeEMudhraResponseXml
import io.lorlavex.suresign.utils.FileUtils
import java.io.File
import java.io.RandomAccessFile
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The AndroidJUnit4 runner here uses Robolectric, so Uri, the content resolver and the cache dir
 * work in a local test.
 */
@RunWith(AndroidJUnit4::class)
class RulesTest {

    /**
     * Map.plus lets the later pairs win, so each change replaces that key of the shared session
     * file. The merged map is turned back into JSON and parsed as SessionData.
     */
    private fun session(vararg changes: Pair<String, Any?>): SessionData {
        val json = Gson().fromJson(File("stubs/host/session.json").readText(), Map::class.java) + changes
        return Gson().fromJson(Gson().toJson(json), SessionData::class.java)
    }

    @Test
    fun repositoryTurnsHttpAndNetworkFailuresIntoFriendlyErrors() = runBlocking {
        val server = MockWebServer()
        // MockWebServer answers in the order responses were queued. The seven calls below
        // therefore meet, in turn: 404, 503, 418, two 200 bodies with success false, a 204, and a
        // dropped connection.
        listOf(404, 503, 418).forEach { server.enqueue(MockResponse().setResponseCode(it)) }
        listOf("HTTP 502 from the gateway", "Signing is paused").forEach {
            server.enqueue(MockResponse().setBody("""{"data":null,"status_code":200,"message":"$it","success":false}"""))
        }
        server.enqueue(MockResponse().setResponseCode(204))
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        server.start()
        val repo = ESignRepository(server.url("/").toString(), "token")
        // Every call must fail with ESignRepositoryException; a success or any other exception
        // makes the cast throw.
        val errors = listOf(
            repo.checkSession(), repo.checkSession(), repo.checkSession(), repo.checkStatus(), repo.checkStatus(),
            repo.submitNsdlResponse("<EsignResp/>"), repo.checkSession(),
        ).map { (it.exceptionOrNull() as ESignRepositoryException).error }
        server.shutdown()
        val generic = ESignError("unknown_error", "Something went wrong. Please try again.")
        // Pairs by position with the queue. 404 gives session_invalid, 503 gives network_error and
        // 418 falls to the generic error. A server message starting with "HTTP" is swapped for the
        // generic text, while a plain one is passed on as unknown_error. The disconnect gives the
        // connection message.
        assertEquals(
            listOf(
                ESignError("session_invalid", "Signing session was not found."),
                ESignError("network_error", "Server is temporarily unavailable. Please try again."),
                generic,
                generic, // a raw "HTTP …" message is not shown
                ESignError("unknown_error", "Signing is paused"),
                generic, // only 200 accepts an nsdl response
                ESignError("network_error", "Couldn't reach the server. Check your connection and try again."),
            ),
            errors,
        )
    }

    @Test
    fun emudhraResponseCountsOnlyAsEsignRespXmlRawOrBase64() {
        val xml = """<EsignResp status="1" txn="T1"/>"""
        fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())
        // Surrounding whitespace is trimmed from raw XML. A leading byte-order mark inside base64
        // is dropped after decoding. Any root other than EsignResp gives null.
        assertEquals(xml, decodeEMudhraResponseXml("  $xml\n"))
        assertEquals(xml, decodeEMudhraResponseXml(base64("\uFEFF$xml")))
        assertNull(decodeEMudhraResponseXml(base64("""<Esign txn="T1"/>""")))
    }

    @Test
    fun redirectStatusBecomesExactlyOneOutcome() {
        val seen = mutableListOf<String>()
        // Each status must fire exactly one of the three callbacks, so four statuses give four
        // entries. " Completed " still counts as success despite its spaces and capital, but the
        // success result keeps the raw text. "canceled" maps to the cancel callback.
        listOf(" Completed ", "canceled", "rejected", "later").forEach { status ->
            handleRedirectResult(
                { seen += "success:${it.status}" }, { seen += "cancelled" }, { seen += "${it.code}:${it.message}" },
                status, "c", "s",
            )
        }
        assertEquals(
            listOf(
                "success: Completed ",
                "cancelled",
                "esign_failed:The eSign flow ended with status: rejected.",
                "unknown_error:The eSign flow ended with an unknown status: later.",
            ),
            seen,
        )
    }

    @Test
    fun retryAndLocationRulesOfTheSession() {
        // With max_retry 3, a retry_cnt of 2 still allows a retry after pending. At 3, neither a
        // retry nor a new authentication attempt is allowed.
        assertTrue(session("retry_cnt" to 2, "max_retry" to 3).canRetryAfterPending())
        assertFalse(session("retry_cnt" to 3, "max_retry" to 3).canRetryAfterPending())
        assertFalse(session("retry_cnt" to 3, "max_retry" to 3).canStartAuthenticationAttempt())
        // The source is matched after trimming and ignoring case, so " IP " needs no coordinates.
        // A null source falls back to requiring device coordinates.
        assertFalse(session("verify_location" to true, "location_source" to " IP ")
            .requiresDeviceCoordinatesForLocationVerification())
        assertTrue(session("verify_location" to true, "location_source" to null)
            .requiresDeviceCoordinatesForLocationVerification())
    }

    @Test
    fun enteredValuesAreStoredByTypeAndOnlyForRuntimeFields() {
        val viewModel = ESignViewModel(ESignRepository("http://127.0.0.1/", "token"))
        // Setting _session directly gives the view model the session without a check-session call.
        viewModel._session.value = session()
        viewModel.setFieldValue("date_1", "date", "17 Dec 2026")
        viewModel.setFieldValue("name_1", "number", "4,5")
        viewModel.setFieldValue("unknown", "text", "x")
        // A date field stores "now" whatever text was entered. A number field keeps "4,5" as
        // typed. A field id that the session does not hold is not stored at all.
        assertEquals("now", viewModel.getFieldValue("date_1"))
        assertEquals("4,5", viewModel.getFieldValue("name_1"))
        assertNull(viewModel.getFieldValue("unknown"))
    }

    @Test
    fun contractFallsBackWhenExtrasAreMissing() {
        val contract = ESignContract()
        // With no result intent, RESULT_OK still gives Success with three empty strings. The
        // failure code gives a generic unknown_error. Any other code, such as 42, counts as
        // Cancelled.
        assertEquals(ESignOutcome.Success(ESignResult("", "", "")), contract.parseResult(Activity.RESULT_OK, null))
        assertEquals(
            ESignOutcome.Failure(ESignError("unknown_error", "An unexpected error occurred.")),
            contract.parseResult(ESignContract.RESULT_CODE_FAILURE, null),
        )
        assertEquals(ESignOutcome.Cancelled, contract.parseResult(42, null))
    }

    @Test
    fun pickedImageOverTheCapIsNotCopied() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val big = File(context.cacheDir, "big.jpg")
        // setLength makes a file of 20 × 1024 × 1024 + 1 = 20,971,521 bytes, one byte past 20 MiB,
        // without writing its content.
        RandomAccessFile(big, "rw").use { it.setLength(20L * 1024 * 1024 + 1) }
        val uri = Uri.parse("content://gallery/big.jpg")
        // The shadow resolver serves the file's stream for this content URI, so the copy reads
        // real bytes without a content provider.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { big.inputStream() }
        assertFalse(FileUtils.copyUriToFile(context, uri, File(context.cacheDir, "esign_copy.jpg")))
    }
}
