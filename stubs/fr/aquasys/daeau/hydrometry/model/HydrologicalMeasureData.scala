// Replacement of the shared fr.aquasys library: a typed measure (table mesures_typees_hydro) and its reader.
package fr.aquasys.daeau.hydrometry.model

import anorm.Macro
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

case class HydrologicalMeasureData(stationId: Double, dataType: Int, date: DateTime, value: Option[Double])

object HydrologicalMeasureData {
  implicit val hydrologicalMeasureDataWrites: Writes[HydrologicalMeasureData] = Json.writes[HydrologicalMeasureData]
  val parser = Macro.parser[HydrologicalMeasureData]("codestation", "typedonnee", "date", "valeur")

  val hydrologicalTypeRead: Reads[(Double, Int, Option[DateTime], Option[DateTime])] = (
    (JsPath \ "stationId").read[Double] and
      (JsPath \ "dataType").read[Int] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime]
    ).tupled
}

case class HydroStationDataTypes(id: Double, dataTypes: Seq[Int])

object HydroStationDataTypes {
  implicit val hydroStationDataTypesWrites: Writes[HydroStationDataTypes] = Json.writes[HydroStationDataTypes]
}
