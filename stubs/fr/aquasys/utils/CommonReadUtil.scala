// Replacement of the shared fr.aquasys library: readers common to the RPC messages, and station rights.
package fr.aquasys.utils

import fr.aquasys.constants.StationTypeConstants
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val userReads: Reads[String] = (JsPath \ "user").read[String]
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  val idReadsDouble: Reads[Double] = (JsPath \ "id").read[Double]

  /**
   * FORBIDEN when no station is available, ALL when every one is, else the available ids joined.
   */
  def getAllowedStations(availableStations: Seq[String]): String =
    if (availableStations.isEmpty) StationTypeConstants.FORBIDEN
    else if (availableStations.contains(StationTypeConstants.ALL)) StationTypeConstants.ALL
    else availableStations.mkString(",")
}
