/*
 * An immutable value pairing a database name and a message id with an integer progress.
 */
package services

data class ProgressInfo(val dataBase : String, val messageId : String, val progress : Int)
