package app.journey

/**
 * A location-related click: LocationRequirementsViewModel records each one as a fresh [Empty].
 */
typealias LocationClickAction = Empty
