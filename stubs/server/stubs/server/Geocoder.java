package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the geocoder (tiles2.service.example): search by text and reverse lookup by point over the places in
 * places.tsv, answered as GeoJSON feature collections with the address properties the app reads.
 */
final class Geocoder implements LocalServers.Host {

    private static final int MAX_RESULTS = 10;

    private static final class Place {
        String id, name, street, postalcode, locality, region, country, countryA;
        double lat, lon;

        String label() {
            return name + ", " + locality + ", " + country;
        }
    }

    private final List<Place> places = new ArrayList<>();

    Geocoder() throws IOException {
        for (String[] f : LocalServers.table("/places.tsv")) {
            Place p = new Place();
            p.id = f[0];
            p.name = f[1];
            p.street = f[2];
            p.postalcode = f[3];
            p.locality = f[4];
            p.region = f[5];
            p.country = f[6];
            p.countryA = f[7];
            p.lat = Double.parseDouble(f[8]);
            p.lon = Double.parseDouble(f[9]);
            places.add(p);
        }
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) {
        switch (request.path) {
            case "/v1/search":
                return LocalServers.Response.json(200, collection(search(request.query.getOrDefault("text", ""))));
            case "/v1/reverse":
                double lat = Double.parseDouble(request.query.get("point.lat"));
                double lon = Double.parseDouble(request.query.get("point.lon"));
                return LocalServers.Response.json(200, collection(reverse(lat, lon)));
            default:
                return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
        }
    }

    /** Places whose name and address hold every word of the text; names that begin with the text come first. */
    private List<Place> search(String text) {
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        if (wanted.isEmpty()) return List.of();
        String[] words = wanted.split("\\s+");
        return places.stream()
                .filter(p -> {
                    String all = (p.label() + " " + p.street + " " + p.postalcode + " " + p.region).toLowerCase(Locale.ROOT);
                    for (String w : words) if (!all.contains(w)) return false;
                    return true;
                })
                .sorted(Comparator.comparing(p -> !p.name.toLowerCase(Locale.ROOT).startsWith(wanted)))
                .limit(MAX_RESULTS)
                .collect(Collectors.toList());
    }

    /** The places nearest to the point, nearest first. */
    private List<Place> reverse(double lat, double lon) {
        return places.stream()
                .sorted(Comparator.comparingDouble(p -> distanceKm(lat, lon, p.lat, p.lon)))
                .limit(MAX_RESULTS)
                .collect(Collectors.toList());
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> collection(List<Place> found) {
        List<Object> features = new ArrayList<>();
        for (Place p : found) {
            Map<String, Object> properties = new LinkedHashMap<>();
            properties.put("id", p.id);
            properties.put("name", p.name);
            properties.put("postalcode", p.postalcode);
            properties.put("street", p.street);
            properties.put("label", p.label());
            properties.put("region", p.region);
            properties.put("locality", p.locality);
            properties.put("country", p.country);
            properties.put("country_a", p.countryA);
            Map<String, Object> feature = new LinkedHashMap<>();
            feature.put("type", "Feature");
            feature.put("geometry", Map.of("type", "Point", "coordinates", List.of(p.lon, p.lat)));
            feature.put("properties", properties);
            features.add(feature);
        }
        Map<String, Object> collection = new LinkedHashMap<>();
        collection.put("type", "FeatureCollection");
        collection.put("features", features);
        return collection;
    }
}
