/*
 * Answers JSON messages about hydrological stations: each public method takes a parsed JsValue and
 * returns a JSON string. A handler validates the message with a Reads, calls one or more DAOs and
 * serializes what they return. A failed validation yields either a logged {"error":400} object or
 * the result of getJsonError. Handlers that read a user first ask userDao which stations that user
 * may see, and CommonReadUtil.getAllowedStations turns the answer into FORBIDEN, ALL or a plain id
 * list. Write handlers report counts under "update", "insert" and, in most cases, "delete".
 */
package controllers

import javax.inject.{Inject, Singleton}

import util.ErrorUtil._
import dao.itf.{HydrologicalMeasureDao, WatermassHydrologicalLinkDao}
import domain.output.{StationOutput, StationWatermassOutput}
import domain.{HydrometerSituation, WatermassHydrologicalLink}
import domain.HydrologicalMeasure._
import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.hydrometry.domain.input.HydrologicalObservationInput
import fr.aquasys.daeau.hydrometry.domain.input.HydrologicalObservationInput._
import fr.aquasys.daeau.hydrometry.domain.{HydroStationLinks, HydroStationWithLinks}
import fr.aquasys.daeau.hydrometry.itf.HydrologicalStationDao
import fr.aquasys.daeau.hydrometry.model.HydroStation
import fr.aquasys.daeau.quality.itf.UserDao
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import fr.aquasys.daeau.station.links.contributor.StationContributorDao
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.CommonReadUtil._
import fr.aquasys.daeau.hydrometry.model.HydroStation._
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams.format
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * The injector shares one instance, and the class's own fields are the injected DAOs and immutable
 * Reads values, so handlers do not touch shared mutable fields declared here.
 */
