/*
 * Declares data access for hydrological events, queried by station, campaign or event id and
 * written under a user name; Guice defaults it to the Anorm implementation.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormHydrologicalEventDao
import domain.input.HydrologicalEventInput
import domain.output.HydrologicalEventOutput
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent

@ImplementedBy(classOf[AnormHydrologicalEventDao])
trait HydrologicalEventDao {
  def find(idStation:Double): Seq[HydrologicalEvent]
  def getAll(): Seq[HydrologicalEventOutput]
  def findByCampaign(idCampaign:Double, user:String) : Seq[HydrologicalEvent]
  def countEvent(idCampaign:Int) : Int
  /**
   * Adding the event id narrows the match to at most one event, hence Option.
   */
  def find(idStation:Double, eventId: Double): Option[HydrologicalEvent]
  def insert(hydrologicalEventInput: HydrologicalEventInput, user: String): Double
  def update(hydrologicalEvent: HydrologicalEvent, user: String): Int
  def delete(idStation:Double, eventId: Double) : Int
}
