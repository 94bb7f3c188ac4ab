// Replacement of the shared fr.aquasys library: a typed measure to write, and the reader of a user's list of them.
package fr.aquasys.daeau.hydrometry.domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json._

case class HydrologicalStationMeasureInput(stationId: Double, dataType: Int, date: DateTime, value: Option[Double])

object HydrologicalStationMeasureInput {
  implicit val hydrologicalStationMeasureInputReads: Reads[HydrologicalStationMeasureInput] = Json.reads[HydrologicalStationMeasureInput]

  val hydrologicalStationTypedMeasureInputRead: Reads[(String, Seq[HydrologicalStationMeasureInput])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "measures").read[Seq[HydrologicalStationMeasureInput]]
    ).tupled
}
