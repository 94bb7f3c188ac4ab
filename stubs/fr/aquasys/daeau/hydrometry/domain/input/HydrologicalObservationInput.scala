// Replacement of the shared fr.aquasys library: an observation to record on a station.
package fr.aquasys.daeau.hydrometry.domain.input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{Json, Reads}

case class HydrologicalObservationInput(stationId: Double, date: DateTime, observationType: Option[String],
                                        value: Option[String], comment: Option[String])

object HydrologicalObservationInput {
  implicit val hydrologicalObservationInputReads: Reads[HydrologicalObservationInput] = Json.reads[HydrologicalObservationInput]
}
