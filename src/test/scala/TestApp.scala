import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

/**
 * The application built as Main builds it, the handlers its RPC registers, and SQL for test data.
 */
object TestApp {
  lazy val app = new GuiceApplicationBuilder().build()
  lazy val controller = app.injector.instanceOf[HydrologicalController]

  def call(routingKey: String, message: String): JsValue =
    Json.parse(controller.initRPC()._3.find(_._2 == routingKey).get._1(Json.parse(message)))

  def sql(statements: String*): Unit = app.injector.instanceOf[Database].withConnection { c =>
    statements.foreach(c.createStatement().execute(_))
  }

  def ids(json: JsValue, key: String = "id"): Seq[Double] = (json \\ key).map(_.as[Double])
}
