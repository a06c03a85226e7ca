package app.instabug

object InstabugKeys {
    /**
     * Passed with the device id to Instabug.identifyUser.
     */
    const val USER_IDENTIFIER: String = "userIdentifier"
}
