/*
 * Part of the backend stand-in (stubserver.BackendServer): stand-ins for the Google and Baidu
 * geocoding services, which can't be had here. Both answer in their service's JSON shape, from
 * the place list stubs/server/places.txt: reverse (latitude,longitude -> the nearest place) and
 * forward (text -> a place whose name contains it, or whose name it contains).
 */
package stubserver;

import static stubserver.BackendServer.list;
import static stubserver.BackendServer.map;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Geocoder {
	/** Farther than this (in degrees) from every place, a reverse look-up finds nothing. */
	private static final double MAX_DISTANCE = 1.0;

	static class Place {
		String country, province, city, district;
		double lat, lng;

		String name() {
			return city + district;
		}

		String countryName() {
			return country.equals("TW") ? "台灣" : "中国";
		}
	}

	private final List<Place> places = new ArrayList<Place>();

	Geocoder(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (line.startsWith("#") || f.length < 6)
				continue;
			Place p = new Place();
			p.country = f[0];
			p.province = f[1];
			p.city = f[2];
			p.district = f[3];
			p.lat = Double.parseDouble(f[4]);
			p.lng = Double.parseDouble(f[5]);
			places.add(p);
		}
	}

	/** "lat,lng" -> the nearest place, or null. */
	Place nearest(String latLng) {
		String[] f = latLng == null ? new String[0] : latLng.split(",");
		if (f.length != 2)
			return null;
		Place best = null;
		double bestDistance = MAX_DISTANCE;
		try {
			double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
			for (Place p : places) {
				double d = Math.hypot(p.lat - lat, p.lng - lng);
				if (d <= bestDistance) {
					best = p;
					bestDistance = d;
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return best;
	}

	/** Text -> the first place whose name contains it or is contained in it, or null. */
	Place find(String text) {
		text = text == null ? "" : text.replaceAll("\\s", "");
		if (text.isEmpty())
			return null;
		for (Place p : places) {
			if (p.name().contains(text) || text.contains(p.name()))
				return p;
		}
		return null;
	}

	/** /maps/api/geocode/json?latlng=LAT,LNG or ?address=TEXT */
	Map<String, Object> google(Map<String, String> query) {
		Place p = query.containsKey("latlng") ? nearest(query.get("latlng")) : find(query.get("address"));
		if (p == null)
			return map("status", "ZERO_RESULTS", "results", list());
		// Read last to first, the components end with the city and then its district, as
		// DataUtil.getTown_tw expects.
		List<Object> components = list(
				map("long_name", p.district, "short_name", p.district,
						"types", list("administrative_area_level_3", "political")),
				map("long_name", p.city, "short_name", p.city,
						"types", list("administrative_area_level_1", "political")),
				map("long_name", p.countryName(), "short_name", p.country, "types", list("country", "political")));
		return map("status", "OK", "results", list(map(
				"formatted_address", p.countryName() + p.city + p.district,
				"address_components", components,
				"geometry", map("location", map("lat", p.lat, "lng", p.lng)))));
	}

	/** /geocoder/v2/?location=LAT,LNG or ?address=TEXT */
	Map<String, Object> baidu(Map<String, String> query) {
		Place p = query.containsKey("location") ? nearest(query.get("location")) : find(query.get("address"));
		if (p == null)
			return map("status", 1, "result", map());
		String province = p.province.equals(p.city) ? "" : p.province;
		return map("status", 0, "result", map(
				"formatted_address", province + p.city + p.district,
				"addressComponent", map("country", p.countryName(), "province", p.province,
						"city", p.city, "district", p.district),
				"location", map("lat", p.lat, "lng", p.lng)));
	}
}
