package app.journey

/** A value that carries no data, used to signal that something happened. */
class Empty
