/*
 * Holds a mutable message with id, type, an optional recipient and a keyed payload. Each
 * constructor sets a longer prefix of these fields and leaves the rest null.
 */
package entities.data.signal

class Signal {

    var id: String? = null
    var type: String? = null
    var to: String? = null

    // Map to work with multiple payload keys
    var payload: Map<String, Any>? = null

    constructor()

    constructor(id: String, type: String) {
        this.id = id
        this.type = type
    }

    constructor(id: String, type: String, to: String) {
        this.id = id
        this.type = type
        this.to = to
    }

    constructor(id: String, type: String, to: String, payload: Map<String, Any>) {
        this.id = id
        this.type = type
        this.to = to
        this.payload = payload
    }
}
