import play.api.inject.guice.GuiceApplicationBuilder

/**
 * Builds the application from application.conf and serves the hydrological RPC.
 */
object Main extends App {
  new GuiceApplicationBuilder().build().injector.instanceOf[HydrologicalController].startRPC()
}
