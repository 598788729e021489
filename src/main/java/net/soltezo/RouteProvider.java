/*
 * Contract that supplies connections and exposes the RoutePlanner behind them.
 */
package net.soltezo;

public interface RouteProvider {
  Connection nextConnection();

  RoutePlanner getRoutePlanner();
}
