// STAND-IN, not the app's code: the weather service can't be had here. A small HTTP server on
// 127.0.0.1 (port chosen at run time) answering WeatherApi's call GET /v1/current?lat=&lng=&client=
// with the current condition of the nearest station in weather.json beside this file (within half a
// degree; else 404). start() points the app's setting (system property weather.api.url) at it.
package weather

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class WeatherStandIn private constructor(private val stations: JsonNode) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/current") { exchange -> exchange.use { current(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun current(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lat = query["lat"]?.toDoubleOrNull()
        val lng = query["lng"]?.toDoubleOrNull()
        val station = if (lat == null || lng == null) null else stations
            .map { it to Math.hypot(it["lat"].asDouble() - lat, it["lng"].asDouble() - lng) }
            .filter { it.second <= 0.5 }
            .minByOrNull { it.second }?.first
        val (status, body) = if (station == null) 404 to "no station near this place"
            else 200 to ObjectMapper().writeValueAsString(station["current"])
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Starts a server with the stations of weather.json and points the app at it. */
        fun start(): WeatherStandIn {
            val data = WeatherStandIn::class.java.getResourceAsStream("weather.json")!!.use { ObjectMapper().readTree(it) }
            val standIn = WeatherStandIn(data["stations"])
            System.setProperty("weather.api.url", standIn.url)
            return standIn
        }
    }
}
