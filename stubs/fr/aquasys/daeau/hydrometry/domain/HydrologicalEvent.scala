// Replacement of the shared fr.aquasys library: an event of a station (table evenements_hydro).
package fr.aquasys.daeau.hydrometry.domain

import ai.x.play.json.Jsonx
import anorm.Macro
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{JsPath, Reads}

case class HydrologicalEvent(
    code : Double,
    number : Double,
    date : Option[DateTime],
    comment : Option[String],
    bankExport : Option[String],
    eventType : Option[String],
    problem : Option[String],
    solution : Option[String],
    razstation : Option[String],
    valeurcalee : Option[Double],
    sondeTemperature : Option[Double],
    centralTemperature : Option[Double],
    contactCode : Option[Int],
    eventHour : Option[DateTime],
    graph : Option[String],
    closeDate : Option[DateTime],
    campaignCode : Option[Int],
    updateDate : Option[DateTime],
    updateLogin : Option[String],
    volt : Option[Double],
    ns : Option[Double],
    nc : Option[Double],
    chgtpiles : Option[String])

object HydrologicalEvent {
  // more than 22 fields, so the play-json-extensions macro is needed
  implicit val hydrologicalEventFormat = Jsonx.formatCaseClass[HydrologicalEvent]

  val parser = Macro.parser[HydrologicalEvent]("codestation", "numero", "dateevenement", "commentaires", "exportbanque",
    "type", "probleme", "solution", "razstation", "valeurcalee", "temperaturesonde", "temperaturecentrale", "codecontact",
    "heureevenement", "graphique", "datecloture", "codecampagne", "datemaj", "loginmaj", "volt", "ns", "nc", "chgtpiles")

  val hydrologicalEventReads: Reads[(String, HydrologicalEvent)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "event").read[HydrologicalEvent]
    ).tupled
}
