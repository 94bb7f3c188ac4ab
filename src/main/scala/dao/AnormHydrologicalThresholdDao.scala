/*
 * Stores hydrological thresholds in the table seuils_hydro with Anorm, mapping rows through
 * HydrologicalThreshold.parser.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.HydrologicalThresholdDao
import domain.HydrologicalThreshold
import play.api.db.Database

class AnormHydrologicalThresholdDao @Inject() (database: Database) extends HydrologicalThresholdDao {
  /**
   * Rows come ordered by title; an unknown station gives an empty Seq.
   */
  override def get(stationId: Int): Seq[HydrologicalThreshold] = database.withConnection { implicit c =>
    SQL"select * from seuils_hydro where codestation = $stationId order by titre".as(HydrologicalThreshold.parser.*)
  }

  override def getAll(): Seq[HydrologicalThreshold] = database.withConnection { implicit c =>
    SQL"select * from seuils_hydro order by codestation, titre".as(HydrologicalThreshold.parser.*)
  }

  /**
   * The delete and the inserts share one transaction, so a failing insert also rolls back the
   * delete. Inserts use the stationId argument, and an empty list only deletes, returning (n, 0).
   */
  override def update(stationId: Int, thresholds: Seq[HydrologicalThreshold]): (Int, Int) = database.withTransaction { implicit c =>
    val deleted = SQL"delete from seuils_hydro where codestation = $stationId".executeUpdate()
    (deleted, thresholds.map(threshold => SQL"""insert into seuils_hydro (codestation, titre, valeur, typedonnee)
      values ($stationId, ${threshold.title}, ${threshold.value}, ${threshold.dataType})""".executeUpdate()).sum)
  }
}
