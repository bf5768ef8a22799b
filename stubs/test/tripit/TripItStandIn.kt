// STAND-IN, not the app's code: the TripIt service can't be had here. A small HTTP server on
// 127.0.0.1 (port chosen at run time) for what TripItController calls: the OAuth 1.0 token steps
// (request token, authorize, access token; HMAC-SHA1 signatures checked) and the v1 "list object"
// call, answering from the trips in trips.json beside this file. start() points the app's settings
// (system properties tripit.api.url and tripit.web.url) at it. The browser step (open the authorize
// URL, follow its redirect to the app's callback) is the host's part: the test or the run does it.
package tripit

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.runner.Description
import org.junit.runner.Result
import org.junit.runner.notification.RunListener

class TripItStandIn private constructor(private val data: JsonNode) {

    private class Answer(val status: Int, val body: String = "", val location: String? = null)

    private class RequestToken(val secret: String) {
        @Volatile var authorized = false
    }

    private val mapper = ObjectMapper()
    private val random = SecureRandom()
    private val consumers = data["consumers"].associate { it["key"].asText() to it["secret"].asText() }
    private val requestTokens = ConcurrentHashMap<String, RequestToken>()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it, route(it)) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): Answer {
        val path = exchange.requestURI.rawPath
        return when {
            path == "/oauth/request_token" -> requestToken(exchange)
            path == "/oauth/authorize" -> authorize(exchange)
            path == "/oauth/access_token" -> accessToken(exchange)
            path.startsWith("/v1/list/") -> list(exchange, path.removePrefix("/v1/list/").split('/').map(::decode))
            else -> Answer(404, "no such call")
        }
    }

    private fun requestToken(exchange: HttpExchange): Answer {
        if (!isSigned(exchange, oauthParams(exchange), "")) return Answer(401, "bad signature")
        val token = newSecret()
        val secret = newSecret()
        requestTokens[token] = RequestToken(secret)
        return Answer(200, "oauth_token=$token&oauth_token_secret=$secret")
    }

    /** The user's approval: the stand-in holds one account, whose trips are in the data file. */
    private fun authorize(exchange: HttpExchange): Answer {
        val query = formPairs(exchange.requestURI.rawQuery ?: "").toMap()
        val token = query["oauth_token"]
        val requestToken = requestTokens[token] ?: return Answer(404, "unknown request token")
        requestToken.authorized = true
        val callback = query["oauth_callback"] ?: return Answer(200, "authorized")
        val separator = if (callback.contains('?')) '&' else '?'
        return Answer(302, location = "$callback${separator}oauth_token=${encode(token!!)}")
    }

    private fun accessToken(exchange: HttpExchange): Answer {
        val params = oauthParams(exchange)
        val token = params.toMap()["oauth_token"]
        val requestToken = requestTokens[token] ?: return Answer(401, "unknown request token")
        if (!isSigned(exchange, params, requestToken.secret)) return Answer(401, "bad signature")
        if (!requestToken.authorized) return Answer(401, "request token not authorized")
        requestTokens.remove(token)
        val accessToken = newSecret()
        val secret = newSecret()
        accessTokens[accessToken] = secret
        return Answer(200, "oauth_token=$accessToken&oauth_token_secret=$secret")
    }

    /** list/object/name/value/...: the objects of the account's trips that match traveler and type. */
    private fun list(exchange: HttpExchange, segments: List<String>): Answer {
        val params = oauthParams(exchange)
        val secret = accessTokens[params.toMap()["oauth_token"]] ?: return Answer(401, "unknown access token")
        if (!isSigned(exchange, params, secret)) return Answer(401, "bad signature")
        if (segments[0] != "object" || segments.size % 2 != 1) return Answer(400, "only list/object/name/value/... is served")
        val filter = segments.drop(1).chunked(2).associate { it[0] to it[1] }
        if (filter["format"] != "json") return Answer(400, "the stand-in answers format json only")

        val traveler = filter["traveler"] ?: "true"
        val byKey = LinkedHashMap<String, MutableList<JsonNode>>()
        for (trip in data["trips"]) {
            val isTraveler = trip["is_traveler"].asBoolean()
            if (traveler == "true" && !isTraveler || traveler == "false" && isTraveler) continue
            for (item in trip["objects"]) {
                val type = item["type"].asText()
                if (filter["type"] != null && filter["type"] != type) continue
                val copy = (item.deepCopy<ObjectNode>()).put("trip_id", trip["id"].asText())
                copy.remove("type")
                byKey.getOrPut(type.replaceFirstChar { it.uppercase() } + "Object") { mutableListOf() }.add(copy)
            }
        }

        // As TripIt's JSON does, a single object stands alone and several stand in an array.
        val answer = mapper.createObjectNode().put("timestamp", System.currentTimeMillis() / 1000)
        for ((key, items) in byKey) {
            answer.set<JsonNode>(key, if (items.size == 1) items[0] else mapper.valueToTree(items))
        }
        return Answer(200, mapper.writeValueAsString(answer))
    }

    /** The oauth_* parameters of the Authorization header plus the query and form parameters. */
    private fun oauthParams(exchange: HttpExchange): List<Pair<String, String>> {
        val params = mutableListOf<Pair<String, String>>()
        exchange.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("OAuth ") }?.let { header ->
            Regex("""([\w.-]+)="([^"]*)"""").findAll(header).forEach {
                if (it.groupValues[1] != "realm") params += decode(it.groupValues[1]) to decode(it.groupValues[2])
            }
        }
        params += formPairs(exchange.requestURI.rawQuery ?: "")
        if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            params += formPairs(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        }
        return params
    }

    /** RFC 5849 3.4: HMAC-SHA1 over method, URL and sorted parameters, keyed by both secrets. */
    private fun isSigned(exchange: HttpExchange, params: List<Pair<String, String>>, tokenSecret: String): Boolean {
        val given = params.toMap()
        val consumerSecret = consumers[given["oauth_consumer_key"]] ?: return false
        val signature = given["oauth_signature"] ?: return false
        if (given["oauth_signature_method"] != "HMAC-SHA1") return false

        val normalized = params.filter { it.first != "oauth_signature" }
            .map { encode(it.first) to encode(it.second) }
            .sortedWith(compareBy({ it.first }, { it.second }))
            .joinToString("&") { "${it.first}=${it.second}" }
        val requestUrl = "http://" + exchange.requestHeaders.getFirst("Host").lowercase() + exchange.requestURI.rawPath
        val base = exchange.requestMethod.uppercase() + "&" + encode(requestUrl) + "&" + encode(normalized)
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec("${encode(consumerSecret)}&${encode(tokenSecret)}".toByteArray(), "HmacSHA1"))
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(base.toByteArray()))
        return MessageDigest.isEqual(expected.toByteArray(), signature.toByteArray())
    }

    private fun answer(exchange: HttpExchange, answer: Answer) {
        answer.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.responseHeaders.add("Content-Type", if (answer.body.startsWith("{")) "application/json" else "text/plain")
        val bytes = answer.body.toByteArray()
        exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun newSecret() = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun formPairs(form: String) = form.split('&').filter { it.isNotEmpty() }
        .map { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    companion object {
        /** Starts a stand-in with the trips of trips.json and points the app's settings at it. */
        fun start(): TripItStandIn {
            val data = TripItStandIn::class.java.getResourceAsStream("trips.json")!!.use { ObjectMapper().readTree(it) }
            val standIn = TripItStandIn(data)
            System.setProperty("tripit.api.url", standIn.url)
            System.setProperty("tripit.web.url", standIn.url)
            return standIn
        }

        private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")

        /** RFC 3986 percent-encoding, as OAuth 1 signs with. */
        private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")
            .replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
    }
}

/**
 * Starts the stand-in before a test run (pom.xml names this listener to surefire), so the settings
 * point at it before the app first reads them.
 */
class TripItStandInListener : RunListener() {
    private var standIn: TripItStandIn? = null

    override fun testRunStarted(description: Description?) {
        standIn = TripItStandIn.start()
    }

    override fun testRunFinished(result: Result?) {
        standIn?.stop()
    }
}
