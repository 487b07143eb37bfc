/*
 * Percent-decodes text by collecting each run of consecutive escapes into a byte buffer and
 * decoding that run as strict UTF-8 before the next literal character is copied.
 */
package text

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException

/** Decodes percent-encoded UTF-8 ('+' stays '+'); null when an escape or the UTF-8 is invalid. */
object TextDecoder {
    @JvmStatic
    fun decode(text: String): String? {
        val out = StringBuilder()
        val bytes = ByteArrayOutputStream()
        var i = 0
        try {
            // The loop runs one step past the end, so a run of escapes at the very end is still
            // decoded: for "a%41" the byte 0x41 becomes "A" only when i equals the length.
            while (i <= text.length) {
                if (i < text.length && text[i] == '%') {
                    val hi = hex(text.getOrNull(i + 1))
                    val lo = hex(text.getOrNull(i + 2))
                    // A '%' without two hex digits after it, as in "%4" or "%zz", makes the whole
                    // result null.
                    if (hi < 0 || lo < 0) return null
                    bytes.write(hi * 16 + lo)
                    i += 3
                } else {
                    if (bytes.size() > 0) {
                        // A fresh decoder reports malformed bytes instead of replacing them, so an
                        // invalid sequence such as "%FF" ends in null.
                        out.append(Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())))
                        bytes.reset()
                    }
                    if (i < text.length) out.append(text[i])
                    i++
                }
            }
        } catch (_: CharacterCodingException) {
            return null
        }
        return out.toString()
    }

    /**
     * Only ASCII hex digits count; any other character gives -1.
     */
    private fun hex(c: Char?): Int = if (c != null && c < '\u0080') Character.digit(c, 16) else -1
}
