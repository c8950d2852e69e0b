/*
 * Reports a file's length in units of 1048576 bytes: 1572864 bytes gives "1.5" as text and 1 as a
 * truncated whole number.
 */
package extensions

import java.io.File
import java.text.DecimalFormat

val File.sizeInMb: String
    get() {
        val df = DecimalFormat("##.##")
        return df.format(length() / 1048576.toDouble())
    }

@JvmName("sizeInMbOf")
fun File.getSizeInMb(): String = sizeInMb

fun File.lengthInMb() = length() / 1048576