@Singleton
class HydrologicalStationController @Inject() (
  hydrologicalStationDao     : HydrologicalStationDao,
  hydrologicalMeasureDao     : HydrologicalMeasureDao,
  watermassHydrologicalLinkDao: WatermassHydrologicalLinkDao,
  stationContributorDao       : StationContributorDao,
  userDao: UserDao,
  logUtil     : LogUtil
) extends Producer {
  /**
   * Yields None when the queryParams key is absent or null rather than failing.
   */
  val hydrologicalStationParamsReads: Reads[Option[GetAllQueryParams]] =
    (JsPath \ "queryParams").readNullable[GetAllQueryParams]

  /**
   * Both keys are required, so a message without hydrologicalStationIds fails validation and
   * getHydrologicalStationByIds answers 400.
   */
  val hydrologicalStationIdsReads: Reads[(String, Seq[Double])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "hydrologicalStationIds").read[Seq[Double]]
    ).tupled

  /**
   * Pairs the caller's user name with the decoded observation for createObservation.
   */
  val hydrologicalStationObservationReads: Reads[(String, HydrologicalObservationInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "observation").read[HydrologicalObservationInput]
    ).tupled

  val hydrometerIdUserReads : Reads[(String, Int)] = {
    (
      (JsPath \ "user").read[String] and
        (JsPath \ "id").read[Int]
      ).tupled
  }

  /**
   * The user is required, while queryParams may be missing and then reaches the DAO as None.
   */
  val hydrometerParamsUserReads : Reads[(String, Option[GetAllQueryParams])] = {
    (
      (JsPath \ "user").read[String] and
        (JsPath \ "queryParams").readNullable[GetAllQueryParams]
      ).tupled
  }

  def getAll(message : JsValue) : String = {
    message.validate[(String, Option[GetAllQueryParams])](hydrometerParamsUserReads).fold(
      valid = { case(validateUser, queryParams) =>
        // Permissions come from the user name taken from the message, and stations are looked up
        // as the hydrometric station type.
        val allowStations = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_HYDRO)
        val allowedStations =  CommonReadUtil.getAllowedStations(allowStations)
        
        // A FORBIDEN result returns an empty list with no DAO call. ALL queries with the caller's
        // params only. Any other result passes the allowed ids as an extra filter: allowed values
        // 3 and 7 become Some(Seq(3, 7)).
        val seq = allowedStations match {
          case (StationTypeConstants.FORBIDEN) => Seq()
          case (StationTypeConstants.ALL) => hydrologicalStationDao.getAll(queryParams)
          case _ => 
            val allowStationsIds  = Some(allowStations.map(_.toInt))
            hydrologicalStationDao.getAll(queryParams, allowStationsIds)
        }
        Json.toJson(seq).toString()
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get all hydrologicalStation :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      })
  }

  /**
   * Uses the same three-way permission check as getAll but calls the geo-output DAO methods.
   */
  def getAllHydrologicalStationWithGeoOutput(message: JsValue) : String = {
    message.validate[String](CommonReadUtil.userReads).fold(
      valid = { validateUser =>
        val allowStations = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_HYDRO)
        val allowedStations =  CommonReadUtil.getAllowedStations(allowStations)
        
        allowedStations match {
          case (StationTypeConstants.FORBIDEN) => Json.toJson(Seq.empty[HydroStation]).toString()
          case (StationTypeConstants.ALL) => 
            val hydrologicalStationCodeOutput = hydrologicalStationDao.getAllWithGeoOutput()
            Json.toJson(hydrologicalStationCodeOutput).toString()
          case _ => 
            // The geo lookup by ids takes Doubles, so the allowed ids are converted to Double
            // here, not to Int.
            val ids = allowStations.map(_.toDouble)
            val hydrologicalStationCodeOutput = hydrologicalStationDao.getAllWithGeoOutputByIds(ids)
            Json.toJson(hydrologicalStationCodeOutput).toString()
        }
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get all hydrologicalStation :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      })
  }

  def getHydrologicalStationByIds(message: JsValue) : String = {
    message.validate[(String, Seq[Double])](hydrologicalStationIdsReads).fold(
      valid = { case (validateUser, hydrologicalStationIds) =>
        
        // An empty id list returns [] at once, without reading the user's permissions.
        if (hydrologicalStationIds.nonEmpty) {
          val allowStations = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_HYDRO)
          val allowedStations =  CommonReadUtil.getAllowedStations(allowStations)
          
          val hydroStation = allowedStations match {
            case (StationTypeConstants.FORBIDEN) => Seq.empty[HydroStation]
            case (StationTypeConstants.ALL) => hydrologicalStationDao.getAll(hydrologicalStationIds)
            case _ => 
              val allowStationsIds = allowStations.map(_.toInt)
              // Keeps only requested ids that are also allowed. A requested 3.0 matches an allowed
              // 3 because Scala's == compares boxed numbers by value, while 3.5 matches nothing
              // and is dropped.
              hydrologicalStationDao.getAll(hydrologicalStationIds.filter(
                id => allowStationsIds.contains(id)))
          }
          Json.toJson(hydroStation).toString()
        } else {
          Json.toJson(Seq.empty[HydroStation]).toString()
        }
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get all hydrologicalStation :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      })
  }

  /**
   * Returns one station with its links; no user permission check is made.
   */
  def get(message: JsValue): String = {
    message.validate[Double](HydroStation.codeRead).fold(
      valid = { id =>
        // The code is read as a Double and truncated to Int, so 12.9 looks up station 12.
        val optHydrologicalStation = hydrologicalStationDao.getWithLinks(id.toInt)
        optHydrologicalStation match {
          case Some(hydroStation) => Json.toJson(hydroStation).toString()
          case None => Json.obj("error" -> 404).toString()
        }
      },
      invalid = { error =>
        logUtil.error("Can't get hydrological station:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      })
  }

  def createHydrologicalStation(message: JsValue) : String = {
    message.validate[HydroStationWithLinks].fold(
      valid = { hydrologicalStationInput =>
        // None from insert means the insertion failed. Some carries the insert count and the new
        // id, which are returned together.
        hydrologicalStationDao.insert(hydrologicalStationInput) match {
          case None => getJsonError(logUtil, "Error during hydrologicalStation database insertion")
          case Some((result, id)) => Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()

        }
      },
      invalid = { error =>
        getJsonError(logUtil, "Can't validate hydrologicalStation object from json input : " + error.toString())
      })
  }

  def updateHydrologicalStation(message: JsValue) : String = {
    message.validate[HydroStationWithLinks].fold(
      valid = { hydrologicalStationInput =>
        // The update count from the DAO is returned, and insert and delete are fixed at 0.
        Json.obj(
          "update" -> hydrologicalStationDao.update(hydrologicalStationInput),
          "insert" -> 0, "delete" -> 0).toString()
      },
      invalid = { error =>
        getJsonError(logUtil, "Can't validate hydrologicalStation object from json input : " + error.toString())
      })
  }

  val linksRead : Reads[(String, HydroStationLinks)] = {
    (
      (JsPath \ "user").read[String] and
      (JsPath \ "links").read[HydroStationLinks]
      ).tupled
  }

  /**
   * The message must carry a user string, but only the decoded links are passed to updateLinks.
   */
  def updateHydroStationLinks(message: JsValue): String = {
    message.validate[(String, HydroStationLinks)](linksRead).fold(
      valid = { case(user, links) =>
        Json.obj(
          "update" -> hydrologicalStationDao.updateLinks(links),
          "insert" -> 0, "delete" -> 0).toString()
      },
      invalid = { error =>
        getJsonError(logUtil, "Can't validate hydrologicalStation object from json input : " + error.toString())
      })
  }

  def deleteHydrologicalStation(message: JsValue) : String = {
    // Expects an Int id, and the delete count from the DAO goes under "delete".
    message.validate[Int](CommonReadUtil.idReads).fold(
      valid = { id =>
        Json.obj(
          "update" -> 0,
          "insert" -> 0, "delete" -> hydrologicalStationDao.delete(id)).toString()
      },
      invalid = { error =>
        getJsonError(logUtil, "Can't get id from json input : " + error.toString())
      })
  }

  def getHydrologicalStationsByWaterShed(message: JsValue): String = {

    // Matches on the JsResult directly rather than using fold, with the same 400 response on
    // failure.
    message.validate[Double](CommonReadUtil.idReadsDouble) match {
      case JsSuccess(id, _) =>
        val hydroList: Seq[HydroStation] = hydrologicalStationDao.getByWaterShed(id)
        // Each station is reduced to the common StationOutput shape before serialization.
        val stationList: Seq[StationOutput] = hydroList.map(hydroStation => StationOutput.toStationOutput(hydroStation))
        Json.toJson(stationList).toString()
      case e: JsError =>
        logUtil.error("Error validate Json to get hydrological stations by watershed code :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString()
    }
  }

  def getHydrologicalStationsByWatermass(message: JsValue): String = {
    // The watermass code is a String, and the answer lists link records converted to
    // StationWatermassOutput, not full stations.
    message.validate[String](WatermassHydrologicalLink.watermassCode) match {
      case JsSuccess(code, _) =>
        val links: Seq[WatermassHydrologicalLink] = watermassHydrologicalLinkDao.getByWatermass(code)
        val stationList: Seq[StationWatermassOutput] = links.map(link => StationWatermassOutput.toStationWatermassOutput(link))
        Json.toJson(stationList).toString()
      case e: JsError =>
        logUtil.error("Error validate Json to get hydrological stations by watermass code :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString()
    }
  }

  def getHydrologicalMeasures(message: JsValue) : String = {
    // The start and end dates are optional and go unchanged to the measure query.
    message.validate[(Double, Option[DateTime], Option[DateTime])](HydroStation.codeAndDateRead).fold(
      valid = {case(id, startDate, endDate) =>
        // The station is resolved first so that an unknown id gives 404 instead of an empty
        // measure list.
        hydrologicalStationDao.get(id) match {
          case Some(hydrologicalStation) =>
            // Measures are keyed by the station id rendered as an integer string: id 12.0 becomes
            // "12".
            val code = hydrologicalStation.id.toInt.toString
            val measures = hydrologicalMeasureDao.getAllHydrologicalMeasure(code, startDate, endDate)
            logUtil.info("Found " + measures.size + " hydrological measure for code " + code)
            Json.toJson(measures).toString
          case None =>
            logUtil.error("HydrologicalStation " + id + " not found")
            Json.obj("error" -> 404).toString()
        }
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get Hydrological station :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }
    )
  }

  def getHydrologicalSituation(message: JsValue): String = {
    // The message is ignored, and every situation row from the measure DAO is returned.
    val allMeasure: Seq[HydrometerSituation] = hydrologicalMeasureDao.getAllMeasure()
    Json.toJson(allMeasure).toString()
  }

  def updateContact(message: JsValue): String = {
    message.validate(HydroStation.hydrologicalStationContactReads).fold(
      valid = {case (user, id, contactCode) =>
        // The response has "update" and "insert" keys only, with no "delete" key.
        Json.obj("update" -> hydrologicalStationDao.updateContact(user, id, contactCode),
          "insert" -> 0).toString()
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get Hydrological station id :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }
    )
  }

  def updateLocalisation(message: JsValue): String = {
    // The tuple is user, station id, x, y and projection, in that order, matching the DAO call.
    message.validate[(String, Double, Double, Double, Double)](HydroStation.hydrologicalStationLocalisationReads).fold(
      valid = {case (user, id, x, y, projection) =>
        Json.obj("update" -> hydrologicalStationDao.updateLocalisation(user, id, x, y, projection),
          "insert" -> 0).toString()
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get Hydrological station id and localisation :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }
    )
  }

  def getHydrologicalStationDataTypes(message: JsValue): String = {
    // The message is ignored, and the data types known to the station DAO are returned.
    Json.toJson(hydrologicalStationDao.getHydrologicalStationDataTypes()).toString()
  }
  
  /**
   * get all contributor links
   */
  def getAllContributorLinks(message: JsValue): String = {
    // The message is ignored, and only contributor links for the hydrometric station type are
    // returned.
    Json.toJson(stationContributorDao.getAll(StationTypeConstants.TYPE_STATION_HYDRO)).toString()
  }

  def getAllLastObservations(message: JsValue): String = {
    // The message is ignored, and the latest observations for all stations come from one DAO call.
    Json.toJson(hydrologicalStationDao.getAllLastObservations).toString()
  }

  def createObservation(message: JsValue): String = {
    message.validate[(String, HydrologicalObservationInput)](hydrologicalStationObservationReads).fold(
      valid = {case (user, observation) =>
        // The DAO result for the new observation goes under "insert", and no update or delete
        // counts are reported.
        Json.obj("insert" -> hydrologicalStationDao.createObservation(user, observation)).toString()
      },
      invalid = { error =>
        logUtil.error("Error validate Json to get Hydrological observations :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }
    )
  }
}
