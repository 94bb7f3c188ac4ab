/*
 * Looks up through Anorm the rows of stations_hydro_masses_eau that link hydrological stations to
 * a water mass code.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.WatermassHydrologicalLinkDao
import domain.WatermassHydrologicalLink
import play.api.db.Database

class AnormWatermassHydrologicalLinkDao @Inject() (database: Database) extends WatermassHydrologicalLinkDao {
  override def getByWatermass(code: String): Seq[WatermassHydrologicalLink] = database.withConnection { implicit c =>
    // Exact match on code_me, ordered by station; an unknown code gives an empty Seq.
    SQL"select * from stations_hydro_masses_eau where code_me = $code order by codestation".as(WatermassHydrologicalLink.parser.*)
  }
}
