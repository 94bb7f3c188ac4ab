/*
 * Builds an HTML notification about a hydrological event at a station and publishes it as JSON
 * through the inherited RabbitMQ Producer. sendMail takes its body from getMailContent, which
 * reads a classpath template and fills its placeholders with HTML-escaped station and event
 * values, an environment variable and named parameters.
 */
package dao.rpc

import javax.inject.Inject

import fr.aquasys.daeau.administration.model.SieauParameters
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent
import fr.aquasys.daeau.hydrometry.model.HydroStation
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.utils.EventUtil
import play.api.libs.json.Json

import scala.io.Source

class MailDao @Inject() extends Producer {
  def sendMail(email: String, event: HydrologicalEvent, hydro: HydroStation, parameters: Seq[SieauParameters]): Unit = {
    // Absent station code, name or event type become empty strings, so the subject still forms;
    // every mail carries the same fixed sender and the isHtml flag.
    val body = Json.obj(
      "message" -> getMailContent(event, hydro, parameters),
      "subject" -> s"[Evenement] ${EventUtil.getEventLabelByMnemonique(event.eventType.getOrElse(""))} sur la station [${hydro.code.getOrElse("")}] ${hydro.name.getOrElse("")}",
      "from" -> "contact@mailer.example",
      "to" -> email,
      "isHtml" -> true
    )
    // Publishes the compact JSON text on the mail-send routing key.
    sendTopic(MailRouting.MAIL_SEND, body.toString())
  }

  def getMailContent(event: HydrologicalEvent, hydro: HydroStation, parameters: Seq[SieauParameters]): String = {
    val buffer = Source.fromURL(getClass.getResource("/eventMail.html"))
    // Template lines are joined without separators, and String.replace swaps every occurrence of a
    // placeholder; for each parameter the first entry with that name wins, and a missing entry or
    // a None value leaves the placeholder blank.
    val mailContent = buffer.getLines.mkString("")
      .replace("{stationCode}", escapeHtml(hydro.code.getOrElse("")))
      .replace("{stationName}", escapeHtml(hydro.name.getOrElse("")))
      .replace("{date}", event.date.map(_.toString("yyyy/MM/dd")).getOrElse(""))
      .replace("{hour}", event.date.map(_.toString("HH:mm:ss")).getOrElse(""))
      .replace("{eventType}", escapeHtml(EventUtil.getEventLabelByMnemonique(event.eventType.getOrElse(""))))
      .replace("{comment}", escapeHtml(event.comment.getOrElse("")))
      .replace("{author}", escapeHtml(event.updateLogin.getOrElse("")))
      .replace("{applicationUrl}", sys.env.getOrElse("APPLICATION_URL", ""))
      .replace("{applicationName}", parameters.find(_.parameter == "applicationName").flatMap(_.value).getOrElse(""))
      .replace("{supportEmail}", parameters.find(_.parameter == "supportMailAddress").flatMap(_.value).getOrElse(""))
      .replace("{supportAddress}", parameters.find(_.parameter == "companyAddress").flatMap(_.value).getOrElse(""))
      .replace("{supportPhone}", parameters.find(_.parameter == "supportPhoneNumber").flatMap(_.value).getOrElse(""))

    // mkString has already consumed the lazy line iterator, so closing the source here loses
    // nothing.
    buffer.close()
    mailContent
  }

  /**
   * The ampersand must be replaced first, or the entities made by later steps would turn into
   * &amp;lt; and similar.
   */
  private def escapeHtml(value: String): String =
    // For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
    value.replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;")
      .replace("'", "&#39;")
}
