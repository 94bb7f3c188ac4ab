package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormHydrologicalMeasureDao
import domain.{HydrologicalMeasure, HydrometerSituation}
import fr.aquasys.daeau.hydrometry.domain.input.HydrologicalStationMeasureInput
import fr.aquasys.daeau.hydrometry.model.HydrologicalMeasureData
import org.joda.time.DateTime

/**
 * Guice falls back to the Anorm implementation when no binding is configured.
 */
@ImplementedBy(classOf[AnormHydrologicalMeasureDao])
trait HydrologicalMeasureDao {
  def getAllHydrologicalMeasure(code: String, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[HydrologicalMeasure]
  def getAllMeasure(): Seq[HydrometerSituation]
  /**
   * Writes each typed measure, replacing the value of the same station, type and date; returns the rows written.
   */
  def updateTypedMeasures(user: String, measures: Seq[HydrologicalStationMeasureInput]): Int
  def getTypedMeasures(stationId: Double, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[HydrologicalMeasureData]
}
