/*
 * Loads the bundled airports.json asset as an AsyncTask. It parses every entry into a string map
 * off the main thread, then on the main thread keeps the entries whose municipality equals the
 * locality as Airport objects. The TaskStatus listener gets false before the work starts and true
 * after the filtered list is ready. setLocality must be called before onPostExecute runs, and the
 * Context is held only weakly, so an activity that has been collected yields no toast.
 */
package syrador.own.my.tjtfap.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import syrador.own.my.tjtfap.Objects.Airport;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser extends AsyncTask<String,Void,Void> implements IJsonParser {
    private static final String TAG = "JsonParser";
    private String locality;
    private ProgressDialog progressDialog;
    private WeakReference<Context> reference;
    private ArrayList<Airport> airports;
    /**
     * One map per JSON entry, using keys id, ident, name, lan, long, iso_country and municipality,
     * all as strings.
     */
    public ArrayList<HashMap<String,String>> maps;
    private TaskStatus taskStatus;

    /**
     * Called with false in onPreExecute and true in onPostExecute; the returned boolean is not
     * read.
     */
    public interface TaskStatus{
        boolean finished(Boolean aBoolean);
    }
    public JsonParser(Context context,TaskStatus taskStatus){
        this.reference = new WeakReference<>(context);
        this.taskStatus = taskStatus;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        taskStatus.finished(false);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        Log.d(TAG, "onProgressUpdate: ");
        // Published only when parsing fails; runs on the main thread, and only while the Context
        // is still held.
        Context context = reference.get();
        if (context != null) {
            Toast.makeText(context, "Failed to fetch aiports", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Filtering runs before finished(true), so airports() already returns the filtered list
        // when the listener is told.
        getAirports();
        taskStatus.finished(true);
    }

    @Override
    protected Void doInBackground(String... strings) {
        JSONArray jsonArray;
        try {
            Log.d(TAG, "doInBackground: parsing airports");
            maps = new ArrayList<>();
            jsonArray = new JSONArray(getAirportJson());
            // If any entry lacks one of these fields, get throws and the loop ends, keeping the
            // maps added so far.
            for (int i = 0; i < jsonArray.length();i++){
                HashMap<String,String> hashMap = new HashMap<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Log.d(TAG, "doInBackground: Parsing...");
                hashMap.put("id",jsonObject.get("id").toString());
                hashMap.put("ident",jsonObject.get("ident").toString());
                hashMap.put("name",jsonObject.get("name").toString());
                // Latitude is stored under "lan" and longitude under "long"; getAirports reads
                // these same keys back.
                hashMap.put("lan",jsonObject.get("latitude_deg").toString());
                hashMap.put("long",jsonObject.get("longitude_deg").toString());
                hashMap.put("iso_country",jsonObject.get("iso_country").toString());
                hashMap.put("municipality",jsonObject.get("municipality").toString());
                maps.add(hashMap);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // The failure toast is shown by onProgressUpdate, on the main thread.
            publishProgress();
        }
        return null;
    }

    @Override
    public ArrayList<Airport> airports() {
        return airports;
    }

    /**
     * Returns the same list as airports().
     */
    @Override
    public ArrayList<Airport> results() {
        return airports;
    }

    @Override
    public void searchMap(String query) {
       // Nothing is kept or returned from this loop; the maps have no "continent" key, which
       // counts as empty.
       for (int i =0 ; i < this.maps.size();i++){
          HashMap<String,String> hashMap =  this.maps.get(i);
          if (!hashMap.get("name").matches(query) && TextUtils.isEmpty(hashMap.get("continent"))){
              hashMap.get("name").contains(query);
          }
       }
    }

    @Override
    public ArrayList<HashMap<String, String>> hashedResults() {
        return maps;
    }

    /**
     * Keeps only rows whose municipality exactly equals locality, case-sensitive; maps holds only
     * the rows parsed before any failure.
     */
    private void getAirports(){
        airports = new ArrayList<>();
        for (HashMap<String, String> m : maps){
            if (m.get("municipality").equals(locality)){
                Airport airport = new Airport();
                airport.setId(m.get("id"));
                airport.setIdent(m.get("ident"));
                airport.setName(m.get("name"));
                // parseDouble throws on any coordinate string that is not numeric.
                airport.setLan(Double.parseDouble(m.get("lan")));
                airport.setLon(Double.parseDouble(m.get("long")));
                airport.setIso_country(m.get("iso_country"));
                airport.setMunicipality(m.get("municipality"));
                airports.add(airport);
            }
        }
    }
    public void setLocality(String locality){
        this.locality = locality;
    }
    /**
     * Reads the whole asset in one read into a buffer sized by available() and decodes it as
     * UTF-8; an IOException is printed and gives null. It dereferences the weak reference
     * directly, so the Context must still be alive.
     */
    private String getAirportJson(){
        String json = null;
        try {
            InputStream is = reference.get().getAssets().open("airports.json");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    /**
     * Empties the parsed maps, so hashedResults() then returns an empty list; an airports list
     * already built is a separate list and keeps its entries.
     */
    public void clearMemory(){
        maps.clear();
    }
}
