/*
 * Error body read from failed backup requests; errorCode 0 means no backup yet.
 */
package backup

data class Error(
    val error: String,
    val errorCode: Int
)
