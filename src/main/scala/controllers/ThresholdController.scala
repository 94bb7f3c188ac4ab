/*
 * Reads, lists and replaces the thresholds of hydrological stations, validating input with
 * ErrorUtil.validated and delegating storage to HydrologicalThresholdDao.
 */
package controllers

import javax.inject.{Inject, Singleton}

import util.ErrorUtil._
import dao.itf.HydrologicalThresholdDao
import domain.HydrologicalThreshold
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

@Singleton
class ThresholdController @Inject() (hydrologicalThresholdDao: HydrologicalThresholdDao, logUtil: LogUtil) {
  /**
   * user must be present to pass validation, though the update ignores it; thresholds use
   * HydrologicalThreshold's Format, so title, value and dataType may be omitted.
   */
  val thresholdInputRead: Reads[(String, Int, Seq[HydrologicalThreshold])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "stationId").read[Int] and
      (JsPath \ "thresholds").read[Seq[HydrologicalThreshold]]
    ).tupled

  def getHydrologicalThreshold(message: JsValue): String = validated(logUtil, message, CommonReadUtil.idReads) { id =>
    Json.toJson(hydrologicalThresholdDao.get(id))
  }

  def getHydrologicalThresholds(message: JsValue): String = Json.toJson(hydrologicalThresholdDao.getAll()).toString()

  def updateHydrologicalThresholds(message: JsValue): String = validated(logUtil, message, thresholdInputRead) {
    // The station comes from the top-level stationId; each threshold's own stationId is not used.
    case (_, stationId, thresholds) =>
      val (deleted, inserted) = hydrologicalThresholdDao.update(stationId, thresholds)
      // "update" is fixed at 0 because replacement is a delete followed by inserts; e.g. two
      // stored rows replaced by one give delete 2, insert 1.
      Json.obj("update" -> 0, "insert" -> inserted, "delete" -> deleted)
  }
}
