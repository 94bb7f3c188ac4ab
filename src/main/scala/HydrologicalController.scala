/*
 * Binds the hydrometry RPC routing keys to handler methods of four injected controllers, for
 * stations, events, thresholds and measures. The single method returns a tuple with the
 * HYDROLOGICAL_RPC name, the RPC exchange from the routing store, and a table of triples. Each
 * triple pairs a handler, which takes the request JSON and returns a String, with its routing key
 * and an optional class. The controllers hold the logic and this class only wires them together,
 * so a new route is one more triple that names an existing controller method and a routing
 * constant.
 */
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent
import controllers._
import domain.WatermassHydrologicalLink.watermassCode
import domain.input.HydrologicalEventInput.hydrologicalEventReads
import fr.aquasys.daeau.campaign.domain.input.CampaignInput.idAndUserRead
import fr.aquasys.daeau.hydrometry.domain.HydroStationWithLinks
import fr.aquasys.daeau.hydrometry.model.HydroStation.waterShedCodeRead
import fr.aquasys.daeau.hydrometry.domain.input.HydrologicalStationMeasureInput.hydrologicalStationTypedMeasureInputRead
import fr.aquasys.daeau.hydrometry.model.HydroStation.{hydrologicalStationContactReads, hydrologicalStationLocalisationReads, idRead, codeAndDateRead, codeRead}
import fr.aquasys.daeau.hydrometry.model.HydrologicalMeasureData.hydrologicalTypeRead
import fr.aquasys.rabbitmq.api.constant.HydrologicalRouting
import fr.aquasys.rabbitmq.api.{RPC, RoutingStore}
import fr.aquasys.utils.CommonReadUtil.{idReads, userReads}
import fr.aquasys.utils.EventUtil.eventIdAndStationIdAndEmailRead
import javax.inject.{Inject, Singleton}
import play.api.libs.json.JsValue

/**
 * Marked Singleton so the injector builds one instance and one routing table. The whole
 * constructor parameter list is implicit, so the four controllers are also implicit values in
 * scope inside the class body, beyond being the targets referenced in the table.
 */
