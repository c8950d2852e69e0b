/*
 * Turns a throwable into its printed stack trace and either writes it to a local log file or posts
 * it to the MyArea repository. A posted log is a JSON object that carries a device description, a
 * level code and the text.
 */
package entities

import android.os.Build
import com.google.gson.JsonObject
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import utils.Repository
import utils.RxHelper

object Log
{
    // Level codes sent in the "lvl" field, and only error is used by the calls here.
    const val info = 1
    const val error = 3
    const val fatal = 4

    fun saveLog(throwable: Throwable)
    {
        // FileOutputStream opens without append, so each save replaces the previous log.
        FileOutputStream(logFile).use { it.write(throwableToString(throwable).toByteArray()) }
    }

    // Assigning a directory stores the log as "error.log" inside it
    var logFile: File = File("")
        set(value)
        {
            field = File(value, "error.log")
        }

    val deviceId: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL} SDK ${Build.VERSION.SDK_INT}"

    private fun throwableToString(throwable: Throwable): String
    {
        val sw = StringWriter()
        throwable.printStackTrace(PrintWriter(sw))
        return sw.toString()
    }

    fun sendErrorLog(error: Throwable)
    {
        // Here `this.error` refers to the level constant 3, because the parameter named error
        // hides it.
        sendLog(throwableToString(error), this.error)
    }

    private fun sendLog(text: String, lvl: Int)
    {
        val obj = JsonObject()
        obj.addProperty("deviceid", deviceId)
        obj.addProperty("lvl", lvl)
        obj.addProperty("str", text)
        // The body looks like {"deviceid": "...", "lvl": 3, "str": "..."}.
        val body = RequestBody.create(MediaType.parse("application/json"), obj.toString())

        Repository.MyArea.getInstance()
                .sendLogAsync(body)
                .compose(RxHelper().singleTransformer<ResponseBody>())
                .subscribe({}, {})
    }
}
