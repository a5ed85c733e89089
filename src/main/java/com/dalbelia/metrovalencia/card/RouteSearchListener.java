/*
 * Receives a route search result with its schedules and message, or an error with details.
 */
package com.dalbelia.metrovalencia.card;

public interface RouteSearchListener
{
    void onRouteFound(SearchRequest request, Route route, StationSchedule schedules[],
                      String message);
    void onSearchError(SearchRequest request, String error, String details);
}
