// Replacement of the shared fr.aquasys library: a hydrometric station (table stations_hydro) and its readers.
package fr.aquasys.daeau.hydrometry.model

import anorm.Macro
import fr.aquasys.utils.CommonReadUtil
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json._

case class HydroStation(id: Double, code: Option[String], name: Option[String], x: Option[Double], y: Option[Double],
                        projection: Option[Double], waterShed: Option[Double], contactCode: Option[Int])

object HydroStation {
  implicit val hydroStationFormat: Format[HydroStation] = Json.format[HydroStation]
  val parser = Macro.parser[HydroStation]("codestation", "codehydro", "nom", "x", "y", "projection", "codebassin", "codecontact")

  val codeRead: Reads[Double] = CommonReadUtil.idReadsDouble
  val idRead: Reads[Int] = CommonReadUtil.idReads
  val waterShedCodeRead: Reads[Double] = CommonReadUtil.idReadsDouble

  val codeAndDateRead: Reads[(Double, Option[DateTime], Option[DateTime])] = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime]
    ).tupled

  val hydrologicalStationContactReads: Reads[(String, Double, Int)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "contactCode").read[Int]
    ).tupled

  val hydrologicalStationLocalisationReads: Reads[(String, Double, Double, Double, Double)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "x").read[Double] and
      (JsPath \ "y").read[Double] and
      (JsPath \ "projection").read[Double]
    ).tupled
}

case class HydroStationGeoOutput(id: Double, code: Option[String], name: Option[String], x: Option[Double], y: Option[Double],
                                 projection: Option[Double])

object HydroStationGeoOutput {
  implicit val hydroStationGeoOutputWrites: Writes[HydroStationGeoOutput] = Json.writes[HydroStationGeoOutput]
}
