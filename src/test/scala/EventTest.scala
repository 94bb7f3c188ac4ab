/*
 * Exercises the event handlers end to end on the test database through TestApp.call, which runs
 * the handler registered for a routing key and parses its reply. Each test starts from the same
 * rows: station 1 (H1, Loire) with events 1 and 2, an event 1 for station 2, which has no station
 * row, campaign 5 linked to station 1, three users and two application parameters. The mail tests
 * also use the broker. One reads the mail from a bound queue, and one loads MailDao through its
 * own class loader.
 */
import java.io.{File, FileOutputStream}
import java.net.URL
import java.util.jar.{JarEntry, JarOutputStream}

import dao.rpc.MailDao
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent
import fr.aquasys.daeau.hydrometry.model.HydroStation
import fr.aquasys.rabbitmq.api.constant.HydrologicalRouting._
import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.rabbitmq.api.{RabbitConnection, RoutingStore}
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.{JsObject, Json}
import TestApp._

class EventTest {
  /**
   * Truncating every touched table first keeps each test independent of the others' inserts and
   * deletes.
   */
  @Before def data(): Unit = sql(
    "truncate stations_hydro, evenements_hydro, campagnes, campagnes_sites, utilisateurs, parametres",
    "insert into stations_hydro (codestation, codehydro, nom) values (1, 'H1', 'Loire')",
    "insert into evenements_hydro (codestation, numero, type, commentaires, codecampagne, loginmaj, dateevenement) values " +
      "(1, 1, 'P', 'a < b', 5, 'author', '2020-05-04 10:30:00'), (1, 2, 'X', null, null, 'u', null), (2, 1, null, null, 5, 'u', null)",
    "insert into campagnes values (5, 'author', '42')",
    "insert into campagnes_sites values (5, 1)",
    "insert into utilisateurs values ('admin', '1', null), ('author', '0', null), ('other', '0', 7)",
    "insert into parametres values ('applicationName', 'Hydro'), ('supportPhoneNumber', '0102')")

  private def event(stationId: Int, number: Int) = call(HYDROLOGICAL_STATION_EVENT_READ, s"""{"stationId":$stationId,"eventId":$number}""")

  @Test def stationEvents(): Unit =
    // Only station 1's events come back, listed by number; station 2's event 1 is not among them.
    assertEquals(Seq(1.0, 2.0), ids(call(HYDROLOGICAL_STATION_EVENT_ALL_READ, """{"id":1}"""), "number"))

  @Test def allEventsWithTheirStationCode(): Unit =
    // Three events exist but only two codes are found, because the event of station 2, whose
    // station row is absent, contributes no stationCode.
    assertEquals(Seq("H1", "H1"), (call(HYDROLOGICAL_STATION_EVENTS_ALL_READ, "{}") \\ "stationCode").map(_.as[String]))

  @Test def read(): Unit = {
    assertEquals("X", (event(1, 2) \ "eventType").as[String])
    // Station 1 has no event 3, so the reply is the 404 object.
    assertEquals(Json.obj("error" -> 404), event(1, 3))
  }

  @Test def create(): Unit = {
    // Only code, date and comment are given; the number 3 follows events 1 and 2 of station 1.
    assertEquals(Json.obj("insert" -> 1, "id" -> 3), call(HYDROLOGICAL_STATION_EVENT_CREATE,
      """{"user":"u","event":{"code":1,"date":1600000000000,"comment":"new"}}"""))
    assertEquals("new", (event(1, 3) \ "comment").as[String])
    // Without the required date the input fails validation.
    assertEquals(Json.obj("error" -> 400), call(HYDROLOGICAL_STATION_EVENT_CREATE, """{"user":"u","event":{"code":1}}"""))
  }

  @Test def update(): Unit = {
    // Sends the stored event back as its own JSON, so every field but the comment is unchanged.
    val changed = event(1, 1).as[JsObject] + ("comment" -> Json.toJson("fixed"))
    assertEquals(Json.obj("update" -> 1), call(HYDROLOGICAL_STATION_EVENT_UPDATE, Json.obj("user" -> "v", "event" -> changed).toString))
    // updateLogin takes the user of the update message, "v", not the original author.
    assertEquals(Seq("fixed", "v"), Seq("comment", "updateLogin").map(key => (event(1, 1) \ key).as[String]))
    // The date survives the read-write round trip.
    assertEquals(event(1, 1) \ "date", changed \ "date")
  }

