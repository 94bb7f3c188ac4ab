/*
 * Answers measure queries for hydrological stations and stores typed measures. Date bounds are
 * optional Joda dates read from startDate and endDate, and a missing one is passed on as None.
 * getBruteMeasures and getRawSituations both go through situations. They differ only in where the
 * station ids come from: every station the station DAO lists, or the ids given in the message.
 * Typed measures are read and written through the measure DAO with readers that come with its
 * input types.
 */
package controllers

import javax.inject.{Inject, Singleton}

import util.ErrorUtil._
import dao.itf.HydrologicalMeasureDao
import domain.HydrometerSituation
import fr.aquasys.daeau.hydrometry.domain.input.HydrologicalStationMeasureInput.hydrologicalStationTypedMeasureInputRead
import fr.aquasys.daeau.hydrometry.itf.HydrologicalStationDao
import fr.aquasys.daeau.hydrometry.model.HydrologicalMeasureData.hydrologicalTypeRead
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json._

@Singleton
class HydrologicalMeasuresController @Inject() (
  hydrologicalMeasureDao: HydrologicalMeasureDao,
  hydrologicalStationDao: HydrologicalStationDao,
  logUtil               : LogUtil
) {
  /**
   * Both dates are nullable, so {} is valid and selects measures without bounds.
   */
  val datesRead: Reads[(Option[DateTime], Option[DateTime])] = (
    (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime]
    ).tupled

  /**
   * "ids" is required; an absent or non-array value fails with {"error":400}.
   */
  val situationRead: Reads[(Seq[Double], Option[DateTime], Option[DateTime])] = (
    (JsPath \ "ids").read[Seq[Double]] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime]
    ).tupled

  /**
   * Each station with its brute measures between the dates.
   */
  private def situations(ids: Seq[Double], startDate: Option[DateTime], endDate: Option[DateTime]): JsValue =
    // Ids arrive as Double and toInt truncates them, so 2.9 addresses station 2. The same Int
    // labels the situation and, as a string, names the station whose measures are read. A listed
    // station still gets its own entry, as MeasureTest shows for station 2, which has no measure
    // table.
    Json.toJson(ids.map(id => HydrometerSituation(id.toInt,
      hydrologicalMeasureDao.getAllHydrologicalMeasure(id.toInt.toString, startDate, endDate))))

  def getBruteMeasures(message: JsValue): String = validated(logUtil, message, datesRead) { case (startDate, endDate) =>
    // getAll(None) gives the full station list, so the reply holds one situation per station, in
    // the order the DAO returns them.
    situations(hydrologicalStationDao.getAll(None).map(_.id), startDate, endDate)
  }

  def getRawSituations(message: JsValue): String = validated(logUtil, message, situationRead) { case (ids, startDate, endDate) =>
    situations(ids, startDate, endDate)
  }

  def updateHydrologicalTypedMeasures(message: JsValue): String =
    // The reply key is "insert" even when stored typed measures are overwritten; MeasureTest gets
    // 2 for two measures, one of which replaces a stored value.
    validated(logUtil, message, hydrologicalStationTypedMeasureInputRead) { case (user, measures) =>
      Json.obj("insert" -> hydrologicalMeasureDao.updateTypedMeasures(user, measures))
    }

  def getHydrologicalMeasuresWithType(message: JsValue): String = validated(logUtil, message, hydrologicalTypeRead) {
    case (stationId, dataType, startDate, endDate) =>
      Json.toJson(hydrologicalMeasureDao.getTypedMeasures(stationId, dataType, startDate, endDate))
  }
}
