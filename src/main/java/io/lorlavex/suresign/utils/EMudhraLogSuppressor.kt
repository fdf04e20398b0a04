/*
 * Wraps System.out and System.err once, so that a shared flag can switch their output off and on.
 * mute installs the wrappers under a lock and then sets the flag. unmute only clears the flag, so
 * the wrappers stay installed for the rest of the process.
 */
package io.lorlavex.suresign.utils

import java.io.PrintStream

/**
 * Redirects the JVM's stdout and stderr streams through a filter that drops
 * all output while muting is on, and passes everything through unchanged
 * otherwise. The filter is installed lazily on the first call to [mute].
 */
internal object EMudhraLogSuppressor {

    /**
     * Volatile so that every thread sees a mute or unmute right away without taking the lock.
     */
    @Volatile private var muting = false
    /**
     * Read and written only inside the synchronized ensureInstalled, which guards against wrapping
     * the streams twice.
     */
    private var installed = false

    @Synchronized
    private fun ensureInstalled() {
        if (installed) return
        val originalErr: PrintStream = System.err
        System.setErr(FilteringStream(originalErr))
        val originalOut: PrintStream = System.out
        System.setOut(FilteringStream(originalOut))
        installed = true
    }

    /** Start suppressing all output. Idempotent. */
    @Synchronized
    fun mute() {
        ensureInstalled()
        muting = true
    }

    /** Stop suppressing — subsequent lines pass through unchanged. */
    fun unmute() {
        muting = false
    }

    /**
     * Each wrapper forwards to the stream captured at install time, and checks the flag on every
     * intercepted call.
     */
    private class FilteringStream(private val real: PrintStream) : PrintStream(real) {

        // Intercepts the print/write overloads so that nothing reaches the
        // real stream while muting.
        override fun println() { if (!muting) real.println() }
        override fun println(s: String?) { if (!muting) real.println(s) }
        override fun println(x: Any?) { if (!muting) real.println(x) }
        override fun print(s: String?) { if (!muting) real.print(s) }
        override fun print(o: Any?) { if (!muting) real.print(o) }
        override fun write(b: Int) { if (!muting) real.write(b) }
        override fun write(buf: ByteArray, off: Int, len: Int) {
            if (!muting) real.write(buf, off, len)
        }
    }
}
