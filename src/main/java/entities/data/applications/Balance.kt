/*
 * Account balance record; getMoney adds adjustment to balance, so 10.5 and -0.5 give "$10.0".
 */
package entities.data.applications

data class Balance(
    val accountid: String,
    val balance: Float,
    val adjustment: Float,
    val updatedon: String
) {
    fun getMoney(): String = "$" + (balance + adjustment)
}
