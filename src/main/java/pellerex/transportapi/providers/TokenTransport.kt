/*
 * Turns a Token into a JSON string of its access token, type and expiry, and parses such a string
 * back into a Token, using the shared key constants below.
 */
package pellerex.transportapi.providers

import org.joda.time.Instant
import org.json.JSONObject
import pellerex.transportapi.domain.Token

class TokenTransport {
    companion object {
        fun stringify(token: Token): String {
            val json = JSONObject()

            json.put(ACCESS_TOKEN, token.accessToken)
            json.put(TOKEN_TYPE, token.tokenType)
            // The expiry is stored as a string so that Instant's string constructor in unstringify
            // can read it back.
            json.put(EXPIRES, token.expiryTime.toString())

            return json.toString()
        }

        fun unstringify(token: String): Token {
            val json = JSONObject(token)

            // Fails with a JSON error if any key is missing.
            return Token(
                    json.getString(ACCESS_TOKEN),
                    Instant(json.getString(EXPIRES)),
                    json.getString(TOKEN_TYPE))
        }
    }
}

const val ACCESS_TOKEN = "accessToken"
const val TOKEN_TYPE = "tokenType"
const val EXPIRES = "expires"
