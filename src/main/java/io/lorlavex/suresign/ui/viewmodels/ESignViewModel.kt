/*
 * Drives a multi-step document signing flow: it loads the session, walks the signer through any
 * pending mobile OTP, email OTP and location checks, collects field values, draws them on the PDF,
 * then either finishes through a consent call or hands off to an external signer whose response is
 * submitted and then polled for status. Screens observe LiveData for loading state, session,
 * current element, PDF URL and redirect result, and collect two buffered channels for one-shot
 * navigation and toast messages. Each step launches a repository call in viewModelScope and, on
 * success, moves the flow forward through dispatchNextVerificationStep or a navigation event.
 * Recoverable failures become toasts and terminal ones become FatalError events. The pending
 * flags, the submission flag and the polling job are shared mutable state, reset by
 * retryCheckSession and onCleared.
 */
package io.lorlavex.suresign.ui.viewmodels

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.lorlavex.suresign.data.models.DrawField
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ElementType
import io.lorlavex.suresign.data.models.SessionData
import io.lorlavex.suresign.data.repository.ESignRepository
import io.lorlavex.suresign.data.repository.ESignRepositoryException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import okio.ByteString.Companion.decodeBase64

/*
 * Holds timing constants and a decoder that accepts an eMudhra response as raw XML or Base64 and
 * returns it only if it looks like EsignResp XML.
 */
private const val MIN_LOCATION_VERIFICATION_DURATION_MS = 1_200L

/**
 * 10 × 60 × 1,000 = 600,000 ms, which is ten minutes.
 */
private const val POLLING_TIMEOUT_MS = 10 * 60 * 1_000L

fun decodeEMudhraResponseXml(responseXML: String?): String? {
    // Null, empty or whitespace-only input returns null.
    val payload = responseXML?.trim()?.ifEmpty { return null } ?: return null
    val decodedXml = if (payload.startsWith("<")) {
        payload
    } else {
        // Text that is not valid Base64 decodes to null, so the function returns null.
        payload.decodeBase64()?.utf8()?.trim()
    } ?: return null
    // A leading byte-order mark is removed so the "<" check can pass.
    val normalized = decodedXml.removePrefix("\uFEFF")
    return normalized.takeIf { it.startsWith("<") && it.contains("<EsignResp") }
}

/**
 * ViewModel for the full eSign flow.
 *
 * - Manages all eSign UI states and navigation events.
 * - Checks session status and required verifications.
 * - Drives verification, element collection, and PDF drawing/signing.
 * - Polls the signing status after the eMudhra response was submitted.
 */
class ESignViewModel(internal val repo: ESignRepository) : ViewModel() {

    /**
     * Starts Idle. Every repository call sets it to Loading, and each success or handled failure
     * path sets it back to Idle.
     */
    private val _uiState = MutableLiveData<ESignUiState>(ESignUiState.Idle)
    val uiState: LiveData<ESignUiState> = _uiState

    /**
     * Null until the first successful checkSession. Several methods read it as a snapshot and skip
     * work or checks while it is null.
     */
    internal val _session = MutableLiveData<SessionData?>()
    val session: LiveData<SessionData?> = _session

    /**
     * Reset to 0 whenever a session is loaded. Otherwise it changes only through
     * setCurrentElementIndex, with no bounds check against the element list.
     */
    private val _currentElementIndex = MutableLiveData(0)
    val currentElementIndex: LiveData<Int> = _currentElementIndex

    /** Result handed to the redirect screen. */
    internal val _redirectResult = MutableLiveData<RedirectResult?>()
    val redirectResult: LiveData<RedirectResult?> = _redirectResult

    /** URL returned after a successful download-pdf call. */
    private val _pdfUrl = MutableLiveData<String?>()
    /**
     * Also acts as a cache: loadPdfForPreview returns early while this holds a value, and only
     * retryCheckSession clears it.
     */
    val pdfUrl: LiveData<String?> = _pdfUrl

