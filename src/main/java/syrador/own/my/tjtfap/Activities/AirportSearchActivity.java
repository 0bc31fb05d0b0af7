/*
 * Looks up airports for a city the user types. A button tap or any editor action runs search,
 * which trims the text, clears the adapter and starts a new JsonParser task for that city. The
 * parser reports back through finished, which copies the parser's airports into the adapter and
 * shows the empty-state text when none came back. The parser field always holds the most recent
 * task, and finished reads its results from that field.
 */
package syrador.own.my.tjtfap.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import syrador.own.my.tjtfap.Adapter.AirportAdapter;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.JsonParser;

/**
 * Lists the airports of the city the user types; the adapter stores the tapped airport and closes
 * this screen.
 */
public class AirportSearchActivity extends AppCompatActivity implements JsonParser.TaskStatus {

    private EditText searchText;
    private TextView emptyText;
    private AirportAdapter adapter;
    /**
     * Holds the latest lookup task; finished reads its airports, so it is assigned before execute
     * is called.
     */
    private JsonParser parser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport_search);
        searchText = findViewById(R.id.airport_search_edittext);
        emptyText = findViewById(R.id.airport_empty_text);
        adapter = new AirportAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.airport_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.airport_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the lookup, not only the search key; returning true marks
                // the action as handled.
                search();
                return true;
            }
        });
        findViewById(R.id.airport_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search() {
        String city = searchText.getText().toString().trim();
        // Blank or all-space input starts no task and leaves the current list as it is.
        if (city.isEmpty()) {
            return;
        }
        // Drops the previous city's airports before the new lookup begins; the adapter is also
        // told the new city.
        adapter.clearRecyclerView();
        adapter.setLocality(city);
        parser = new JsonParser(this, this);
        parser.setLocality(city);
        parser.execute();
    }

    @Override
    public boolean finished(Boolean aBoolean) {
        // On failure the list stays cleared and the empty-state text keeps whatever visibility it
        // had before.
        if (aBoolean) {
            adapter.addAirports(parser.airports());
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // The flag goes back to the parser unchanged.
        return aBoolean;
    }
}
