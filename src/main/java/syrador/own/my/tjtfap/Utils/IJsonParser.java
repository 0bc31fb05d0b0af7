/*
 * Contract for an airport source: parsed Airport lists, a query hook and the raw per-airport
 * string maps.
 */
package syrador.own.my.tjtfap.Utils;

import syrador.own.my.tjtfap.Objects.Airport;

import java.util.ArrayList;
import java.util.HashMap;

public interface IJsonParser {
    ArrayList<Airport> airports();
    ArrayList<Airport> results();
    void searchMap(String query);
    ArrayList<HashMap<String,String>> hashedResults();
}
