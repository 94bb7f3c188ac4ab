/*
 * Turns a watermass hydrological link into an output record of its station code and a fixed
 * station type, which Play JSON can write.
 */
package domain.output

import ai.x.play.json.Jsonx
import domain.WatermassHydrologicalLink
import play.api.libs.json.Writes

case class StationWatermassOutput(code: Double, typeStation: Int)

object StationWatermassOutput {

  def toStationWatermassOutput(watermassHydrologicalLink: WatermassHydrologicalLink): StationWatermassOutput =
    // Only the station code comes from the link; every record gets type 4.
    StationWatermassOutput(watermassHydrologicalLink.stationCode, 4)

  implicit val stationWatermassOutputWrites: Writes[StationWatermassOutput] = Jsonx.formatCaseClass[StationWatermassOutput]
}
