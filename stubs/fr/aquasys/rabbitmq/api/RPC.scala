// Replacement of the shared fr.aquasys library: RPC serving and topic publishing over one RabbitMQ connection.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client._
import play.api.libs.json.{JsValue, Json}

import scala.util.Try

object RoutingStore {
  val RPC_EXCHANGE = "rpc"
  val TOPIC_EXCHANGE = "topic"
}

/**
 * The one connection of the service, opened on first use with RABBITMQ_HOST, RABBITMQ_PORT,
 * RABBITMQ_USER and RABBITMQ_PASSWORD (localhost:5672, guest/guest by default).
 */
object RabbitConnection {
  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(sys.env.getOrElse("RABBITMQ_HOST", "localhost"))
    factory.setPort(sys.env.getOrElse("RABBITMQ_PORT", "5672").toInt)
    factory.setUsername(sys.env.getOrElse("RABBITMQ_USER", "guest"))
    factory.setPassword(sys.env.getOrElse("RABBITMQ_PASSWORD", "guest"))
    factory.newConnection()
  }
}

trait RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  /**
   * Binds the queue to every routing key of initRPC and answers each message on its replyTo with
   * its correlationId: a body that isn't JSON gets {"error":400}, a handler that throws {"error":500}.
   */
  def startRPC(): Unit = {
    val (queue, exchange, routes) = initRPC()
    val channel = RabbitConnection.connection.createChannel()
    channel.exchangeDeclare(exchange, BuiltinExchangeType.DIRECT)
    channel.queueDeclare(queue, false, false, false, null)
    val handlers = routes.map { case (handler, key, _) => channel.queueBind(queue, exchange, key); key -> handler }.toMap
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val reply = Try(Json.parse(body)).fold(_ => Json.obj("error" -> 400).toString(),
          json => Try(handlers(envelope.getRoutingKey)(json)).getOrElse(Json.obj("error" -> 500).toString()))
        Option(properties.getReplyTo).foreach(replyTo => channel.basicPublish("", replyTo,
          new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build(), reply.getBytes("UTF-8")))
      }
    })
  }
}

trait Producer {
  def sendTopic(routingKey: String, message: String): Unit = {
    val channel = RabbitConnection.connection.createChannel()
    channel.exchangeDeclare(RoutingStore.TOPIC_EXCHANGE, BuiltinExchangeType.TOPIC)
    channel.basicPublish(RoutingStore.TOPIC_EXCHANGE, routingKey, null, message.getBytes("UTF-8"))
    channel.close()
  }
}
