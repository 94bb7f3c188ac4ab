// Replacement of the shared fr.aquasys library: event mail reader and event type labels.
package fr.aquasys.utils

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object EventUtil {
  val eventIdAndStationIdAndEmailRead: Reads[(Double, Double, String)] = (
    (JsPath \ "eventId").read[Double] and
      (JsPath \ "stationId").read[Double] and
      (JsPath \ "email").read[String]
    ).tupled

  private val eventLabels = Map("P" -> "Préventif", "C" -> "Curatif", "G" -> "Gênant", "I" -> "Information")

  def getEventLabelByMnemonique(mnemonique: String): String = eventLabels.getOrElse(mnemonique, mnemonique)
}
