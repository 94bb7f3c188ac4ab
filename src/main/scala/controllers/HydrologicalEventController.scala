/*
 * Serves the hydrological events of stations as handlers that take a JSON message and return a
 * JSON string. Every handler except getAllEvents first runs the message through a Reads inside
 * ErrorUtil.validated, so malformed input is logged and answered with {"error":400} before any DAO
 * call. An event is addressed by its station id and its number within that station. getEvent and
 * sendByMail answer {"error":404} when nothing is found. sendByMail joins the event, its station
 * and all application parameters and hands them to MailDao.
 */
package controllers

import javax.inject.{Inject, Singleton}

import util.ErrorUtil._
import dao.itf.HydrologicalEventDao
import dao.rpc.MailDao
import domain.input.HydrologicalEventInput
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.campaign.domain.input.CampaignInput
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent
import fr.aquasys.daeau.hydrometry.itf.HydrologicalStationDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{CommonReadUtil, EventUtil}
import play.api.libs.functional.syntax._
import play.api.libs.json._

@Singleton
class HydrologicalEventController @Inject() (
  hydrologicalEventDao  : HydrologicalEventDao,
  hydrologicalStationDao: HydrologicalStationDao,
  sieauParametersDao    : SieauParametersDao,
  mailDao               : MailDao,
  logUtil               : LogUtil
) {
  val hydrologicalReads: Reads[Double] = CommonReadUtil.idReadsDouble

  /**
   * Both stationId and eventId are required as numbers; a message missing either fails validation
   * and gets {"error":400}.
   */
  val hydrologicalEventReads: Reads[(Double, Double)] = (
    (JsPath \ "stationId").read[Double] and
      (JsPath \ "eventId").read[Double]
    ).tupled

  def getEvents(message: JsValue): String = validated(logUtil, message, hydrologicalReads) { id =>
    Json.toJson(hydrologicalEventDao.find(id))
  }

  /**
   * Builds its reply without reading the message, so any message, even one that is not an object,
   * lists every event.
   */
  def getAllEvents(message: JsValue): String = Json.toJson(hydrologicalEventDao.getAll()).toString()

  def getEvent(message: JsValue): String = validated(logUtil, message, hydrologicalEventReads) { case (stationId, eventId) =>
    // find yields an Option: Some is serialized as the event and None becomes {"error":404}, e.g.
    // station 1 holding events 1 and 2 gives 404 for event 3.
    hydrologicalEventDao.find(stationId, eventId).map(Json.toJson(_)).getOrElse(Json.obj("error" -> 404))
  }

  def addEvent(message: JsValue): String = validated(logUtil, message, HydrologicalEventInput.hydrologicalEventReads) {
    case (user, event) =>
      // The DAO chooses the event number; with events 1 and 2 already on station 1, the new one
      // gets id 3.
      val id = hydrologicalEventDao.insert(event, user)
      // "insert" is the size of the Option that find returns, so it is 1 when the new row can be
      // read back under (station code, new id) and 0 otherwise.
      Json.obj("insert" -> hydrologicalEventDao.find(event.code, id).size, "id" -> id)
  }

  def updateEvent(message: JsValue): String = validated(logUtil, message, HydrologicalEvent.hydrologicalEventReads) {
    // The whole event from the message is written with the given user, and the reply carries the
    // DAO's count.
    case (user, event) => Json.obj("update" -> hydrologicalEventDao.update(event, user))
  }

  def deleteEvent(message: JsValue): String = validated(logUtil, message, hydrologicalEventReads) { case (stationId, eventId) =>
    Json.obj("delete" -> hydrologicalEventDao.delete(stationId, eventId))
  }

  def getEventsByCampaign(message: JsValue): String = validated(logUtil, message, CampaignInput.idAndUserRead) {
    // The user goes to the DAO together with the campaign id; EventTest shows that admin and the
    // campaign's author see its events while another user gets an empty list.
    case (id, user) => Json.toJson(hydrologicalEventDao.findByCampaign(id, user))
  }

  def sendByMail(message: JsValue): String = validated(logUtil, message, EventUtil.eventIdAndStationIdAndEmailRead) {
    case (eventId, stationId, email) =>
      (hydrologicalEventDao.find(stationId, eventId), hydrologicalStationDao.get(stationId)) match {
        // The mail goes out only when both the event and its station exist; sendMail's result is
        // not examined, so "sent" is 1 once the call returns.
        case (Some(event), Some(station)) =>
          mailDao.sendMail(email, event, station, sieauParametersDao.getAll())
          Json.obj("sent" -> 1)
        // Covers a missing event, a missing station, or both.
        case _ => Json.obj("error" -> 404)
      }
  }
}