    /** True once location verification succeeded and the flow may proceed. */
    private val _locationVerificationReady = MutableLiveData(false)
    /**
     * Cleared at the start of every verification attempt and consumed by
     * proceedAfterLocationVerification, so one success allows exactly one dispatch.
     */
    val locationVerificationReady: LiveData<Boolean> = _locationVerificationReady

    /** One-shot navigation events. */
    private val _navEvent = Channel<ESignNavEvent>(Channel.BUFFERED)
    /**
     * BUFFERED keeps events sent while no screen is collecting. receiveAsFlow hands each event to
     * a single collector, so two collectors would split the events rather than both receive them.
     */
    val navEvent: Flow<ESignNavEvent> = _navEvent.receiveAsFlow()

    /** One-shot toast/snackbar messages for non-terminal errors (e.g. wrong OTP). */
    private val _toastEvent = Channel<String>(Channel.BUFFERED)
    val toastEvent: Flow<String> = _toastEvent.receiveAsFlow()

    // Internal state
    private val collectedFields = mutableMapOf<String, DrawField>()
    /**
     * Uses the same key rule as collectedFields and is exposed internally so the collection screen
     * can read previews back.
     */
    internal val fieldPreviewPaths = mutableMapOf<String, String>()
    /** Ids of the runtime-input fields the signer has completed. */
    private val completedFieldIds = mutableSetOf<String>()
    /**
     * The three pending flags are copied from the session's verify flags on load and cleared one
     * by one as each check succeeds. dispatchNextVerificationStep reads them in a fixed order.
     */
    private var smsPending = false
    private var emailPending = false
    private var locationPending = false
    /**
     * Guards checkSession against repeat calls, such as on screen re-creation. Only
     * retryCheckSession clears it.
     */
    private var sessionFetched = false
    /**
     * Stored by selectAuthType and read by startESign. It is 1 before any selection.
     */
    private var pendingAuthType: Int = 1
    /**
     * At most one poller is active: resetStatusPolling cancels it, and startStatusPolling will not
     * start a second while it runs.
     */
    private var statusPollingJob: Job? = null
    /**
     * Set just before drawOnPdf launches and cleared only if drawOnPdf fails or the session is
     * restarted, so repeated taps cannot submit twice.
     */
    private var elementsSubmissionStarted = false

    // Cached PDF file and page bitmaps used during element collection
    internal var elementsPdfFilePath: String? = null
    internal var elementPageBitmaps: List<Bitmap>? = null

    fun setFieldPreview(fieldId: String, previewValue: String) {
        // Ignores ids that are not runtime-input fields of the loaded session. While no session is
        // loaded, every id is accepted.
        if (!isRuntimeInputField(fieldId)) return
        fieldPreviewPaths[fieldId] = previewValue
    }

    // ------------------------------------------------------------------
    // Session
    // ------------------------------------------------------------------