@Singleton
class HydrologicalController @Inject()(implicit hydrologicalStationController: HydrologicalStationController,
                                       hydrologicalEventController: HydrologicalEventController,
                                       thresholdController: ThresholdController,
                                       hydrologicalMeasuresController: HydrologicalMeasuresController) extends RPC {
  /**
   * Each entry written as controller.method must conform to JsValue => String, so a handler with
   * any other shape fails to compile here. The third element is the runtime class of a Reads value
   * or companion object, taken with getClass. For example, the single-station read passes
   * codeRead's class, and both station create and update pass the HydroStationWithLinks
   * companion's class. Routes with nothing to parse, such as the situation, data types, all
   * events, the threshold list, contributors and last observations, pass None. Related routes use
   * differently sourced readers: event delete uses the imported input hydrologicalEventReads,
   * event update uses HydrologicalEvent.hydrologicalEventReads, and the single-event read uses the
   * event controller's own hydrologicalEventReads. Check which one is referenced before changing a
   * route.
   */
  override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) = {
    (HydrologicalRouting.HYDROLOGICAL_RPC, RoutingStore.RPC_EXCHANGE, Seq(
      (hydrologicalStationController.getAll, HydrologicalRouting.HYDROLOGICAL_STATION_ALL_READ, Some(hydrologicalStationController.hydrologicalStationParamsReads.getClass)),
      (hydrologicalStationController.getAllHydrologicalStationWithGeoOutput, HydrologicalRouting.HYDROLOGICAL_STATION_GEO_OUTPUT, Some(userReads.getClass)),
      (hydrologicalStationController.getHydrologicalStationByIds, HydrologicalRouting.HYDROLOGICAL_STATION_BY_IDS_READ, Some(hydrologicalStationController.hydrologicalStationIdsReads.getClass)),
      (hydrologicalStationController.get, HydrologicalRouting.HYDROLOGICAL_STATION_READ, Some(codeRead.getClass)),
      (hydrologicalStationController.createHydrologicalStation, HydrologicalRouting.HYDROLOGICAL_STATION_CREATE, Some(HydroStationWithLinks.getClass)),
      (hydrologicalStationController.updateHydrologicalStation, HydrologicalRouting.HYDROLOGICAL_STATION_UPDATE, Some(HydroStationWithLinks.getClass)),
      (hydrologicalStationController.updateHydroStationLinks, HydrologicalRouting.HYDROLOGICAL_STATION_LINKS_UPDATE, Some(hydrologicalStationController.linksRead.getClass)),
      (hydrologicalStationController.deleteHydrologicalStation, HydrologicalRouting.HYDROLOGICAL_STATION_DELETE, Some(idRead.getClass)),
      (hydrologicalStationController.getHydrologicalMeasures, HydrologicalRouting.HYDROLOGICAL_STATION_MEASURE_ALL_READ, Some(codeAndDateRead.getClass)),
      (hydrologicalMeasuresController.getBruteMeasures, HydrologicalRouting.HYDROLOGICAL_STATION_MEASURE_BRUTE_ALL_READ, Some(hydrologicalMeasuresController.datesRead.getClass)),
      (hydrologicalMeasuresController.getRawSituations, HydrologicalRouting.HYDROLOGICAL_SITUATION_RAW_READ, Some(hydrologicalMeasuresController.situationRead.getClass)),
      (hydrologicalStationController.getHydrologicalSituation, HydrologicalRouting.HYDROLOGICAL_SITUATION_ALL_READ, None),
      (hydrologicalStationController.getHydrologicalStationsByWaterShed, HydrologicalRouting.HYDROLOGICAL_STATION_WATERSHED_READ, Some(waterShedCodeRead.getClass)),
      (hydrologicalStationController.getHydrologicalStationsByWatermass, HydrologicalRouting.HYDROLOGICAL_STATION_BY_WATERMASS_READ, Some(watermassCode.getClass)),
      (hydrologicalStationController.getHydrologicalStationsByWatermass, HydrologicalRouting.HYDROLOGICAL_STATION_BY_WATERMASS_READ, Some(watermassCode.getClass)),
      (hydrologicalStationController.getHydrologicalStationDataTypes, HydrologicalRouting.HYDROLOGICAL_STATION_DATA_TYPES_ALL_READ, None),
      (hydrologicalEventController.getEvents, HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_ALL_READ, Some(hydrologicalEventController.hydrologicalReads.getClass)),
      (hydrologicalEventController.getAllEvents, HydrologicalRouting.HYDROLOGICAL_STATION_EVENTS_ALL_READ, None),
      (hydrologicalEventController.addEvent, HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_CREATE, Some(hydrologicalEventReads.getClass)),
      (hydrologicalEventController.deleteEvent, HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_DELETE, Some(hydrologicalEventReads.getClass)),
      (hydrologicalEventController.updateEvent, HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_UPDATE, Some(HydrologicalEvent.hydrologicalEventReads.getClass)),
      (hydrologicalEventController.sendByMail, HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_SEND_BY_MAIL, Some(eventIdAndStationIdAndEmailRead.getClass)),
      (hydrologicalStationController.updateContact, HydrologicalRouting.HYDROLOGICAL_STATION_CONTACT_UPDATE, Some(hydrologicalStationContactReads.getClass)),
      (hydrologicalStationController.updateLocalisation, HydrologicalRouting.HYDROLOGICAL_STATION_LOCALISATION_UPDATE, Some(hydrologicalStationLocalisationReads.getClass)),
      (hydrologicalEventController.getEvent, HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_READ, Some(hydrologicalEventController.hydrologicalEventReads.getClass)),
      (hydrologicalEventController.getEventsByCampaign, HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_BY_CAMPAIGN_ALL_READ, Some(idAndUserRead.getClass)),
      (thresholdController.getHydrologicalThreshold, HydrologicalRouting.HYDROLOGICAL_STATION_THRESHOLD_READ, Some(idReads.getClass)),
      (thresholdController.getHydrologicalThresholds, HydrologicalRouting.HYDROLOGICAL_STATION_THRESHOLD_ALL_READ, None),
      (thresholdController.updateHydrologicalThresholds, HydrologicalRouting.HYDROLOGICAL_STATION_THRESHOLD_UPDATE, Some(thresholdController.thresholdInputRead.getClass)),
      (hydrologicalMeasuresController.updateHydrologicalTypedMeasures, HydrologicalRouting.HYDROLOGICAL_MEASURES_TYPE_UPDATE, Some(hydrologicalStationTypedMeasureInputRead.getClass)),
      (hydrologicalMeasuresController.getHydrologicalMeasuresWithType, HydrologicalRouting.HYDROLOGICAL_MEASURES_TYPE_ALL_READ, Some(hydrologicalTypeRead.getClass)),
      (hydrologicalStationController.getAllContributorLinks, HydrologicalRouting.HYDROLOGICAL_CONTRIBUTOR_ALL_READ, None),
      (hydrologicalStationController.getAllLastObservations, HydrologicalRouting.HYDROLOGICAL_STATION_LAST_OBSERVATIONS_ALL_READ, None),
      (hydrologicalStationController.createObservation, HydrologicalRouting.HYDROLOGICAL_STATION_OBSERVATION_CREATE, Some(hydrologicalStationController.hydrologicalStationObservationReads.getClass))
    ))
  }
}
