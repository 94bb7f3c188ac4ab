package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormHydrologicalThresholdDao
import domain.HydrologicalThreshold

@ImplementedBy(classOf[AnormHydrologicalThresholdDao])
trait HydrologicalThresholdDao {
  def get(stationId: Int): Seq[HydrologicalThreshold]
  def getAll(): Seq[HydrologicalThreshold]
  /**
   * Replaces the station's thresholds; returns (rows deleted, rows inserted).
   */
  def update(stationId: Int, thresholds: Seq[HydrologicalThreshold]): (Int, Int)
}
