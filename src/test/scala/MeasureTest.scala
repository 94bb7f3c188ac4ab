/*
 * Checks the measure handlers against per-station measure tables and typed measures. Station 1
 * gets a hydro_1 table with one measure of 1.5, and a hydro_1_brute table with values 1, 2 and 3
 * on 1 to 3 January 2020. Station 2 has neither table. Station 1's typed measures are of type 5 on
 * 1 January and of type 4 on 2 and 1 January.
 */
import fr.aquasys.rabbitmq.api.constant.HydrologicalRouting._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.Json
import TestApp._

class MeasureTest {
  /**
   * Same columns, in the same order, as HydrologicalMeasure.parser reads.
   */
  private val columns = "(datecreation timestamp, heure timestamp, valeur double precision, debit double precision, " +
    "vitesse double precision, analysepc double precision, analysehb double precision, continuite integer, " +
    "modeobtention integer, precision integer, validite integer, qualification integer, commentaire varchar)"

  /**
   * The per-station tables are dropped and recreated because the truncate covers only the shared
   * tables.
   */
  @Before def data(): Unit = sql(
    "truncate stations_hydro, mesures_typees_hydro",
    "insert into stations_hydro (codestation, codehydro) values (1, 'H1'), (2, 'H2')",
    "drop table if exists hydro_1, hydro_1_brute",
    s"create table hydro_1 $columns",
    s"create table hydro_1_brute $columns",
    "insert into hydro_1 (datecreation, heure, valeur) values ('2020-01-01', '2020-01-01 14:05:00', 1.5)",
    "insert into hydro_1_brute (datecreation, valeur) values ('2020-01-01', 1), ('2020-01-02', 2), ('2020-01-03', 3)",
    "insert into mesures_typees_hydro values (1, 5, '2020-01-01', 1, 'u'), (1, 4, '2020-01-02', 2, 'u'), (1, 4, '2020-01-01', 3, 'u')")

  private def values(key: String, message: String) = (call(key, message) \\ "value").map(_.as[Double])

  @Test def stationMeasuresBetweenDates(): Unit = {
    // A start of 2 January keeps 2 and 3. Start and end both on 2 January keep 2, so both bounds
    // are inclusive. An end of 3 January alone keeps all three.
    val (start, end) = (new DateTime(2020, 1, 2, 0, 0).getMillis, new DateTime(2020, 1, 3, 0, 0).getMillis)
    assertEquals(Seq(2.0, 3.0), values(HYDROLOGICAL_STATION_MEASURE_ALL_READ, s"""{"id":1,"startDate":$start}"""))
    assertEquals(Seq(2.0), values(HYDROLOGICAL_STATION_MEASURE_ALL_READ, s"""{"id":1,"startDate":$start,"endDate":$start}"""))
    assertEquals(Seq(1.0, 2.0, 3.0), values(HYDROLOGICAL_STATION_MEASURE_ALL_READ, s"""{"id":1,"endDate":$end}"""))
  }

  @Test def situationKeepsStationWithoutTable(): Unit = {
    val situation = call(HYDROLOGICAL_SITUATION_ALL_READ, "{}")
    // Station 2 appears though it has no table.
    assertEquals(Seq(1.0, 2.0), ids(situation))
    // Only hydro_1 is read here, not the brute table.
    assertEquals(Seq(1.5), (situation \\ "value").map(_.as[Double]))
    // The hour comes back on a 1970-12-31 date, and only its time of day matches the stored 14:05.
    assertTrue((situation \\ "hour").head.as[String].startsWith("1970-12-31T14:05:00"))
  }

  @Test def bruteMeasures(): Unit =
    // Without dates, every brute value of station 1 is returned.
    assertEquals(Seq(1.0, 2.0, 3.0), values(HYDROLOGICAL_STATION_MEASURE_BRUTE_ALL_READ, "{}"))

  @Test def rawSituations(): Unit =
    // A listed station without tables still gets its situation.
    assertEquals(Seq(2.0), ids(call(HYDROLOGICAL_SITUATION_RAW_READ, """{"ids":[2]}""")))

  @Test def typedMeasuresUpdate(): Unit = {
    // Both measures count, including station 1's type 4 on 1 January, which already held 3.
    assertEquals(Json.obj("insert" -> 2), call(HYDROLOGICAL_MEASURES_TYPE_UPDATE, """{"user":"u","measures":[
      {"stationId":1,"dataType":4,"date":1577836800000,"value":7},{"stationId":2,"dataType":4,"date":1577836800000,"value":8}]}"""))
    // 7 replaced 3; values follow the dates, 1 then 2 January.
    assertEquals(Seq(7.0, 2.0), values(HYDROLOGICAL_MEASURES_TYPE_ALL_READ, """{"stationId":1,"dataType":4}"""))
  }

  @Test def typedMeasures(): Unit = {
    // Only type 4, oldest first.
    assertEquals(Seq(3.0, 2.0), values(HYDROLOGICAL_MEASURES_TYPE_ALL_READ, """{"stationId":1,"dataType":4}"""))
    val day = new DateTime(2020, 1, 2, 0, 0).getMillis
    assertEquals(Seq(2.0), values(HYDROLOGICAL_MEASURES_TYPE_ALL_READ, s"""{"stationId":1,"dataType":4,"startDate":$day,"endDate":$day}"""))
  }

  @Test def dataTypes(): Unit =
    // Station 1's types come back in ascending order; station 2 has none and is absent.
    assertEquals(Json.parse("""[{"id":1,"dataTypes":[4,5]}]"""), call(HYDROLOGICAL_STATION_DATA_TYPES_ALL_READ, "{}"))
}
