/*
 * Pairs a Phoenix channel with a mutable flag that disables its notifications.
 */
package entities

import org.phoenixframework.channel.Channel

data class ChannelData(val channel: Channel, var disableNotification: Boolean)
