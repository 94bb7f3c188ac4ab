/*
 * Defines the input shape of a new hydrological event and the reader of the {"user", "event"}
 * message that carries it.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JsPath, Json, Reads}

/**
 * code and date are the only required fields; each Option field may be missing or null.
 */
case class HydrologicalEventInput(
    code : Double,
    date : DateTime,
    volt : Option[Double],
    comment : Option[String],
    chgtpiles : Option[String],
    graph : Option[String],
    bankExport : Option[String],
    eventType : Option[String],
    problem : Option[String],
    solution : Option[String],
    eventHour : Option[DateTime],
    razstation : Option[String],
    valeurcalee : Option[Double],
    sondeTemperature : Option[Double],
    centralTemperature : Option[Double],
    contactCode : Option[Int],
    ns : Option[Double],
    nc : Option[Double],
    campaignCode : Option[Int])

object HydrologicalEventInput {
  /**
   * Dates use JodaReads, which accept the epoch milliseconds that EventTest sends. An event
   * without a date fails, and addEvent answers {"error":400}.
   */
  implicit val hydrologicalEventInputReads: Reads[HydrologicalEventInput] = Json.reads[HydrologicalEventInput]

  val hydrologicalEventReads: Reads[(String, HydrologicalEventInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "event").read[HydrologicalEventInput]
    ).tupled
}
