/*
 * Turns a hydrometry station into an output record, whose implicit writer serialises it to JSON,
 * keeping the station id as code and fixing typeStation at 4.
 */
package domain.output

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.hydrometry.model.HydroStation
import play.api.libs.json.Writes

case class StationOutput(code: Double,  typeStation: Int)

object StationOutput {
  /**
   * The writer is derived from the case class fields, so the JSON keys are code and typeStation.
   */
  implicit val stationOutputWrites: Writes[StationOutput] = Jsonx.formatCaseClass[StationOutput]
  def toStationOutput(hydrologicalStation: HydroStation): StationOutput = StationOutput(hydrologicalStation.id, 4)
}
