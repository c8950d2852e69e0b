/*
 * Wraps one page of XPoint results in a mutable ArrayList, without parceling.
 */
package entities.data.map

class XpointResponse(
    val pageData: ArrayList<XPoint>
) {
}
