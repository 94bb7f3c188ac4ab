/*
 * Declares the water mass link look-up, which Guice binds to the Anorm class through
 * @ImplementedBy.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormWatermassHydrologicalLinkDao
import domain.WatermassHydrologicalLink

@ImplementedBy(classOf[AnormWatermassHydrologicalLinkDao])
trait WatermassHydrologicalLinkDao {
  def getByWatermass(code: String): Seq[WatermassHydrologicalLink]
}
