/*
 * Checks threshold reads and replacement on three rows: alerte 2.5 and crise 3.5 for station 1,
 * and alerte 1 for station 2.
 */
import fr.aquasys.rabbitmq.api.constant.HydrologicalRouting._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.Json
import TestApp._

class ThresholdTest {
  @Before def data(): Unit = sql("truncate seuils_hydro",
    "insert into seuils_hydro values (1, 'alerte', 2.5, 4), (1, 'crise', 3.5, 4), (2, 'alerte', 1, 4)")

  @Test def stationThresholds(): Unit =
    // Ordered by title, alerte before crise.
    assertEquals(Seq(2.5, 3.5), (call(HYDROLOGICAL_STATION_THRESHOLD_READ, """{"id":1}""") \\ "value").map(_.as[Double]))

  @Test def allThresholds(): Unit =
    // Ordered by station, then by title.
    assertEquals(Seq(1.0, 1.0, 2.0), ids(call(HYDROLOGICAL_STATION_THRESHOLD_ALL_READ, "{}"), "stationId"))

  @Test def updateReplacesTheStationsThresholds(): Unit = {
    // Both rows of station 1 are deleted and one is inserted.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 2), call(HYDROLOGICAL_STATION_THRESHOLD_UPDATE,
      """{"user":"u","stationId":1,"thresholds":[{"stationId":1,"title":"vigilance","value":2}]}"""))
    // dataType was not sent, so it is stored as null and omitted from the reply.
    assertEquals(Json.parse("""[{"stationId":1,"title":"vigilance","value":2}]"""), call(HYDROLOGICAL_STATION_THRESHOLD_READ, """{"id":1}"""))
    // Missing stationId and thresholds fail validation.
    assertEquals(Json.obj("error" -> 400), call(HYDROLOGICAL_STATION_THRESHOLD_UPDATE, """{"user":"u"}"""))
  }
}
