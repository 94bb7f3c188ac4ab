/*
 * Checks the station handlers: listing filtered by rights and query parameters, geographic output,
 * reads with contributor links, create, update, delete, look-ups by watershed and water mass,
 * contact and location updates, and observations. Station 1 (H1, Loire amont) and station 2 (H2,
 * Rhône) exist. bob holds a hydrometry right on station 2 and a piezometry right on station 1, and
 * station 1 has contributor 7.
 */
import fr.aquasys.rabbitmq.api.constant.HydrologicalRouting._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.Json
import TestApp._

class StationTest {
  @Before def data(): Unit = sql(
    "truncate stations_hydro, stations_contributeurs, utilisateurs, utilisateurs_stations, observations_hydro, stations_hydro_masses_eau",
    "insert into stations_hydro values (1, 'H1', 'Loire amont', 1, 2, 26, 10, 5, null), (2, 'H2', 'Rhône', 3, 4, 26, 11, null, null)",
    "insert into stations_contributeurs values ('HYDROMETRY', 1, 7, 1)",
    "insert into utilisateurs values ('admin', '1', null), ('bob', '0', null)",
    "insert into utilisateurs_stations values ('bob', 'HYDROMETRY', 2), ('bob', 'PIEZOMETRY', 1)")

  private def station(id: Int) = call(HYDROLOGICAL_STATION_READ, s"""{"id":$id}""")

  @Test def listFollowsTheUsersRights(): Unit = {
    assertEquals(Seq(1.0, 2.0), ids(call(HYDROLOGICAL_STATION_ALL_READ, """{"user":"admin"}""")))
    // bob's piezometry right on station 1 is ignored; only his hydrometry right on station 2
    // counts.
    assertEquals(Seq(2.0), ids(call(HYDROLOGICAL_STATION_ALL_READ, """{"user":"bob"}""")))
    // An unknown user gets an empty list, not an error.
    assertEquals(Seq(), ids(call(HYDROLOGICAL_STATION_ALL_READ, """{"user":"nobody"}""")))
  }

  @Test def listFiltersByQueryParams(): Unit =
    // "loire" matches "Loire amont", so the name filter ignores case, and "Rhône" is left out.
    assertEquals(Seq(1.0), ids(call(HYDROLOGICAL_STATION_ALL_READ, """{"user":"admin","queryParams":{"name":"loire"}}""")))

  @Test def geoOutput(): Unit =
    // Rights restrict the geo output as they do the list, and each entry carries only id, code,
    // name, x, y and projection.
    assertEquals(Json.parse("""[{"id":2,"code":"H2","name":"Rhône","x":3,"y":4,"projection":26}]"""),
      call(HYDROLOGICAL_STATION_GEO_OUTPUT, """{"user":"bob"}"""))

  @Test def byIds(): Unit =
    // Requested ids are intersected with bob's rights, so station 1 is dropped.
    assertEquals(Seq(2.0), ids(call(HYDROLOGICAL_STATION_BY_IDS_READ, """{"user":"bob","hydrologicalStationIds":[1,2]}""")))

  @Test def readWithLinks(): Unit = {
    assertEquals(Seq(7.0), ids(station(1), "idContributor"))
    assertEquals(Json.obj("error" -> 404), station(9))
  }

