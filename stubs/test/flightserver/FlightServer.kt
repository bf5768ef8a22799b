package flightserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Stand-in for the flight API server, which can't be had: an HTTP server on 127.0.0.1 (port chosen
 * at start) for the nine POST endpoints of SearchFlightsV2Repository. It answers from the daily
 * schedules in flights.json (beside this file), placing each one on the day a request asks for, or
 * on the days around now for boards and status, so times and statuses follow the clock. Answers
 * come in the {"data": ...} envelope that ImpalaResponseConverter unwraps; push subscriptions are
 * kept per device token. The app reaches it through the system property flightapi.url = baseUrl.
 * main() serves it on its own and prints that URL.
 */
class FlightServer private constructor(private val server: HttpServer) {

    private val mapper = ObjectMapper()
    private val data = mapper.readTree(FlightServer::class.java.getResourceAsStream("flights.json"))
    private val zones = data["airports"].fields().asSequence().associate { it.key to ZoneId.of(it.value.asText()) }
    private val subscriptions = HashMap<String, LinkedHashMap<String, JsonNode>>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1/"

    /** One scheduled flight placed on the local departure day [day]. */
    private inner class Leg(val schedule: JsonNode, val day: LocalDate) {
        val airline: String = schedule["airline"].asText()
        val number: Int = schedule["number"].asInt()
        val from: String = schedule["from"].asText()
        val to: String = schedule["to"].asText()
        val departure: ZonedDateTime = ZonedDateTime.of(day, LocalTime.parse(schedule["departs"].asText()), zones.getValue(from))
        val arrival: ZonedDateTime = departure.plusMinutes(schedule["minutes"].asLong()).withZoneSameInstant(zones.getValue(to))
        val id = "${day.format(DateTimeFormatter.BASIC_ISO_DATE)}_${airline}_${number}_${from}_$to"
        val codes = listOf(airline to number) + schedule.path("codeshares").map { it["airline"].asText() to it["number"].asInt() }
    }

    private fun legs(day: LocalDate) = data["flights"].map { Leg(it, day) }

    /** Flights of the days around now whose departure (or arrival) lies within 12 hours of now. */
    private fun legsAroundNow(byArrival: Boolean): List<Leg> {
        val today = LocalDate.now(ZoneOffset.UTC)
        val now = Instant.now()
        return (-1L..1L).flatMap { legs(today.plusDays(it)) }
            .filter { Duration.between(now, (if (byArrival) it.arrival else it.departure).toInstant()).abs() <= Duration.ofHours(12) }
            .sortedBy { if (byArrival) it.arrival else it.departure }
    }

    /**
     * The itineraries a search finds: each matching flight alone and, where the search names both
     * airports, two flights that connect at a shared airport, the second leaving between
     * [MIN_CONNECTION] and [MAX_CONNECTION] after the first lands. The day asked for is the
     * departure day of the first flight or the arrival day of the last.
     */
    private fun search(query: JsonNode): List<List<Leg>> {
        fun day(key: String) = query[key]?.let { LocalDate.parse(it.asText(), DateTimeFormatter.BASIC_ISO_DATE) }
        val departureDay = day("departureDaystamp")
        val arrivalDay = day("arrivalDaystamp")
        val candidates = (departureDay ?: arrivalDay)?.let { day -> (-1L..1L).flatMap { legs(day.plusDays(it)) } } ?: emptyList()
        val airline = query["airlineId"]?.asText()
        val number = query["flightNumber"]?.asInt()
        val from = query["departureAirportId"]?.asText()
        val to = query["arrivalAirportId"]?.asText()
        val connecting = if (from == null || to == null) emptyList() else candidates.flatMap { first ->
            candidates.filter { first.to == it.from && Duration.between(first.arrival, it.departure) in MIN_CONNECTION..MAX_CONNECTION }
                .map { listOf(first, it) }
        }
        return (candidates.map { listOf(it) } + connecting).filter { legs ->
            // City ids are not known here, so a search by city finds nothing.
            !query.has("departureCityId") && !query.has("arrivalCityId") &&
                (departureDay == null || legs.first().departure.toLocalDate() == departureDay) &&
                (arrivalDay == null || legs.last().arrival.toLocalDate() == arrivalDay) &&
                (from == null || from == legs.first().from) && (to == null || to == legs.last().to) &&
                legs.all { leg -> leg.codes.any { (a, n) -> (airline == null || airline == a) && (number == null || number == n) } }
        }
    }

