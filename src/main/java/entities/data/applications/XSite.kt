package entities.data.applications

/**
 * The xSite of a point: the same data as zenrolor.models.XSiteData (url, title, icon).
 */
typealias XSite = zenrolor.models.XSiteData
