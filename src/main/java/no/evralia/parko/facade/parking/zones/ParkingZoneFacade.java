/*
 * Delivers parking zones to a callback from two sources: first any zones already cached in the
 * default shared preferences, then a fresh list fetched on a background AsyncTask. A successful
 * fetch is stored again as JSON under one key before it is handed over. Each run therefore reads
 * the latest stored list. Transport types (T-prefixed) are mapped into domain objects zone by
 * zone, then region by region, polygon by polygon and coordinate by coordinate. The fetch task is
 * kept so that stop() can cancel it.
 */
package no.evralia.parko.facade.parking.zones;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.domain.LatLong;
import no.evralia.parko.domain.ParkingZone;
import no.evralia.parko.domain.ParkingZoneRegion;
import no.evralia.parko.domain.ParkingZoneRegionPolygon;
import no.evralia.parko.transport.TGeoCoordinate;
import no.evralia.parko.transport.TParkingZone;
import no.evralia.parko.transport.TParkingZonePolygon;
import no.evralia.parko.transport.TParkingZoneRegion;
import no.evralia.parko.transport.TParkingZonesResponse;
import no.evralia.parko.utils.JsonParser;

public class ParkingZoneFacade {

    /**
     * The value stored under this key is the raw JSON of the last successful zone response, not
     * the domain objects.
     */
    private static final String KEY_ZONE_SUGGESTION_RESPONSE = "KEY_ZONE_SUGGESTION_RESPONSE";

    private final ParkingZoneCallback callback;
    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * Replaced on every requestZones call, so stop() cancels only the most recent fetch.
     */
    private ZoneFetcherTask fetcherTask;