    private fun legForId(id: String): Leg? {
        val parts = id.split("_")
        if (parts.size != 5) return null
        val day = runCatching { LocalDate.parse(parts[0], DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull() ?: return null
        return legs(day).firstOrNull { it.airline == parts[1] && it.number.toString() == parts[2] && it.from == parts[3] && it.to == parts[4] }
    }

    /** A flight as the app's FlightDeserializer reads it; the status follows the clock. */
    private fun flightJson(leg: Leg): ObjectNode {
        val s = leg.schedule
        val delay = s.path("delayMinutes").asLong(0)
        val departs = leg.departure.plusMinutes(delay).toInstant()
        val arrives = leg.arrival.plusMinutes(delay).toInstant()
        val now = Instant.now()
        val cancelled = s.path("cancelled").asBoolean(false)
        val status = when {
            cancelled -> 6
            now < departs -> 1
            now < departs.plusSeconds(600) -> 2
            now < arrives -> 3
            now < arrives.plusSeconds(600) -> 4
            else -> 5
        }
        fun time(at: Instant, vararg fields: Pair<String, String>) = mapper.createObjectNode().apply {
            put("t", at.epochSecond)
            fields.forEach { (key, field) -> s[field]?.let { put(key, it.asText()) } }
        }
        return mapper.createObjectNode().apply {
            put("fid", leg.id)
            putObject("fc").put("a", leg.airline).put("n", leg.number)
            putArray("c").apply { leg.codes.drop(1).forEach { (a, n) -> addObject().put("a", a).put("n", n) } }
            putObject("ep").put("d", leg.from).put("a", leg.to)
            putObject("sc").apply {
                set<JsonNode>("d", time(leg.departure.toInstant(), "m" to "departureTerminal", "g" to "departureGate"))
                set<JsonNode>("a", time(leg.arrival.toInstant(), "m" to "arrivalTerminal", "g" to "arrivalGate", "b" to "baggageClaim"))
                put("eid", s["aircraft"].asText())
                putObject("tn").put("a", s["tail"].asText())
            }
            putObject("st").apply {
                put("s", status)
                if (!cancelled) {
                    putObject("d").apply {
                        set<JsonNode>("e", time(departs).put("d", delay))
                        if (status >= 2) set<JsonNode>("a", time(departs))
                    }
                    putObject("a").apply {
                        set<JsonNode>("e", time(arrives).put("d", delay))
                        if (status >= 4) set<JsonNode>("a", time(arrives))
                    }
                }
            }
        }
    }

    private fun board(legs: List<Leg>): JsonNode = mapper.createObjectNode().apply { putArray("f").addAll(legs.map { flightJson(it) }) }

    private fun answer(path: String, body: JsonNode): Any? = when (path) {
        "flight/search" -> mapper.createObjectNode().apply {
            putArray("s").addAll(search(body["query"]).map { legs -> mapper.createObjectNode().apply { putArray("l").addAll(legs.map { flightJson(it) }) } })
        }
        "flight/status" -> board(body["flightIds"].mapNotNull { legForId(it.asText()) })
        "airport/departures" -> board(legsAroundNow(false).filter { it.from == body["airportId"].asText() })
        "airport/arrivals" -> board(legsAroundNow(true).filter { it.to == body["airportId"].asText() })
        "airline/currentFlights" -> board(legsAroundNow(false).filter { it.airline == body["airlineId"].asText() })
        else -> synchronized(subscriptions) {
            val device = subscriptions.getOrPut(body["deviceToken"].asText()) { LinkedHashMap() }
            when (path) {
                "pushNotification/subscribe" -> {
                    if (body.path("cleanupSubscriptions").asBoolean(false)) device.clear()
                    body["subscriptions"].forEach { device[it["flightId"].asText()] = it }
                    true
                }
                "pushNotification/unsubscribe" -> { body["subscriptions"].forEach { device.remove(it["flightId"].asText()) }; true }
                "pushNotification/unsubscribeAll" -> { device.clear(); true }
                "pushNotification/list" -> device.values.toList()
                else -> throw NoSuchElementException(path)
            }
        }
    }

    private fun handle(exchange: HttpExchange) {
        val (code, payload) = try {
            if (exchange.requestMethod != "POST") 405 to null
            else 200 to answer(exchange.requestURI.path.removePrefix("/v1/"), mapper.readTree(exchange.requestBody))
        } catch (e: NoSuchElementException) {
            404 to null
        } catch (e: Exception) {
            400 to e.toString()
        }
        val bytes = mapper.writeValueAsBytes(mapOf("data" to payload, "code" to code))
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() = server.stop(0)

    companion object {
        /** A connection: at least 30 minutes (about the shortest a hub allows for a change), at most 2 hours. */
        private val MIN_CONNECTION = Duration.ofMinutes(30)
        private val MAX_CONNECTION = Duration.ofHours(2)

        fun start(): FlightServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            return FlightServer(http).also { flights ->
                http.createContext("/v1/") { flights.handle(it) }
                http.start()
            }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            println(start().baseUrl)
        }
    }
}

/**
 * Starts the stand-in once for a whole test run and points the app at it (flightapi.url), before
 * any test builds the app's Retrofit client. Registered as a listener in the pom's surefire setup.
 */
class FlightServerListener : org.junit.runner.notification.RunListener() {
    override fun testRunStarted(description: org.junit.runner.Description?) {
        if (System.getProperty("flightapi.url") == null) System.setProperty("flightapi.url", FlightServer.start().baseUrl)
    }
}
