/*
 * Holds shared map values: layer ids, feature property keys and the strings they are matched
 * against, plus text, cluster and zoom settings. Scalars are const so they are inlined at each
 * use, while the arrays are plain vals because const cannot hold arrays.
 */
package map

object MapConstants {
    // map cluster
    const val circleOpacityFake = .05f
    const val circleRadiusFake = .1f
    const val maxFeaturesFromCluster = 100L
    const val clusterSelectedRadius = 14f
    const val clusterSelectedStrokeWidth = 1f
    /**
     * Array<String> matches the String[] that Mapbox's textFont property takes.
     */
    val clusterCountFont = arrayOf("Roboto Bold")
    const val clusterCountTextSize = 12f
    const val idLayerCluster = "poi_app_net_cluster-count"

    // map shared
    const val minZoomToReset = 1.0
    const val maxZoomLevel = 20.0
    const val maxTopHotPoints = 3
    const val defaultUserZoom = 15.0
    /**
     * Boxed Float arrays fit Mapbox's textOffset, which takes Float[]; the second entry is the
     * vertical offset in ems.
     */
    val defaultTextOffset = arrayOf(0f, .6f)
    val largeTextOffset = arrayOf(0f, 1.6f)
    const val maxTextWidth = 9.0f
    /**
     * MapBeaming inserts its circle layer directly below this id.
     */
    const val idLayerEvents = "poi_appnet_events"

    // map search
    const val maxSearchResult = 30

    // map events
    const val defaultTextFont = "Roboto Bold"
    const val defaultTextSize = 12f
    const val defaultTextHaloWidth = 1f
    const val defaultTextPadding = 2f
    const val textSizeSmall = 11f
    const val maxBeamEventsFeatures = 50

    // map key
    const val keyName = "name"
    const val keyCount = "cnt"
    const val keyClass = "class"
    const val keySubClass = "subclass"
    const val keyRank = "rank"
    const val keyClick = "clickurl"
    const val keyIconUrl = "icon_url"
    const val keyAddress = "address"
    const val keyCluster = "cluster"
    /**
     * Same name as the count property that Mapbox adds to clustered GeoJSON points.
     */
    const val keyCountAnother = "point_count"
    const val keyDetails = "details"
    const val keyEventStartTimeUtc = "event_start_timestamp_utc"
    const val keyEventEndTimeUtc = "event_end_timestamp_utc"
    const val keyTitle = "title"
    const val keyHighlighted = "highlighted"
    const val keyAppNetId = "appnetid"
    const val valueGeoFeature = "geofeature"
    const val keyTop = "top"
    /**
     * Holds the same string as valueBeamingHot, so a match on one also matches the other.
     */
    const val valueHot = "hot"
    const val keyIsHot = "is_hot"

    // map beaming
    const val keyBeaming = "beaming"
    const val keyBeam = "beam"
    const val maxBeamDynamicFeatures = 50
    const val valueBeamingCurrent = "current"
    const val valueBeamingUpcoming = "upcoming"
    const val valueBeamingHot = "hot"
    const val valueBeamingHelpRequestUrgent = "helprequest-urgent"
    const val valueBeamingHelpRequest = "helprequest"
    const val valueBeamingIncident = "incident"

    //zoom for symbols
    const val minZoomSymbolHot = 12f
}
