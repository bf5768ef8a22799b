package com.cysanor.weatherframework.bll;

import com.cysanor.networkingframework.network.WebRequest;
import com.cysanor.networkingframework.network.WebRequestEnums;
import com.cysanor.networkingframework.network.WebRequestManager;
import com.cysanor.weatherframework.models.CurrentCondition;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads weather from the weather server. Its address is the setting "weather.api.url" (a system
 * property).
 */
public class WeatherApi {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static String getBaseUrl() {
        return System.getProperty("weather.api.url", "https://weather.example");
    }

    /**
     * The current condition at a location, read on the calling thread (not the main thread). The
     * client name goes with the request. Returns null when the server has no answer or can't be
     * reached.
     */
    public static CurrentCondition getCurrentConditionForLatLngSync(double latitude, double longitude, String client) {
        WebRequest request = new WebRequest(getBaseUrl() + "/v1/current", WebRequestEnums.WebRequestType.String);
        request.addQueryDataParam("lat", String.valueOf(latitude));
        request.addQueryDataParam("lng", String.valueOf(longitude));
        request.addQueryDataParam("client", client);
        try {
            Object body = WebRequestManager.INSTANCE.executeSynchronousRequest(request);
            if (!(body instanceof String)) return null;
            return mapper.readValue((String) body, CurrentCondition.class);
        } catch (Exception e) {
            return null;
        }
    }
}
