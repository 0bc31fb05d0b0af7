/*
 * Shows a list of airports in a RecyclerView and lets the user pick one. addAirports drops
 * heliports and appends the rest, and each row shows the airport name next to the single locality
 * string set through setLocality. Tapping a name writes that airport under the current user's id
 * in the Firebase database, closes the hosting activity and shows a toast. The context passed in
 * must be an AirportSearchActivity, because the click handler casts it to that class.
 */
package syrador.own.my.tjtfap.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import syrador.own.my.tjtfap.Activities.AirportSearchActivity;
import syrador.own.my.tjtfap.Objects.Airport;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class AirportAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * One locality is shared by every row, not kept per airport; rows bound before setLocality is
     * called show empty text.
     */
    private String locality;
    ArrayList<HashMap<String, String>> maps;
    private Airport airport;
    /**
     * Backing list for the rows: addAirports grows it and clearRecyclerView empties it.
     */
    private ArrayList<Airport> airports;
    private FirebaseDatabase database;
    private DatabaseReference reference;

    public AirportAdapter(Context context){
        this.context = context;
        maps = maps;
        airports = new ArrayList<>();
    }

    public void addAirports(ArrayList<Airport> list) {
        for(Airport airport : list){
            ArrayList<Airport> airportArrayList = new ArrayList<Airport>();
            // Case-insensitive substring match, so names such as 'City Heliport' or 'HELIPORT 2'
            // are skipped and all other names pass.
            if (!airport.getName().toLowerCase().trim().contains("Heliport".toLowerCase())){
                airportArrayList.add(airport);
            }
            // The temporary list holds at most the one airport from this pass, so addAll appends
            // zero or one item.
            airports.addAll(airportArrayList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return airports.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row takes its layout params from the RecyclerView, without being attached to it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_airport, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Airport airport= airports.get(position);
        // Stamps the current user id onto the airport at bind time, so the object written on click
        // carries the viewing user.
        airport.setUser_id(Constants.user_id);
        viewHolder.textView.setText(airport.getName());
        viewHolder.location.setText(locality);
        // The click listener is set again on every bind, so a recycled row always writes the
        // airport it currently shows.
        viewHolder.setTextView(airport);
    }

    public void setLocality(String name){
       this.locality = name;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.Airport_name) TextView textView;
        @BindView(R.id.location_name) TextView location;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        public void setTextView(final Airport airport) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reference = FirebaseDatabase.getInstance().getReference();
                    // The path airport/<user id> holds one value per user, so each pick replaces
                    // the previous one.
                    reference.child("airport").child(Constants.user_id).setValue(airport);
                    AirportSearchActivity activity =  (AirportSearchActivity) context;
                    activity.finish();
                    Toast.makeText(context, "Aiport Selected", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only empties the list; the adapter is not notified here, so the rows redraw on the next
     * notifying call such as addAirports.
     */
    public void clearRecyclerView(){
        airports.clear();
    }

    public boolean isEmpty(){
        // True when no airport has been kept, including when every added name was a heliport.
        return getItemCount() == 0;
    }
}
