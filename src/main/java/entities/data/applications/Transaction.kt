/*
 * Immutable transaction outcome: a success flag with transactionid, authcode, respcode, msgcode
 * and msgdescription strings.
 */
package entities.data.applications

data class Transaction(val success: Boolean,
                       val transactionid: String,
                       val authcode: String,
                       val respcode: String,
                       val msgcode: String,
                       val msgdescription: String)
