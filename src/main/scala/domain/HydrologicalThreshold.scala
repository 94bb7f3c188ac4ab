/*
 * Defines a threshold row with its JSON Format and its Anorm parser.
 */
package domain

import anorm.Macro
import play.api.libs.json.{Format, Json}

case class HydrologicalThreshold(stationId: Double, title: Option[String], value: Option[Double], dataType: Option[Int])

object HydrologicalThreshold {
  implicit val hydrologicalThresholdFormat: Format[HydrologicalThreshold] = Json.format[HydrologicalThreshold]
  /**
   * Columns map to fields by position. Json.format omits None fields when writing, so a threshold
   * without dataType is returned without that key.
   */
  val parser = Macro.parser[HydrologicalThreshold]("codestation", "titre", "valeur", "typedonnee")
}
