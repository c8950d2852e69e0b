/*
 * HTTP status codes named for server responses: 404 and 204.
 */
package entities.enums

enum class ServerErrorCode(val number: Int) {
    NOT_FOUND(404),
    NO_CONTENT(204)
}