  @Test def delete(): Unit = {
    assertEquals(Json.obj("delete" -> 1), call(HYDROLOGICAL_STATION_EVENT_DELETE, """{"stationId":1,"eventId":1}"""))
    assertEquals(Json.obj("error" -> 404), event(1, 1))
  }

  @Test def byCampaignForAdminAndAuthorOnly(): Unit =
    // Events (1,1) and (2,1) both carry campaign 5, yet admin and author each get one event
    // numbered 1, and "other" gets none.
    assertEquals(Seq(Seq(1.0), Seq(1.0), Seq()), Seq("admin", "author", "other").map(user =>
      ids(call(HYDROLOGICAL_STATION_EVENT_BY_CAMPAIGN_ALL_READ, s"""{"id":5,"user":"$user"}"""), "number")))

  @Test def sendByMail(): Unit = {
    val channel = RabbitConnection.connection.createChannel()
    // The exchange and a bound server-named queue must exist before the call, since a topic
    // exchange drops messages that no bound queue matches.
    channel.exchangeDeclare(RoutingStore.TOPIC_EXCHANGE, "topic")
    val queue = channel.queueDeclare().getQueue
    channel.queueBind(queue, RoutingStore.TOPIC_EXCHANGE, MailRouting.MAIL_SEND)
    assertEquals(Json.obj("sent" -> 1), call(HYDROLOGICAL_STATION_EVENT_SEND_BY_MAIL, """{"eventId":1,"stationId":1,"email":"a@b.c"}"""))
    // basicGet with auto-ack takes the message already queued; it would return null had nothing
    // been published.
    val mail = Json.parse(channel.basicGet(queue, true).getBody)
    assertEquals("a@b.c", (mail \ "to").as[String])
    // Type P is rendered as "Préventif", followed by the station's code and name.
    assertEquals("[Evenement] Préventif sur la station [H1] Loire", (mail \ "subject").as[String])
    val text = (mail \ "message").as[String]
    // The body HTML-escapes the comment, prints the date as yyyy/MM/dd, and includes the author
    // and both application parameters.
    assertTrue(text, Seq("a &lt; b", "2020/05/04", "author", "Hydro", "0102").forall(text.contains))
    // Unknown event 9 sends no mail and answers 404.
    assertEquals(Json.obj("error" -> 404), call(HYDROLOGICAL_STATION_EVENT_SEND_BY_MAIL, """{"eventId":9,"stationId":1,"email":"a@b.c"}"""))
  }

  @Test def mailTemplateReadFromAJar(): Unit = {
    val jar = File.createTempFile("mail", ".jar")
    // Copies the classpath template into a temporary jar so that it can be served through a jar:
    // URL.
    val out = new JarOutputStream(new FileOutputStream(jar))
    out.putNextEntry(new JarEntry("eventMail.html"))
    out.write(getClass.getResourceAsStream("/eventMail.html").readAllBytes())
    out.close()
    // MailDao as it runs from a packaged jar: its own loader gives the template's jar URL.
    val loader = new ClassLoader(getClass.getClassLoader) {
      // Only MailDao is defined here, from its own class bytes; every other class still comes from
      // the parent, so the HydrologicalEvent and HydroStation that MailDao refers to are the same
      // classes the test builds.
      override def loadClass(name: String, resolve: Boolean): Class[_] = if (name != classOf[MailDao].getName) super.loadClass(name, resolve)
        else { val bytes = getParent.getResourceAsStream("dao/rpc/MailDao.class").readAllBytes(); defineClass(name, bytes, 0, bytes.length) }
      override def getResource(name: String): URL =
        // Gives a URL of the form jar:file:…!/eventMail.html, which is how a resource inside a
        // packaged jar is addressed.
        if (name == "eventMail.html") new URL(s"jar:${jar.toURI}!/$name") else super.getResource(name)
    }
    val mailDao = loader.loadClass(classOf[MailDao].getName)
    // Reflection is needed because this MailDao is a different class from the one the test
    // compiles against; newInstance uses its no-argument constructor, and Nil passes no
    // application parameters.
    val text = mailDao.getMethod("getMailContent", classOf[HydrologicalEvent], classOf[HydroStation], classOf[Seq[_]]).invoke(
      mailDao.newInstance(), event(1, 1).as[HydrologicalEvent], (call(HYDROLOGICAL_STATION_READ, """{"id":1}""") \ "station").as[HydroStation], Nil)
    // Date formatting still works when the template is read from a jar.
    assertTrue(text.toString.contains("2020/05/04"))
  }
}