    public ParkingZoneFacade(Context context, ParkingZoneCallback callback) {
        this.sharedPreferences = getSharedPreferences(context);
        this.callback = callback;
        this.context = context;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String unescapeNewLine(String string) {
        // The pattern matches a literal backslash followed by n, and the replacement yields a real
        // newline character. So text stored as "Mon-Fri\n08-17" becomes two lines.
        return string == null ? null : string.replaceAll("\\\\n", "\\\n");
    }

    /**
     * The callback can fire twice: once right away with cached zones, if any exist, and again when
     * the fetch ends. That second call carries either fresh zones or null.
     */
    public void requestZones() {
        loadZonesFromCachedResponse();
        fetchZoneSuggestions();
    }

    public boolean hasCachedZones() {
    	// Parses the stored JSON again on every call. Nothing is held in memory.
    	List<ParkingZone> zones = getCachedZones();
		return nullSafeNotEmpty(zones);
    }
    
    private void loadZonesFromCachedResponse() {
    	List<ParkingZone> zones = getCachedZones();
    	if (nullSafeNotEmpty(zones)) {
    		callback.onZoneSuggestions(zones);
    	}
    }

	private boolean nullSafeNotEmpty(List<ParkingZone> zones) {
		return zones != null && !zones.isEmpty();
	}

	private List<ParkingZone> getCachedZones() {
		String responseJson = sharedPreferences.getString(KEY_ZONE_SUGGESTION_RESPONSE, null);
    	TParkingZonesResponse tResponse = (TParkingZonesResponse) JsonParser.parseJson(responseJson, TParkingZonesResponse.class);
    	// A stored response whose zones array is null maps to an empty list, so it counts as
    	// having no cached zones.
    	return tResponse != null ? toDomain(tResponse.zones) : null;
	}

    private void fetchZoneSuggestions() {
        fetcherTask = new ZoneFetcherTask(context);
        fetcherTask.execute();
    }

    private void persistZoneSuggestions(String responseJson) {
        // commit() writes synchronously. It runs from onPostExecute, so the write happens on the
        // UI thread.
        sharedPreferences.edit().putString(KEY_ZONE_SUGGESTION_RESPONSE, responseJson).commit();
    }

    /**
     * A null zones array gives an empty list here, while the array overloads below keep null as
     * null.
     */
    private List<ParkingZone> toDomain(TParkingZone[] tZones) {
        List<ParkingZone> parkingZones = new ArrayList<>();
        if (tZones != null) {
            for (TParkingZone tZone : tZones) {
                parkingZones.add(toDomainZone(tZone));
            }
        }
        return parkingZones;
    }

    private ParkingZone toDomainZone(TParkingZone tZone) {
        ParkingZone zone = new ParkingZone();

        zone.zoneId = tZone.zoneId;
        zone.name = tZone.name;
        zone.otherInformation = unescapeNewLine(tZone.otherInformation);
        zone.priceInformation = unescapeNewLine(tZone.priceInformation);
        zone.regions = toDomain(tZone.regions);

        return zone;
    }

    /**
     * Builds one region per transport region in the same order. The outer polygon becomes the
     * outline and the interior polygons become holes.
     */
    private ParkingZoneRegion[] toDomain(TParkingZoneRegion[] tRegions) {
        ParkingZoneRegion[] regions = null;
        if (tRegions != null) {
            regions = new ParkingZoneRegion[tRegions.length];
            for (int i = 0; i < tRegions.length; i++) {
                ParkingZoneRegion region = new ParkingZoneRegion();
                TParkingZoneRegion tRegion = tRegions[i];

                ParkingZoneRegionPolygon outline = new ParkingZoneRegionPolygon();
                outline.coordinates = toDomain(tRegion.outerPolygon.coordinates);
                region.outline = outline;
                region.holes = toDomainHoles(tRegions[i].interiorPolygons);
                regions[i] = region;
            }
        }
        return regions;
    }


    /**
     * A null array of interior polygons stays null, and an empty one gives an empty array.
     */
    private ParkingZoneRegionPolygon[] toDomainHoles(TParkingZonePolygon[] tPolygons) {
        ParkingZoneRegionPolygon[] polygons = null;
        if (tPolygons != null) {
            polygons = new ParkingZoneRegionPolygon[tPolygons.length];
            for (int i = 0; i < tPolygons.length; i++) {

                ParkingZoneRegionPolygon polygon = new ParkingZoneRegionPolygon();
                polygon.coordinates = toDomain(tPolygons[i].coordinates);
                polygons[i] = polygon;
            }
        }
        return polygons;
    }

    /**
     * Copies lat and lon into a new array of the same length, keeping the order of the
     * coordinates.
     */
    private LatLong[] toDomain(TGeoCoordinate[] tCoordinates) {
        LatLong[] coordinates = null;
        if (tCoordinates == null) {
            coordinates = null;
        } else {
            coordinates = new LatLong[tCoordinates.length];
            for (int i = 0; i < tCoordinates.length; i++) {
                TGeoCoordinate tGeoCoordinate = tCoordinates[i];
                LatLong coordinate = new LatLong();
                coordinate.lat = tGeoCoordinate.lat;
                coordinate.lon = tGeoCoordinate.lon;
                coordinates[i] = coordinate;
            }
        }
        return coordinates;
    }

    public void stop() {
        if (fetcherTask != null) {
            // cancel(true) may interrupt the background thread. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so neither the cache nor the callback is
            // touched afterwards.
            fetcherTask.cancel(true);
        }
    }

    private class ZoneFetcherTask extends AsyncTask<Void, Void, TParkingZonesResponse> {

        private final ParkingZoneFetcher fetcher;
        /**
         * Records the failure in the background thread so that onPostExecute, on the UI thread,
         * can tell an error from a normal result.
         */
        private Exception caught;

        public ZoneFetcherTask(Context context) {
            fetcher = new ParkingZoneFetcher(context);
        }

        @Override
        protected TParkingZonesResponse doInBackground(Void... params) {
            TParkingZonesResponse response = null;
            caught = null;
            try {
                response = fetcher.fetchZones();
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(TParkingZonesResponse parkingZonesResponse) {
            // On failure the cache is left as it was, so the previously stored zones are still
            // served on the next requestZones.
            if (caught != null) {
                callback.onZoneSuggestions(null);
            } else {
                // The response is serialized back to JSON and stored before it is delivered, so
                // the cache always holds the latest successful fetch.
                persistZoneSuggestions(JsonParser.buildJson(parkingZonesResponse));
                callback.onZoneSuggestions(toDomain(parkingZonesResponse.zones));
            }
        }


    }
}
