/*
 * Holds event presenters split into upcoming, current and past lists.
 */
package events.model

data class Events(val upcoming: List<EventPresenter>,
                  val current: List<EventPresenter>,
                  val past: List<EventPresenter>)
