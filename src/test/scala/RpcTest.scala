/*
 * Sends real messages through the broker to the RPC that the controller starts, and checks the
 * replies it publishes to a reply queue, matched by correlation id.
 */
import java.util.concurrent.ArrayBlockingQueue

import com.rabbitmq.client._
import fr.aquasys.rabbitmq.api.constant.HydrologicalRouting._
import fr.aquasys.rabbitmq.api.{RabbitConnection, RoutingStore}
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import TestApp._

class RpcTest {
  @Test def answersThroughTheBroker(): Unit = {
    sql("truncate stations_hydro, stations_contributeurs", "insert into stations_hydro (codestation, codehydro) values (1, 'H1')")
    controller.startRPC()
    val channel = RabbitConnection.connection.createChannel()
    // A server-named queue that receives the replies.
    val replyTo = channel.queueDeclare().getQueue
    val replies = new ArrayBlockingQueue[(String, String)](2)
    channel.basicConsume(replyTo, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit =
        // Keeps the correlation id with the body, so each assertion checks that a reply belongs to
        // its request.
        replies.put((properties.getCorrelationId, new String(body, "UTF-8")))
    })
    def ask(id: String, body: String, routingKey: String = HYDROLOGICAL_STATION_READ): (String, String) = {
      channel.basicPublish(RoutingStore.RPC_EXCHANGE, routingKey,
        new AMQP.BasicProperties.Builder().replyTo(replyTo).correlationId(id).build(), body.getBytes("UTF-8"))
      // Returns null if no reply arrives within 10 seconds, which then fails the equality check.
      replies.poll(10, java.util.concurrent.TimeUnit.SECONDS)
    }
    // A body that is not JSON is answered with 400 rather than left unanswered.
    assertEquals(("a", Json.obj("error" -> 400).toString), ask("a", "not json"))
    // A stationId of 1e20 makes handling fail, and the reply carries 500.
    assertEquals(("c", Json.obj("error" -> 500).toString), ask("c", """{"user":"u","measures":[{"stationId":1e20,"dataType":1,"date":0}]}""",
      HYDROLOGICAL_MEASURES_TYPE_UPDATE))
    val (id, reply) = ask("b", """{"id":1}""")
    assertEquals("b", id)
    assertEquals("H1", (Json.parse(reply) \ "station" \ "code").as[String])
  }
}
