// STAND-IN, not the app's code: the Twitter service can't be had here. A small HTTP server on
// 127.0.0.1 (port chosen at run time) answering the one call the app makes through twitter4j,
// GET /1.1/statuses/user_timeline.json?screen_name=&count=&since_id=&max_id=, from the accounts in
// timelines.json beside this file: each status's time is given as minutes before now, its id grows
// with time; newest first. An unknown account gets Twitter's 404 error 34. The listener points
// twitter4j at it (its own setting, system property twitter4j.restBaseURL).
package twitter

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TwitterStandIn private constructor(private val accounts: JsonNode) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val mapper = ObjectMapper()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/1.1/"

    init {
        server.createContext("/1.1/statuses/user_timeline.json") { exchange -> exchange.use { timeline(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun timeline(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val name = query["screen_name"]
        val account = accounts.fields().asSequence().firstOrNull { it.key.equals(name, ignoreCase = true) }
        if (account == null) {
            send(exchange, 404, mapper.createObjectNode().apply {
                putArray("errors").addObject().put("code", 34).put("message", "Sorry, that page does not exist.")
            })
            return
        }
        val now = System.currentTimeMillis()
        val format = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val userId = account.key.lowercase().hashCode().toLong() and 0xffffffffL
        // a status's id is its time in ms, so ids grow with time as Twitter's do
        val statuses = account.value["statuses"].map { (now - it["minutesAgo"].asLong() * 60_000) to it["text"].asText() }
            .filter { (id, _) -> query["since_id"]?.let { id > it.toLong() } ?: true }
            .filter { (id, _) -> query["max_id"]?.let { id <= it.toLong() } ?: true }
            .sortedByDescending { it.first }
            .take(query["count"]?.toInt() ?: 20)
        val body = mapper.createArrayNode()
        statuses.forEach { (id, text) ->
            body.addObject().apply {
                put("created_at", format.format(Date(id)))
                put("id", id)
                put("id_str", id.toString())
                put("text", text)
                putObject("user").put("id", userId).put("id_str", userId.toString())
                    .put("name", account.value["name"].asText()).put("screen_name", account.key)
            }
        }
        send(exchange, 200, body)
    }

    private fun send(exchange: HttpExchange, status: Int, body: JsonNode) {
        val bytes = mapper.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        fun start(): TwitterStandIn {
            val data = TwitterStandIn::class.java.getResourceAsStream("timelines.json")!!.use { ObjectMapper().readTree(it) }
            return TwitterStandIn(data["accounts"])
        }
    }
}

/**
 * Starts the stand-in once for a whole test run and points twitter4j at it, before any test builds
 * a Twitter client (twitter4j reads its settings once). Registered as a listener in the pom's
 * surefire setup.
 */
class TwitterStandInListener : org.junit.runner.notification.RunListener() {
    override fun testRunStarted(description: org.junit.runner.Description?) {
        if (System.getProperty("twitter4j.restBaseURL") == null) System.setProperty("twitter4j.restBaseURL", TwitterStandIn.start().url)
    }
}
