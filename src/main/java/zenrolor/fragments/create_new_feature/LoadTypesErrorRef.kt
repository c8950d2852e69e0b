/*
 * Singleton that forwards every error to LoadTypesErrorLogger by delegation.
 */
package zenrolor.fragments.create_new_feature

internal object LoadTypesErrorRef : (Throwable) -> Unit by LoadTypesErrorLogger
