/*
 * Load states of a business consult screen: none, data, error and fetching.
 */
package consulting.fragments

enum class BusinessConsultState {
    BUSINESS_CONSULT_NONE,
    BUSINESS_CONSULT_HAVEDATA,
    BUSINESS_CONSULT_ERROR,
    BUSINESS_CONSULT_FETCH
}
