package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormHydrologicalMeasureDao
import domain.{HydrologicalMeasure, HydrometerSituation}
import org.joda.time.DateTime

/**
 * Guice falls back to the Anorm implementation when no binding is configured.
 */
@ImplementedBy(classOf[AnormHydrologicalMeasureDao])
trait HydrologicalMeasureDao {
  def getAllHydrologicalMeasure(code: String, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[HydrologicalMeasure]
  def getAllMeasure(): Seq[HydrometerSituation]
}