  @Test def create(): Unit = {
    // Id 0 marks a new station, which gets 3 after 1 and 2; the contributor's idStation 0 is
    // replaced too, as the read of station 3 shows.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> 3), call(HYDROLOGICAL_STATION_CREATE,
      """{"station":{"id":0,"code":"H3"},"contributors":[{"idStation":0,"idContributor":8}]}"""))
    assertEquals(Seq(8.0), ids(station(3), "idContributor"))
    // A station object with no fields is rejected with an error key.
    assertTrue((call(HYDROLOGICAL_STATION_CREATE, """{"station":{}}""") \ "error").isDefined)
  }

  @Test def update(): Unit = {
    assertEquals(1, (call(HYDROLOGICAL_STATION_UPDATE,
      """{"station":{"id":1,"name":"Loire aval"},"contributors":[]}""") \ "update").as[Int])
    assertEquals("Loire aval", (station(1) \ "station" \ "name").as[String])
    // The empty contributors list sent with the update removed contributor 7.
    assertEquals(Seq(), ids(station(1), "idContributor"))
  }

  @Test def updateLinks(): Unit = {
    // "update" counts the two contributor links written, which replace contributor 7 with 8 and 9.
    assertEquals(2, (call(HYDROLOGICAL_STATION_LINKS_UPDATE, """{"user":"u","links":{"id":1,"contributors":
      [{"idStation":1,"idContributor":8},{"idStation":1,"idContributor":9}]}}""") \ "update").as[Int])
    assertEquals(Seq(8.0, 9.0), ids(station(1), "idContributor"))
  }

  @Test def delete(): Unit = {
    assertEquals(1, (call(HYDROLOGICAL_STATION_DELETE, """{"id":1}""") \ "delete").as[Int])
    assertEquals(Json.obj("error" -> 404), station(1))
    // Deleting station 1 also removed its contributor row, leaving the list empty.
    assertEquals(Json.arr(), call(HYDROLOGICAL_CONTRIBUTOR_ALL_READ, "{}"))
  }

  @Test def byWatershed(): Unit =
    // Only station 1 answers watershed 10; station 2 carries 11 in that position.
    assertEquals(Json.parse("""[{"code":1,"typeStation":4}]"""), call(HYDROLOGICAL_STATION_WATERSHED_READ, """{"id":10}"""))

  @Test def byWatermass(): Unit = {
    // Links station 2 to water mass ME1; data() truncates this table before each test.
    sql("insert into stations_hydro_masses_eau values (2, 'ME1', 1)")
    assertEquals(Json.parse("""[{"code":2,"typeStation":4}]"""), call(HYDROLOGICAL_STATION_BY_WATERMASS_READ, """{"watermassCode":"ME1"}"""))
  }

  @Test def updateContact(): Unit = {
    assertEquals(1, (call(HYDROLOGICAL_STATION_CONTACT_UPDATE, """{"user":"u","id":2,"contactCode":9}""") \ "update").as[Int])
    // The new contact code shows up in the next read.
    assertEquals(9, (station(2) \ "station" \ "contactCode").as[Int])
  }

  @Test def updateLocalisation(): Unit = {
    assertEquals(1, (call(HYDROLOGICAL_STATION_LOCALISATION_UPDATE,
      """{"user":"u","id":2,"x":5,"y":6,"projection":4326}""") \ "update").as[Int])
    assertEquals(4326, (station(2) \ "station" \ "projection").as[Int])
  }

  @Test def contributors(): Unit =
    assertEquals(Json.parse("""[{"idStation":1,"idContributor":7,"contributionType":1}]"""), call(HYDROLOGICAL_CONTRIBUTOR_ALL_READ, "{}"))

  @Test def lastObservations(): Unit = {
    // Station 1 has two observations; only the later one, type B of 2021, is returned.
    sql("insert into observations_hydro values (1, '2020-01-01', 'A', '1', null, 'u'), (1, '2021-01-01', 'B', '2', null, 'u')")
    assertEquals(Seq("B"), (call(HYDROLOGICAL_STATION_LAST_OBSERVATIONS_ALL_READ, "{}") \\ "observationType").map(_.as[String]))
  }

  @Test def createObservation(): Unit = {
    assertEquals(Json.obj("insert" -> 1), call(HYDROLOGICAL_STATION_OBSERVATION_CREATE,
      """{"user":"u","observation":{"stationId":2,"date":1600000000000,"observationType":"C","value":"3"}}"""))
    // After the truncate, the created observation is the only one, and its login is the message's
    // user.
    assertEquals(Seq("u"), (call(HYDROLOGICAL_STATION_LAST_OBSERVATIONS_ALL_READ, "{}") \\ "login").map(_.as[String]))
  }
}