    fun checkSession() {
        if (sessionFetched) return
        sessionFetched = true
        // Cancels any poller left from a previous session before the new fetch starts.
        resetStatusPolling()

        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.checkSession()
                .onSuccess { data ->
                    _session.value = data
                    _currentElementIndex.value = 0
                    _uiState.value = ESignUiState.Idle
                    _locationVerificationReady.value = false
                    // The verify flags become the pending checklist. A session with none set goes
                    // straight to element collection.
                    smsPending = data.verifyMobile
                    emailPending = data.verifyEmail
                    locationPending = data.verifyLocation
                    dispatchNextVerificationStep()
                }
                .onFailure { failFatal(it) }
        }
    }

    // ------------------------------------------------------------------
    // Mobile OTP
    // ------------------------------------------------------------------

    fun sendSmsOtp() {
        // Success only clears the spinner. The flow advances later, when submitSmsOtp succeeds.
        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.sendSmsOtp()
                .onSuccess { _uiState.value = ESignUiState.Idle }
                .onFailure { handleError(it) }
        }
    }

    fun submitSmsOtp(otp: String) {
        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.submitSmsOtp(otp)
                .onSuccess {
                    // A wrong OTP goes through handleError as a toast and leaves smsPending set,
                    // so the user stays on this step and can try again.
                    smsPending = false
                    _uiState.value = ESignUiState.Idle
                    dispatchNextVerificationStep()
                }
                .onFailure { handleError(it) }
        }
    }

    // ------------------------------------------------------------------
    // Email OTP
    // ------------------------------------------------------------------

    fun sendEmailOtp() {
        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.sendEmailOtp()
                .onSuccess { _uiState.value = ESignUiState.Idle }
                .onFailure { handleError(it) }
        }
    }

    fun submitEmailOtp(otp: String) {
        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.submitEmailOtp(otp)
                .onSuccess {
                    // Mirrors the SMS path: only success clears the flag and advances the flow.
                    emailPending = false
                    _uiState.value = ESignUiState.Idle
                    dispatchNextVerificationStep()
                }
                .onFailure { handleError(it) }
        }
    }

    // ------------------------------------------------------------------
    // Step dispatcher — advances to the next verification requirement
    // ------------------------------------------------------------------

    private fun dispatchNextVerificationStep() {
        // The order is fixed: mobile, then email, then location, then elements. Example: with
        // verifyMobile false and verifyEmail and verifyLocation true, the first event is
        // ToEmailOtp, and after the email OTP succeeds the next is ToLocationVerification.
        when {
            smsPending       -> emit(ESignNavEvent.ToSmsOtp)
            emailPending     -> emit(ESignNavEvent.ToEmailOtp)
            locationPending  -> emit(ESignNavEvent.ToLocationVerification)
            else             -> emit(ESignNavEvent.ToElementsCollection)
        }
    }

    // ------------------------------------------------------------------
    // Location
    // ------------------------------------------------------------------

    fun verifyLocation(lat: Double? = null, lng: Double? = null) {
        _uiState.value = ESignUiState.Loading
        // Cleared before the call so an earlier success cannot be consumed while a new attempt is
        // in flight.
        _locationVerificationReady.value = false
        viewModelScope.launch {
            // Taken before the call, so the minimum display time includes the network round trip.
            val startedAt = System.currentTimeMillis()
            repo.verifyLocation(lat, lng)
                .onSuccess {
                    // Runs before any state change, so neither success nor failure is shown sooner
                    // than 1.2 s after the start.
                    ensureMinimumLocationVerificationDuration(startedAt)
                    locationPending = false
                    // The flow does not advance here. It waits for
                    // proceedAfterLocationVerification, which the screen calls.
                    _locationVerificationReady.value = true
                    _uiState.value = ESignUiState.Idle
                }
                .onFailure { throwable ->
                    ensureMinimumLocationVerificationDuration(startedAt)
                    _locationVerificationReady.value = false
                    handleError(throwable)
                }
        }
    }

    fun proceedAfterLocationVerification() {
        // Proceeds only after a successful verification. The flag is cleared first, so a second
        // call does nothing.
        if (_locationVerificationReady.value != true) return
        _locationVerificationReady.value = false
        dispatchNextVerificationStep()
    }

    /**
     * Suspends only for the remainder: a call that took 300 ms waits 900 ms more, and one that
     * took 1500 ms does not wait at all.
     */
    private suspend fun ensureMinimumLocationVerificationDuration(startedAt: Long) {
        val elapsed = System.currentTimeMillis() - startedAt
        if (elapsed < MIN_LOCATION_VERIFICATION_DURATION_MS) {
            delay(MIN_LOCATION_VERIFICATION_DURATION_MS - elapsed)
        }
    }

    // ------------------------------------------------------------------
    // PDF preview
    // ------------------------------------------------------------------

    fun loadPdfForPreview() {
        // Downloads at most once per session. Repeated calls while a URL is held return without
        // touching state.
        if (_pdfUrl.value != null) return
        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.downloadPdf()
                .onSuccess { url ->
                    _pdfUrl.value = url
                    _uiState.value = ESignUiState.Idle
                }
                .onFailure { handleError(it) }
        }
    }

    fun proceedToElements() {
        // Emits directly, without checking whether any verifications are still pending.
        emit(ESignNavEvent.ToElementsCollection)
    }

    // ------------------------------------------------------------------
    // Asset upload
    // ------------------------------------------------------------------

    fun uploadAsset(file: File, onResult: (assetId: String?, error: String?) -> Unit) {
        // Reports through the callback instead of uiState, so no spinner or toast is shown. On
        // failure, the error text is null if the throwable has no message.
        viewModelScope.launch {
            repo.uploadAsset(file)
                .onSuccess { assetId -> onResult(assetId, null) }
                .onFailure { onResult(null, it.message) }
        }
    }

    // ------------------------------------------------------------------
    // PDF elements (text fields, date, number, etc.)
    // ------------------------------------------------------------------

    fun setCurrentElementIndex(index: Int) {
        // Stored as given, with no range check against the session's elements.
        _currentElementIndex.value = index
    }

    fun setFieldValue(fieldId: String, type: String, value: String) {
        if (!isRuntimeInputField(fieldId)) return
        // A date field always stores the literal "now", whatever was typed. A number field tries
        // Long, then Double, and otherwise keeps the text: "42" gives 42L, "4.5" gives 4.5, and
        // "4,5" stays a string.
        val coercedValue: Any = when (type) {
            "date" -> "now"
            "number" -> value.toLongOrNull() ?: value.toDoubleOrNull() ?: value
            else -> value
        }
        collectedFields[fieldId] = DrawField(type, coercedValue)
    }

    /**
     * Returns the stored value as text, so a date field always reads back "now" and numbers read
     * back in parsed form: "007" becomes "7".
     */
    fun getFieldValue(fieldId: String): String? = collectedFields[fieldId]?.value?.toString()

    /** Marks the runtime-input field at [index] as completed. */
    fun fieldCompleted(index: Int) {
        runtimeInputFieldId(index)?.let { completedFieldIds.add(it) }
    }

    internal fun isFieldCompleted(fieldId: String): Boolean = fieldId in completedFieldIds

    /**
     * Completes the current field, then moves to the next runtime-input field, or submits the
     * collected fields after the last one.
     */
    fun completeAndAdvanceOrSubmit() {
        val index = _currentElementIndex.value ?: 0
        fieldCompleted(index)
        val total = _session.value?.elements?.count { it.requiresRuntimeInput } ?: 0
        if (index < total - 1) setCurrentElementIndex(index + 1) else submitElements()
    }

    private fun runtimeInputFieldId(index: Int): String? =
        _session.value?.elements?.filter { it.requiresRuntimeInput }?.getOrNull(index)?.fieldId

    fun submitElements() {
        // Once a submission has started, further calls are no-ops.
        if (elementsSubmissionStarted) return

        // Nothing is submitted while no session is loaded.
        val sessionSnapshot = _session.value ?: return
        // Only fields that need runtime input are required. Collected values for any other ids are
        // dropped from the payload.
        val restrictedFieldIds = sessionSnapshot.elements
            .filter { it.requiresRuntimeInput }
            .map { it.fieldId }
            .toSet()
        val fieldsToSubmit = collectedFields
            .filterKeys { fieldId -> fieldId in restrictedFieldIds }
            .toMutableMap()

        // fieldsToSubmit keeps only required ids, so a smaller size means at least one is missing.
        // Example: 3 required and 2 filled returns silently, with no toast or state change.
        val hasMissingRestrictedField =
            restrictedFieldIds.isNotEmpty() && fieldsToSubmit.size < restrictedFieldIds.size
        if (hasMissingRestrictedField) return

        // Wet-signature fields that already carry a value are added after the check, so they never
        // count toward the required set. An entry with the same id as a collected value replaces
        // it.
        sessionSnapshot.elements
            .filter { field ->
                field.type == ElementType.SIGNATURE && field.allowWetSignature == true && field.value != null
            }
            .forEach { field ->
                val signatureValue = field.value ?: return@forEach
                fieldsToSubmit[field.fieldId] = DrawField(
                    type = "signature",
                    value = signatureValue,
                )
            }

        // Set before launching, so a second tap during the call returns at the first check.
        elementsSubmissionStarted = true
        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.drawOnPdf(fieldsToSubmit)
                .onSuccess { continueAfterElementSubmission() }
                .onFailure {
                    // Let the user retry if drawOnPdf itself failed.
                    elementsSubmissionStarted = false
                    // Only this failure unlocks submission. Failures in the later consent or
                    // session steps leave the flag set until retryCheckSession.
                    handleError(it, ESignError.CODE_DRAW_FAILED)
                }
        }
    }

    /**
     * Picks the finishing path from the session's signType. An unknown or missing type ends in a
     * FatalError naming that value.
     */
    private suspend fun continueAfterElementSubmission() {
        when (_session.value?.signType) {
            "suresign", "pfx" -> callSuresignConsent()
            "aadhaar" -> checkSessionBeforeESign()
            else -> {
                val unsupportedOption = _session.value?.signType
                emit(
                    ESignNavEvent.FatalError(
                        ESignError(
                            code = ESignError.CODE_ESIGN_FAILED,
                            message = "Unsupported sign type: $unsupportedOption. Please contact support."
                        )
                    )
                )
            }
        }
    }

    /**
     * On success, builds a RedirectResult with an empty URL, a "success" status and the session
     * ids (or empty strings if no session is held), then navigates to the redirect screen.
     */
    private suspend fun callSuresignConsent() {
        repo.suresignConsent()
            .onSuccess {
                val currentSession = _session.value
                _uiState.value = ESignUiState.Idle
                _redirectResult.value = RedirectResult(
                    redirectUrl = "",
                    status = "success",
                    clientId = currentSession?.clientId.orEmpty(),
                    signerId = currentSession?.signerId.orEmpty()
                )
                emit(ESignNavEvent.ToRedirectScreen)
            }
            .onFailure { handleError(it, ESignError.CODE_ESIGN_FAILED) }
    }

    private suspend fun checkSessionBeforeESign() {
        // Fetches the session again, so the auth selection screen reads its current state rather
        // than the copy loaded at the start.
        repo.checkSession()
            .onSuccess { data ->
                _session.value = data
                _uiState.value = ESignUiState.Idle
                emit(ESignNavEvent.ToAuthSelection)
            }
            .onFailure { handleError(it) }
    }

    // ------------------------------------------------------------------
    // eSign auth selection
    // ------------------------------------------------------------------

    fun selectAuthType(authType: Int) {
        // Kept in a field so the chosen value is still available to startESign.
        pendingAuthType = authType
        _uiState.value = ESignUiState.Loading

        viewModelScope.launch {
            startESign()
        }
    }

    private suspend fun startESign() {
        // Cancels a poller from an earlier attempt so it cannot report on this new one.
        resetStatusPolling()
        repo.startESign(pendingAuthType)
            .onSuccess { result ->
                _uiState.value = ESignUiState.Idle
                // Only one backend value is handled: it passes result.txnRef to the signer screen.
                // Any other value ends the flow with a FatalError naming the backend.
                if (result.backend == "emudhra") {
                    emit(ESignNavEvent.ToEMudhraAAR(result.txnRef))
                } else {
                    emit(
                        ESignNavEvent.FatalError(
                            ESignError(
                                code = ESignError.CODE_ESIGN_FAILED,
                                message = "Unsupported signing backend: ${result.backend}. Please contact support."
                            )
                        )
                    )
                }
            }
            .onFailure { handleError(it, ESignError.CODE_ESIGN_FAILED) }
    }

    // ------------------------------------------------------------------
    // eMudhra callback — the decoded response is submitted to the backend,
    // then the sign status is polled (10 min timeout).
    // ------------------------------------------------------------------

    fun onEMudhraResult(status: String?, responseXML: String?, errorMsg: String?) {
        // The status is trimmed, and only "1" or "2" count as a response to submit. Anything else,
        // including null, ends the flow, using errorMsg as the message when it is not blank.
        when (status?.trim()) {
            "1", "2" -> {
                // A null result from the decoder is treated as an invalid response and ends the
                // flow without any backend call.
                val decodedXml = decodeEMudhraResponseXml(responseXML)
                if (decodedXml == null) {
                    emit(
                        ESignNavEvent.FatalError(
                            ESignError(
                                ESignError.CODE_ESIGN_FAILED,
                                "eMudhra returned an invalid signing response. Please try again."
                            )
                        )
                    )
                    return
                }
                _uiState.value = ESignUiState.Loading
                viewModelScope.launch {
                    // Polling starts only after the backend accepts the response. A failure here
                    // is fatal, not a toast.
                    repo.submitNsdlResponse(decodedXml)
                        .onSuccess {
                            _uiState.value = ESignUiState.Idle
                            startStatusPolling()
                        }
                        .onFailure { failFatal(it, ESignError.CODE_ESIGN_FAILED) }
                }
            }
            else -> {
                emit(
                    ESignNavEvent.FatalError(
                        ESignError(ESignError.CODE_ESIGN_FAILED, errorMsg?.takeIf { it.isNotBlank() } ?: "eMudhra signing failed. Please try again.")
                    )
                )
            }
        }
    }

    internal fun startStatusPolling() {
        // Returns early while a poller is running, so repeated callbacks do not start parallel
        // polls.
        if (statusPollingJob?.isActive == true) return
        statusPollingJob = viewModelScope.launch {
            // After POLLING_TIMEOUT_MS, ten minutes, withTimeoutOrNull cancels pollStatus and yields
            // null.
            val pollResult = withTimeoutOrNull(POLLING_TIMEOUT_MS) {
                pollStatus()
            }
            // A null result ends with the timeout FatalError, whether it came from the timeout or
            // from pollStatus itself.
            if (pollResult == null) {
                // Polling timed out
                resetStatusPolling()
                emit(
                    ESignNavEvent.FatalError(
                        ESignError(
                            ESignError.CODE_ESIGN_FAILED,
                            "Signing session timed out. Please start a new session."
                        )
                    )
                )
            }
        }
    }

    // ------------------------------------------------------------------
    // Retry after a pending signing session
    // ------------------------------------------------------------------

    fun retryAfterPending() {
        // With no session held, the retry limit is not checked and the flow goes straight to a
        // fresh fetch.
        val currentSession = _session.value
        if (currentSession != null && !currentSession.canRetryAfterPending()) {
            failMaxRetryAttempts()
            return
        }

        resetStatusPolling()
        _uiState.value = ESignUiState.Loading
        viewModelScope.launch {
            repo.checkSession()
                .onSuccess { data ->
                    _session.value = data
                    // Branch order matters: failed wins over completed, and both win over a new
                    // authentication attempt. If none applies, the retry-limit error is shown.
                    when {
                        data.failed -> {
                            _uiState.value = ESignUiState.Idle
                            emit(
                                ESignNavEvent.FatalError(
                                    ESignError(
                                        code = ESignError.CODE_ESIGN_FAILED,
                                        message = "The eSign session has failed. Please contact support."
                                    )
                                )
                            )
                        }
                        data.completed -> {
                            _uiState.value = ESignUiState.Idle
                            emit(ESignNavEvent.Finished("completed", data.clientId, data.signerId))
                        }
                        data.canStartAuthenticationAttempt() -> {
                            _uiState.value = ESignUiState.Idle
                            emit(ESignNavEvent.ToAuthSelection)
                        }
                        else -> {
                            _uiState.value = ESignUiState.Idle
                            failMaxRetryAttempts()
                        }
                    }
                }
                .onFailure { handleError(it) }
        }
    }

    /**
     * Shared by the up-front limit check and the fallback branch after a fresh fetch, so both show
     * the same message.
     */
    internal fun failMaxRetryAttempts() {
        emit(
            ESignNavEvent.FatalError(
                ESignError(
                    code = ESignError.CODE_ESIGN_FAILED,
                    message = "Maximum retry attempts reached. Please start a new signing session."
                )
            )
        )
    }

    // ------------------------------------------------------------------
    // Full session restart
    // ------------------------------------------------------------------

    fun retryCheckSession() {
        // Clears everything tied to the old session, so the next session starts with no stale
        // values, PDF URL, pending flags or submission lock. The cached PDF file and bitmaps are
        // kept until onCleared.
        sessionFetched = false
        _session.value = null
        _pdfUrl.value = null
        _locationVerificationReady.value = false
        collectedFields.clear()
        fieldPreviewPaths.clear()
        completedFieldIds.clear()
        elementsSubmissionStarted = false
        smsPending = false
        emailPending = false
        locationPending = false
        // Must run after sessionFetched is cleared, or checkSession would return at once.
        checkSession()
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    override fun onCleared() {
        super.onCleared()
        // Polling is cancelled before the channels close. Any later trySend on a closed channel
        // fails quietly instead of throwing.
        resetStatusPolling()
        _navEvent.close()
        _toastEvent.close()
        // Deletes the cached PDF file and recycles the page bitmaps. Both references are then
        // nulled so nothing reuses them.
        elementsPdfFilePath?.let { path -> File(path).delete() }
        elementsPdfFilePath = null
        elementPageBitmaps?.forEach { it.recycle() }
        elementPageBitmaps = null
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private fun handleError(throwable: Throwable, fallbackCode: String = ESignError.CODE_UNKNOWN) {
        // The non-terminal path: clears the spinner and shows the message as a toast, leaving the
        // user on the current screen.
        val esignError = toError(throwable, fallbackCode)
        _uiState.value = ESignUiState.Idle
        _toastEvent.trySend(esignError.message)
    }

    /**
     * Terminal error — sets Idle state so no stale spinner lingers, then emits
     * a [ESignNavEvent.FatalError] nav event.
     */
    private fun failFatal(throwable: Throwable, fallbackCode: String = ESignError.CODE_UNKNOWN) {
        // The terminal path: the same error mapping as handleError, but routed to navigation so
        // the screen can leave the flow.
        val esignError = toError(throwable, fallbackCode)
        _uiState.value = ESignUiState.Idle
        emit(ESignNavEvent.FatalError(esignError))
    }

    internal fun emit(event: ESignNavEvent) {
        // trySend never suspends. With BUFFERED capacity, an event is dropped only if the buffer
        // is full or the channel is closed.
        _navEvent.trySend(event)
    }

    /**
     * Repository exceptions keep their own ESignError. Anything else gets the caller's fallback
     * code and the throwable's message, or a generic message if it has none.
     */
    private fun toError(throwable: Throwable, fallbackCode: String): ESignError =
        if (throwable is ESignRepositoryException) {
            throwable.error
        } else {
            ESignError(
                code = fallbackCode,
                message = throwable.message ?: "An unexpected error occurred."
            )
        }

    internal fun currentSessionIds(fallbackClientId: String = ""): Pair<String, String> {
        val currentSession = _session.value
        // Falls back to the given client id and an empty signer id when no session is held.
        return Pair(currentSession?.clientId ?: fallbackClientId, currentSession?.signerId ?: "")
    }

    private fun isRuntimeInputField(fieldId: String): Boolean {
        // While no session is loaded, every id counts as a runtime-input field, so setFieldValue
        // and setFieldPreview accept values before the session arrives.
        val sessionSnapshot = _session.value ?: return true
        return sessionSnapshot.elements.any { field -> field.fieldId == fieldId && field.requiresRuntimeInput }
    }

    // Builds a RedirectResult from the redirect URL's query parameters.
    internal fun parseRedirectUrl(url: String, fallbackStatus: String = "unknown"): RedirectResult {
        // Missing query parameters become empty ids or fallbackStatus. If parsing throws, the same
        // fallbacks are used and the raw URL is kept.
        return try {
            val uri = Uri.parse(url)
            val status = uri.getQueryParameter("status") ?: fallbackStatus
            val clientId = uri.getQueryParameter("client_id") ?: ""
            val signerId = uri.getQueryParameter("signer_id") ?: ""
            RedirectResult(redirectUrl = url, status = status, clientId = clientId, signerId = signerId)
        } catch (e: Exception) {
            RedirectResult(redirectUrl = url, status = fallbackStatus, clientId = "", signerId = "")
        }
    }

    internal fun resetStatusPolling() {
        // With no job this only nulls the field. Cancellation is cooperative, so a running poller
        // stops at its next suspension point.
        statusPollingJob?.cancel()
        statusPollingJob = null
    }
}
