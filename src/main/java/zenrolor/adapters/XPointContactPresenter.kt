/*
 * Holds one editable contact row; each instance gets a random UUID id unless the caller passes
 * one.
 */
package zenrolor.adapters

import java.util.UUID

import zenrolor.enums.XPointRole

data class XPointContactPresenter(
    var id: String = UUID.randomUUID().toString(),
    var userName: String,
    var role: XPointRole,
    var customRole: String
)
