// Replacement of the shared fr.aquasys library: reader of a campaign id and its user.
package fr.aquasys.daeau.campaign.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CampaignInput {
  val idAndUserRead: Reads[(Double, String)] = ((JsPath \ "id").read[Double] and (JsPath \ "user").read[String]).tupled
}
