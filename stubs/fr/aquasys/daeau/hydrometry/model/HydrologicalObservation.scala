// Replacement of the shared fr.aquasys library: a stored station observation (table observations_hydro).
package fr.aquasys.daeau.hydrometry.model

import anorm.Macro
import org.joda.time.DateTime
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Json, Writes}

case class HydrologicalObservation(stationId: Double, date: DateTime, observationType: Option[String], value: Option[String],
                                   comment: Option[String], login: Option[String])

object HydrologicalObservation {
  implicit val hydrologicalObservationWrites: Writes[HydrologicalObservation] = Json.writes[HydrologicalObservation]
  val parser = Macro.parser[HydrologicalObservation]("codestation", "dateobservation", "typeobservation", "valeur",
    "commentaire", "loginmaj")
}
